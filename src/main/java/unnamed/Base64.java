/*
 * Static helpers that turn bytes into base64 bytes and a base64 string back into bytes, all
 * through one shared Base64Codec; the array forms wrap any IOException from the codec in a
 * RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64
{

    private static final Base64Codec codec = new Base64Codec();

    public static byte[] encode(byte[] input)
    {
        // Four output bytes per started group of three input bytes; for example 5 bytes give (7 /
        // 3) << 2 = 8.
        int size = ((input.length + 2) / 3) << 2;

        ByteArrayOutputStream result = new ByteArrayOutputStream(size);

        try {
            codec.encode(input, 0, input.length, result);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }

        return result.toByteArray();
    }

    public static int encode(byte[] input, int offset, int length, OutputStream out) throws IOException
    {
        return codec.encode(input, offset, length, out);
    }

    /**
     * Decodes a base64 string.
     * @param input a string containing base64 encoded data.
     * @return the decoded bytes.
     */
    public static byte[] decode(String input)
    {
        // Three bytes per four characters is only the starting capacity of the buffer, which grows
        // as the codec writes.
        int size = (input.length() / 4) * 3;

        ByteArrayOutputStream result = new ByteArrayOutputStream(size);

        try {
            codec.decode(input, result);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }

        return result.toByteArray();
    }
}
