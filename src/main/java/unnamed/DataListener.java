/*
 * Callback interface that receives raw bytes with MIME type and charset, text, or result codes,
 * each with its DataTransfer.
 */
package unnamed;

public interface DataListener {
  void deliverBytes(byte[] data, String mimetype, String charset, DataTransfer transfer);
  void deliverText(String text, DataTransfer transfer);
  void deliverCode(int resultCode, int dataCode, DataTransfer transfer);
  void onTransfer(String from, DataTransfer transfer);
}
