/*
 * Converts bytes to and from base64 text using the standard 64-character alphabet with '='
 * padding. encode reads a slice of a byte array three bytes at a time and writes four alphabet
 * bytes per group to an OutputStream. decode walks a String through a reverse lookup table, which
 * the constructor builds once, and writes the recovered bytes to a stream. It skips spaces, tabs
 * and line breaks, and it decodes the final four characters separately so that the padding decides
 * whether one, two or three bytes come out.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec {
    /**
     * The index of each character is its 6-bit value: 0 to 25 are upper case, 26 to 51 are lower
     * case, 52 to 61 are digits, 62 is '+' and 63 is '/'.
     */
    private byte[] alphabet = new byte[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/',
    };


    private byte padByte = '=';

    /* maps ASCII byte -> 6 bit value */
    private byte[] decodeTable = new byte[128];

    /**
     * Builds the inverse of alphabet, so decodeTable['a'] becomes 26. Characters outside the
     * alphabet keep the default 0, the same value as 'A'.
     */
    private void initDecodeTable() {
        for (int i = 0; i < alphabet.length; i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }
    }

    public Base64Codec() {
        initDecodeTable();
    }

    /**
     * Writes the data base 64 encoded to the stream and returns
     * the number of bytes written.
     */
    public final int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        // For length 5, modulus is 2 and dataLength is 3, so one full group goes through the loop
        // and the last two bytes go through case 2.
        int modulus = length % 3;
        int dataLength = (length - modulus);
        int a1, a2, a3;

        for (int i = 0; i < dataLength; i += 3) {
            a1 = data[off + i] & 0xff;
            a2 = data[off + i + 1] & 0xff;
            a3 = data[off + i + 2] & 0xff;

            // Splits three 8-bit bytes into four 6-bit indexes, and the 0x3F mask drops bits
            // shifted above bit 5; for example, "Man" (77, 97, 110) gives 19, 22, 5, 46, which is
            // "TWFu".
            out.write(alphabet[(a1 >>> 2) & 0x3F]);
            out.write(alphabet[((a1 << 4) | (a2 >>> 4)) & 0x3F]);
            out.write(alphabet[((a2 << 2) | (a3 >>> 6)) & 0x3F]);
            out.write(alphabet[a3 & 0x3F]);
        }

        switch (modulus) {
            case 1:
                a1 = data[off + dataLength] & 0xff;

                out.write(alphabet[(a1 >>> 2) & 0x3F]);
                // The low two bits of the lone byte become the top of the second index and its
                // lower four bits are zero, so two '=' follow.
                out.write(alphabet[((a1 << 4)) & 0x3F]);
                out.write(padByte);
                out.write(padByte);
                break;
            case 2:
                a1 = data[off + dataLength] & 0xff;
                a2 = data[off + dataLength + 1] & 0xff;

                out.write(alphabet[(a1 >>> 2) & 0x3F]);
                out.write(alphabet[((a1 << 4) | (a2 >>> 4)) & 0x3F]);
                out.write(alphabet[(a2 << 2) & 0x3F]);
                out.write(padByte);
                break;
        }

        // Every started group yields four characters: length 5 gives 1*4 + 4 = 8, and length 0
        // gives 0.
        return (dataLength / 3) * 4 + ((modulus == 0) ? 0 : 4);
    }

    private static boolean isWhitespace(char ch) {
        return (ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ');
    }

    public final int decode(String data, OutputStream out) throws IOException {
        byte b1, b2, b3, b4;
        int outLen = 0;

        int end = data.length();

        // Trims trailing whitespace so that end points just past the last real character, which
        // the padding checks below depend on.
        while (end > 0) {
            if (!isWhitespace(data.charAt(end - 1))) {
                break;
            }
            end--;
        }

        int i = 0;
        // Holds back the last four characters, so the loop decodes only the groups before them and
        // the tail branch handles padding.
        int finish = end - 4;

        i = skipWhitespace(data, i, finish);
        while (i < finish) {
            b1 = decodeTable[data.charAt(i++)];

            i = skipWhitespace(data, i, finish);
            b2 = decodeTable[data.charAt(i++)];

            i = skipWhitespace(data, i, finish);
            b3 = decodeTable[data.charAt(i++)];

            i = skipWhitespace(data, i, finish);
            b4 = decodeTable[data.charAt(i++)];

            // out.write keeps only the low 8 bits, so bits that the left shifts push past bit 7
            // are discarded.
            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            out.write((b3 << 6) | b4);
            outLen += 3;

            i = skipWhitespace(data, i, finish);
        }

        // "xx==" ends in one byte, "xxx=" in two, and no padding in three; for example, "TQ=="
        // gives the single byte 77.
        if (data.charAt(end - 2) == padByte) {
            b1 = decodeTable[data.charAt(end - 4)];
            b2 = decodeTable[data.charAt(end - 3)];

            out.write((b1 << 2) | (b2 >> 4));

            outLen += 1;
        } else if (data.charAt(end - 1) == padByte) {
            b1 = decodeTable[data.charAt(end - 4)];
            b2 = decodeTable[data.charAt(end - 3)];
            b3 = decodeTable[data.charAt(end - 2)];

            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));

            outLen += 2;
        } else {
            b1 = decodeTable[data.charAt(end - 4)];
            b2 = decodeTable[data.charAt(end - 3)];
            b3 = decodeTable[data.charAt(end - 2)];
            b4 = decodeTable[data.charAt(end - 1)];

            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            out.write((b3 << 6) | b4);

            outLen += 3;
        }


        return outLen;
    }

    /**
     * Returns the index of the first non-whitespace character at or after i, or finish if there is
     * none before it.
     */
    private static int skipWhitespace(String data, int i, int finish) {
        for (; i < finish; i++) {
            if (!isWhitespace(data.charAt(i))) {
                break;
            }
        }
        return i;
    }
}
