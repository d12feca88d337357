package unnamed;

/**
 * The buffering and padding of a digest that works on 32-bit big-endian words: bytes are packed
 * into words, and the end is padded with 0x80, zeros and the length in bits.
 */
public abstract class DigestBase
{
	private byte[] wordBuffer = new byte[4];
	private int wordBufferLength;
	private long byteCount;

	public final void update(byte in)
	{
		this.wordBuffer[this.wordBufferLength++] = in;
		if(this.wordBufferLength == 4)
		{
			packWord(this.wordBuffer, 0);
			this.wordBufferLength = 0;
		}
		this.byteCount++;
	}

	public final void update(byte[] in, int offset, int length)
	{
		for(int i = 0; i < length; i++) update(in[offset + i]);
	}

	protected final void pad()
	{
		long bitLength = this.byteCount << 3;
		update((byte) 0x80);
		while(this.wordBufferLength != 0) update((byte) 0);
		appendLength(bitLength);
		transform();
	}

	public void reset()
	{
		this.byteCount = 0;
		this.wordBufferLength = 0;
	}

	protected abstract void packWord(byte[] bytes, int wordStart);

	protected abstract void appendLength(long bitLength);

	protected abstract void transform();

	public abstract int digest(byte[] out);
}
