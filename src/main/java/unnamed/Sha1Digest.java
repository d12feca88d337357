/*
 * Computes SHA-1 on top of DigestBase. Input arrives through the packWord hook as big-endian
 * 32-bit words, and transform runs after each 16. appendLength places the message bit length in
 * the last two words of a block. digest pads, writes the five state words out as 20 bytes and
 * resets, so the object can be reused.
 */
package unnamed;

/**
 * SHA-1 message digest implemented in pure Java.
 */
public final class Sha1Digest extends DigestBase
{
	/**
	 * The five chaining values, carried from block to block.
	 */
	private int h0;
	private int h1;
	private int h2;
	private int h3;
	private int h4;

	/**
	 * Message schedule: 16 input words followed by 64 derived ones.
	 */
	private int[] words = new int[80];
	private int wordCount;


	public Sha1Digest()
	{
		reset();
	}

	protected final void packWord(byte[] bytes, int wordStart)
	{
		// Big-endian: bytes 01 02 03 04 form 0x01020304. Masking with 0xff stops a byte of 0x80 or
		// more from sign-extending over the higher bytes.
		this.words[this.wordCount++] = (bytes[wordStart] & 0xff) << 24 |
		        (bytes[wordStart + 1] & 0xff) << 16 |
		        (bytes[wordStart + 2] & 0xff) << 8 |
		        (bytes[wordStart + 3] & 0xff);

		if(this.wordCount == 16) transform();
	}

	private static void writeInt(int value, byte[] out, int outPos)
	{
		// The byte cast keeps only the low 8 bits, so whether the shift is signed does not change
		// the result.
		out[outPos++] = (byte) (value >> 24);
		out[outPos++] = (byte) (value >>> 16);
		out[outPos++] = (byte) (value >>> 8);
		out[outPos] = (byte) value;
	}

	protected final void appendLength(long bitLength)
	{
		// The length needs words 14 and 15. If more than 14 words are already used, the block is
		// transformed first, which zeroes the words and gives the length a fresh block.
		if(this.wordCount > 14) transform();

		this.words[14] = (int) (bitLength >>> 32);
		this.words[15] = (int) bitLength;
	}

	public final int digest(byte[] out)
	{
		// out needs at least 20 bytes from index 0, and the return value is that count.
		pad();

		writeInt(this.h0, out, 0);
		writeInt(this.h1, out, 4);
		writeInt(this.h2, out, 8);
		writeInt(this.h3, out, 12);
		writeInt(this.h4, out, 16);
		// Resetting after output prepares the same instance for a new message.
		reset();
		return 20;
	}


	public final void reset()
	{
		super.reset();

		// Initial chaining values defined by the SHA-1 standard.
		this.h0 = 0x67452301;
		this.h1 = 0xefcdab89;
		this.h2 = 0x98badcfe;
		this.h3 = 0x10325476;
		this.h4 = 0xc3d2e1f0;
		this.wordCount = 0;
		for(int i = 0; i != this.words.length; i++)
		{
			this.words[i] = 0;
		}
	}


	private static int choose(int b, int c, int d)
	{
		// Takes each bit from c where b is 1 and from d where b is 0.
		return b & c | ~b & d;
	}

	private static int majority(int b, int c, int d)
	{
		// Each result bit is 1 when at least two of the three inputs have it set.
		return b & c | b & d | c & d;
	}

	protected final void transform()
	{
		// Expands the 16 block words to 80. Each new word is the XOR of four earlier words,
		// rotated left by one.
		for(int index = 16; index < 80; index++)
		{
			int temp = this.words[index - 3] ^ this.words[index - 8] ^
					   this.words[index - 14] ^ this.words[index - 16];
			this.words[index] = temp << 1 | temp >>> 31;
		}


		int a = this.h0;
		int b = this.h1;
		int c = this.h2;
		int d = this.h3;
		int e = this.h4;
		int wordPos = 0;

		// Each stage covers 20 steps. Every loop pass does five, and the roles of a to e rotate
		// between steps instead of moving values, so after five steps they are back in place. The
		// four stages use choose, parity, majority and parity with their own constants, and
		// wordPos ends at 80.
		for(int round = 0; round < 4; round++)
		{
			e += (a << 5 | a >>> 27) + choose(b, c, d) + this.words[wordPos++] + 0x5a827999;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + choose(a, b, c) + this.words[wordPos++] + 0x5a827999;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + choose(e, a, b) + this.words[wordPos++] + 0x5a827999;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + choose(d, e, a) + this.words[wordPos++] + 0x5a827999;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + choose(c, d, e) + this.words[wordPos++] + 0x5a827999;
			c = c << 30 | c >>> 2;
		}

		for(int round = 0; round < 4; round++)
		{
			e += (a << 5 | a >>> 27) + (b ^ c ^ d) + this.words[wordPos++] + 0x6ed9eba1;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + (a ^ b ^ c) + this.words[wordPos++] + 0x6ed9eba1;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + (e ^ a ^ b) + this.words[wordPos++] + 0x6ed9eba1;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + (d ^ e ^ a) + this.words[wordPos++] + 0x6ed9eba1;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + (c ^ d ^ e) + this.words[wordPos++] + 0x6ed9eba1;
			c = c << 30 | c >>> 2;
		}

		for(int round = 0; round < 4; round++)
		{
			e += (a << 5 | a >>> 27) + majority(b, c, d) + this.words[wordPos++] + 0x8f1bbcdc;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + majority(a, b, c) + this.words[wordPos++] + 0x8f1bbcdc;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + majority(e, a, b) + this.words[wordPos++] + 0x8f1bbcdc;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + majority(d, e, a) + this.words[wordPos++] + 0x8f1bbcdc;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + majority(c, d, e) + this.words[wordPos++] + 0x8f1bbcdc;
			c = c << 30 | c >>> 2;
		}

		for(int round = 0; round <= 3; round++)
		{
			e += (a << 5 | a >>> 27) + (b ^ c ^ d) + this.words[wordPos++] + 0xca62c1d6;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + (a ^ b ^ c) + this.words[wordPos++] + 0xca62c1d6;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + (e ^ a ^ b) + this.words[wordPos++] + 0xca62c1d6;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + (d ^ e ^ a) + this.words[wordPos++] + 0xca62c1d6;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + (c ^ d ^ e) + this.words[wordPos++] + 0xca62c1d6;
			c = c << 30 | c >>> 2;
		}

		// Adds the block's result into the chaining state.
		this.h0 += a;
		this.h1 += b;
		this.h2 += c;
		this.h3 += d;
		this.h4 += e;
		this.wordCount = 0;
		// Only the 16 input words need clearing, since the expansion rebuilds the rest on the next
		// call.
		for(int index = 0; index < 16; index++) // clear the buffer
		{
			this.words[index] = 0;
		}
	}
}
