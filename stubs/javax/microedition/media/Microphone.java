/*
 * Stand-in for a phone's microphone (MMAPI "capture://audio"), which this machine lacks: a
 * recording is a generated sound, a 440 Hz tone as long as the recording ran (at most 10 s),
 * written on commit as WAV, 8000 Hz, 8 bit, mono.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

final class Microphone implements Player, RecordControl {
  private static final int RATE = 8000;

  private OutputStream stream;
  private long started;

  public void realize() {
  }

  public void start() {
  }

  public void close() {
  }

  public Control getControl(String controlType) {
    return controlType.endsWith("RecordControl") ? this : null;
  }

  public void setRecordStream(OutputStream stream) {
    this.stream = stream;
  }

  public void startRecord() {
    started = System.currentTimeMillis();
  }

  public void commit() throws IOException {
    long millis = Math.min(System.currentTimeMillis() - started, 10000);
    int samples = (int) (millis * RATE / 1000);
    stream.write("RIFF".getBytes());
    writeInt(36 + samples, 4);
    stream.write("WAVEfmt ".getBytes());
    writeInt(16, 4);
    writeInt(1, 2); // PCM
    writeInt(1, 2); // mono
    writeInt(RATE, 4);
    writeInt(RATE, 4); // bytes per second
    writeInt(1, 2); // bytes per sample
    writeInt(8, 2); // bits per sample
    stream.write("data".getBytes());
    writeInt(samples, 4);
    for (int i = 0; i < samples; i++) {
      stream.write(128 + (int) (100 * Math.sin(2 * Math.PI * 440 * i / RATE)));
    }
    stream.flush();
  }

  /** The value in little-endian order, in that many bytes. */
  private void writeInt(int value, int bytes) throws IOException {
    for (int i = 0; i < bytes; i++) {
      stream.write(value >> (8 * i));
    }
  }
}
