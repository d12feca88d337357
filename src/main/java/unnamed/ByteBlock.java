/*
 * Holds a byte array, a length and a mode number that starts at zero.
 */
package unnamed;

final class ByteBlock
{
    byte[] bytes;
    int length;

    short mode = 0;
}
