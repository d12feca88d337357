/*
 * Runs a SCRAM-SHA-1 SASL login over the stream. start makes a client nonce, registers one
 * listener for challenge elements and one shared listener for success and failure elements in the
 * SASL namespace, then sends the auth element. handleChallenge answers the server's challenge: it
 * parses the nonce, salt and iteration count, derives the client proof with its own HMAC-SHA-1,
 * and sends the response. start must run first, because it sets clientFirstBare (reused in the
 * auth message) and the stream that the response goes out on.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * SASL authentication with SCRAM-SHA-1 (RFC 5802) on Sha1Digest and Base64: the challenge and
 * success listeners carry it through.
 */
final class SaslHandshake extends XmppFeature {
    final XmlTags connection;
    private final String user;
    private final String password;
    private String clientFirstBare;
    private String clientNonce;

    SaslHandshake(XmlTags connection, String user, String password) {
        super("urn:ietf:params:xml:ns:xmpp-sasl");
        this.connection = connection;
        this.user = user;
        this.password = password;
    }

    public final void start(XmlTags stream) {
        this.stream = stream;
        // Masking with Long.MAX_VALUE clears the sign bit, so the base-36 text has no '-'. The
        // time in base 36 is appended to the random part.
        this.clientNonce = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36) + Long.toString(System.currentTimeMillis(), 36);
        // The user name goes in exactly as given.
        this.clientFirstBare = "n=" + this.user + ",r=" + this.clientNonce;
        String[] xmlns = new String[] { "xmlns" };
        String[] ns = new String[] { namespace };
        XmlTags.addListener(new IqPacket("challenge", xmlns, ns), new SaslChallengeListener(this));
        SaslSuccessListener done = new SaslSuccessListener(this);
        XmlTags.addListener(new IqPacket("success", xmlns, ns), done);
        XmlTags.addListener(new IqPacket("failure", xmlns, ns), done);

        XmlElement auth = new XmlElement(namespace, "auth");
        auth.setAttribute("mechanism", "SCRAM-SHA-1");
        // The "n,," header precedes the bare message only in what is sent. The auth message built
        // later uses the bare part alone.
        auth.addText(base64(utf8("n,," + this.clientFirstBare)));
        stream.send(auth);
    }

    /**
     * Answers the server's first message with the client's proof.
     */
    static void handleChallenge(SaslHandshake owner, XmlElement challenge) {
        String serverFirst = new String(Base64.decode(challenge.getText()));
        String nonce = null, salt = null;
        int iterations = 0;
        int start = 0;
        // Each comma-separated attribute is one letter, '=', then a value, so start + 2 skips the
        // letter and '='. For "r=abc,s=QSXC,i=4096" this gives nonce "abc", salt "QSXC" and 4096
        // iterations. Other letters are ignored.
        while (start < serverFirst.length()) {
            int end = serverFirst.indexOf(',', start);
            if (end < 0) end = serverFirst.length();
            String value = serverFirst.substring(start + 2, end);
            switch (serverFirst.charAt(start)) {
                case 'r': nonce = value; break;
                case 's': salt = value; break;
                case 'i': iterations = Integer.parseInt(value); break;
            }
            start = end + 1;
        }
        // The final message without its proof carries the server's nonce back.
        String clientFinalBare = "c=biws,r=" + nonce;
        String authMessage = owner.clientFirstBare + "," + serverFirst + "," + clientFinalBare;

        // SaltedPassword is Hi(password, salt, i): HMAC iterated, the results xor-ed together.
        byte[] block = hmac(utf8(owner.password), concat(Base64.decode(salt), new byte[] { 0, 0, 0, 1 }));
        // With 1 iteration the salted password is just the first block. With 4096 iterations the
        // loop adds 4095 more HMACs, each keyed by the password over the previous block.
        byte[] salted = block;
        for (int i = 1; i < iterations; i++) {
            block = hmac(utf8(owner.password), block);
            salted = xor(salted, block);
        }
        // ClientKey is HMAC(salted, "Client Key") and StoredKey is its SHA-1. The proof is
        // ClientKey xor HMAC(StoredKey, authMessage), all 20 bytes long.
        byte[] clientKey = hmac(salted, utf8("Client Key"));
        byte[] storedKey = new byte[20];
        Sha1Digest sha1 = new Sha1Digest();
        sha1.update(clientKey, 0, clientKey.length);
        sha1.digest(storedKey);
        byte[] proof = xor(clientKey, hmac(storedKey, utf8(authMessage)));

        XmlElement response = new XmlElement(owner.namespace, "response");
        response.addText(base64(utf8(clientFinalBare + ",p=" + base64(proof))));
        owner.stream.send(response);
    }

    /**
     * Keys longer than the 64-byte block are first hashed to 20 bytes. The key is zero-padded to
     * 64 bytes and xored with the inner and outer pads. The outer hash covers the outer pad plus
     * the 20-byte inner hash of the message.
     */
    private static byte[] hmac(byte[] key, byte[] message) {
        Sha1Digest sha1 = new Sha1Digest();
        if (key.length > 64) {
            byte[] hashed = new byte[20];
            sha1.update(key, 0, key.length);
            sha1.digest(hashed);
            key = hashed;
        }
        byte[] inner = new byte[64];
        byte[] outer = new byte[64];
        for (int i = 0; i < 64; i++) {
            byte k = i < key.length ? key[i] : 0;
            inner[i] = (byte) (k ^ 0x36);
            outer[i] = (byte) (k ^ 0x5c);
        }
        byte[] result = new byte[20];
        sha1.update(inner, 0, 64);
        sha1.update(message, 0, message.length);
        sha1.digest(result);
        sha1.update(outer, 0, 64);
        sha1.update(result, 0, 20);
        sha1.digest(result);
        return result;
    }

    /**
     * The result is as long as a, so b must be at least that long. Every call here xors two
     * 20-byte arrays.
     */
    private static byte[] xor(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) result[i] = (byte) (a[i] ^ b[i]);
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static String base64(byte[] data) {
        return new String(Base64.encode(data));
    }

    /**
     * The checked exception is rethrown unchecked, so callers need no handler.
     */
    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
