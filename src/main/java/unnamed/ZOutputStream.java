/*
 * Compresses bytes written to it through the Deflater held in a ZStreamState and writes the result
 * to the wrapped stream in chunks of up to 512 bytes. Each write hands its input to the stream
 * state and drains output until the input is used up; close drains the rest with flush mode 4,
 * releases the deflater and closes the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class ZOutputStream extends OutputStream {

    private ZStreamState stream;

    private int bufferSize = 512;

    private int flushMode = 0;

    private byte[] outBuffer;

    private OutputStream out;

    private byte[] singleByte = new byte[1];

    private boolean compress;

    public ZOutputStream(OutputStream out, byte level) {
        this(out);
    }

    private ZOutputStream(OutputStream out) {
        stream = new ZStreamState();
        outBuffer = new byte[bufferSize];
        this.out = out;
        ZStreamState deflater;
        (deflater = stream).deflateState = new Deflater();
        deflater.deflateState.init(deflater, -1);
        compress = true;
    }

    public final void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    /**
     * Each pass resets the output window to the whole buffer, deflates, and writes the bytes
     * produced, bufferSize minus availOut. The loop goes on while input remains or the buffer was
     * filled exactly, since a full buffer may mean more output is waiting; a nonzero return code
     * throws ZException.
     */
    public final void write(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return;
        int err;
        stream.nextIn = b;
        stream.nextInIndex = off;
        stream.availIn = len;
        do {
            stream.nextOut = outBuffer;
            stream.nextOutIndex = 0;
            stream.availOut = bufferSize;
            if (compress) {
                err = stream.deflate(flushMode);
            } else {
                err = stream.inflate(flushMode);
            }
            if (err != 0)
                throw new ZException((compress ? "de" : "in") + "flating: " + stream.message);
            out.write(outBuffer, 0, bufferSize - stream.availOut);
        } while (stream.availIn > 0 || stream.availOut == 0);
    }

    /**
     * Later writes pass 1 as the flush mode instead of 0.
     */
    public final void setFinish() {
        flushMode = 1;
    }

    /**
     * Does nothing once stream is null; otherwise ends the deflater and drops the buffers it was
     * pointing at.
     */
    private void end() {
        if (stream == null)
            return;

        if (compress) {
            ZStreamState deflater;
            if ((deflater = stream).deflateState != null) {
                deflater.deflateState.end();
                deflater.deflateState = null;
            }
        } else {
            ZStreamState inflater;
            if ((inflater = stream).inflateState != null) {
                inflater.inflateState.end(inflater);
                inflater.inflateState = null;
            }
        }
        ZStreamState zst;
        (zst = stream).nextIn = null;
        zst.nextOut = null;
        zst.message = null;
        stream = null;
    }

    public final void close() throws IOException {
        try {
            ZOutputStream zos = this;
            int err;
            do {
                zos.stream.nextOut = zos.outBuffer;
                zos.stream.nextOutIndex = 0;
                zos.stream.availOut = zos.bufferSize;
                if (zos.compress) {
                    err = zos.stream.deflate(4);
                } else {
                    err = zos.stream.inflate(4);
                }
                // Here both 0 and 1 are accepted, and empty chunks are not written.
                if (err != 1 && err != 0)
                    throw new ZException((zos.compress ? "de" : "in") + "flating: " + zos.stream.message);
                if (zos.bufferSize - zos.stream.availOut > 0) {
                    zos.out.write(zos.outBuffer, 0, zos.bufferSize - zos.stream.availOut);
                }
            } while (zos.stream.availIn > 0 || zos.stream.availOut == 0);
            zos.flush();
        } catch (IOException e) {
        } finally {
            // The deflater is ended and the wrapped stream closed even when draining fails; an
            // IOException during draining is swallowed.
            end();
            out.close();
            out = null;
        }
    }

    /**
     * Flushes only the wrapped stream; output still held by the deflater is not forced out.
     */
    public final void flush() throws IOException {
        out.flush();
    }
}
