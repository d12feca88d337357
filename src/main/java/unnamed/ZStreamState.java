/*
 * Holds the input and output windows, byte counters and message shared between a stream wrapper
 * and the Deflater or Inflater it drives; deflate and inflate return -2 while their state is not
 * set.
 */
package unnamed;

public final class ZStreamState
{
    public byte[] nextIn;

    public int nextInIndex;

    public int availIn;

    public long totalIn;

    public byte[] nextOut;

    public int nextOutIndex;

    public int availOut;

    public long totalOut;

    public String message;

    Deflater deflateState;

    Inflater inflateState;

    public long adler;

    public ZStreamState() {
        new ZStreamInit();
    }

    public final int inflate(int f) {
        if (inflateState == null) {
            return -2;
        }
        return Inflater.inflate(this, f);
    }

    public final int deflate(int flush) {
        if (deflateState == null) {
            return -2;
        }
        return deflateState.deflate(this, flush);
    }

    /**
     * Copies at most availOut pending bytes from the deflater's buffer into the output window and
     * advances both sides; for example 700 pending with 512 free copies 512, leaving 188, and
     * pendingOut goes back to 0 only when nothing is pending.
     */
    final void flushPending() {
        int len = deflateState.pending;
        if (len > availOut)
            len = availOut;
        if (len == 0)
            return;

        if (deflateState.pendingBuf.length <= deflateState.pendingOut ||
                nextOut.length <= nextOutIndex ||
                deflateState.pendingBuf.length< (deflateState.pendingOut + len) ||
                nextOut.length< (nextOutIndex + len)) {
            System.out.println(deflateState.pendingBuf.length+", "+deflateState.pendingOut+
                    ", "+nextOut.length+", "+nextOutIndex+", "+len);
            System.out.println("avail_out="+availOut);
        }

        System.arraycopy(deflateState.pendingBuf, deflateState.pendingOut,
                nextOut, nextOutIndex, len);

        nextOutIndex += len;
        deflateState.pendingOut += len;
        totalOut += len;
        availOut -= len;
        deflateState.pending -= len;
        if (deflateState.pending == 0) {
            deflateState.pendingOut = 0;
        }
    }
}
