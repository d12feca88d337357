/*
 * Checks the Base64 and Sha1Digest classes against fixed input and output pairs and against round
 * trips of random data, covering each padding case, encoding from an offset, whitespace ignored on
 * decoding and reuse of a single digest across results.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

public class CodecTest {
    @Test
    public void base64RoundTripsEachPadding() throws Exception {
        // Inputs of one to six bytes cover all three remainders mod 3: one leftover byte gives two
        // pad characters, two give one, none gives none.
        String[][] known = {{"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"fooba", "Zm9vYmE="}, {"foobar", "Zm9vYmFy"}};
        for (String[] pair : known) {
            assertEquals(pair[1], new String(Base64.encode(pair[0].getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII));
            assertEquals(pair[0], new String(Base64.decode(pair[1]), StandardCharsets.US_ASCII));
        }
        // The fixed seed makes the random data the same on every run.
        Random random = new Random(7);
        for (int length = 1; length < 40; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            assertArrayEquals(data, Base64.decode(new String(Base64.encode(data), StandardCharsets.US_ASCII)));
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Encodes five bytes starting at offset 2, which is "fooba", into the stream.
        Base64.encode("..fooba".getBytes(StandardCharsets.US_ASCII), 2, 5, out); // from an offset
        assertEquals("Zm9vYmE=", out.toString());
    }

    @Test
    public void base64SkipsWhitespaceInside() {
        // Line breaks and spaces, both inside and after the data, must be skipped.
        assertEquals("foobar", new String(Base64.decode("Zm9v\r\nYmFy \n"), StandardCharsets.US_ASCII));
        assertEquals("foobarfoo", new String(Base64.decode(" Z m9v\tYm Fy\nZm9v"), StandardCharsets.US_ASCII));
    }

    /**
     * JUnit makes a new instance for each test method, so the digest is only shared among the
     * calls within one test.
     */
    private final Sha1Digest digest = new Sha1Digest();

    private String sha1(byte[] data) {
        digest.update(data, 0, data.length);
        byte[] out = new byte[20];
        // digest must report the 20 bytes it wrote.
        assertEquals(20, digest.digest(out));
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits for each byte, zero-padded, to match the expected strings.
        for (byte b : out) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test
    public void sha1MatchesPublishedValues() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", sha1(new byte[0]));
        // A million bytes forces many blocks through the digest, not just one.
        byte[] million = new byte[1000000];
        Arrays.fill(million, (byte) 'a');
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", sha1(million));
        // the same digest is used each time: it resets itself after each result
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc".getBytes(StandardCharsets.US_ASCII)));
    }
}
