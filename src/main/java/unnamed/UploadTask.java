package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Uploads a media item to the file store service that discovery found: an HTTP POST of its data
 * to the service's url followed by the item's name and the service's suffix. Once the service
 * has taken it, the form closes.
 */
public final class UploadTask extends Thread {
  private final MediaItemForm form;

  public UploadTask(MediaItemForm form) {
    this.form = form;
  }

  public void run() {
    AppModel app = AppModel.getInstance();
    HttpConnection http = null;
    try {
      String suffix = app.uploadSuffix != null ? app.uploadSuffix : "";
      http = (HttpConnection) Connector.open(app.uploadUrl + form.titleItem.getText() + suffix);
      http.setRequestMethod(HttpConnection.POST);
      OutputStream out = http.openOutputStream();
      out.write(form.payload);
      out.close();
      if (http.getResponseCode() / 100 == 2) {
        DisplayManager.getInstance().close(form);
      }
      http.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
