package unnamed;

import javax.microedition.lcdui.Image;

/** What the discovery shows on the main screen's services list. */
final class Dialogs {
  private Dialogs() {
  }

  /** A conference service: listed as the one for group chats. */
  static void showConference(AppModel host, String jid) {
    ServiceBrowser.addService(host.services, jid, jid, "conference");
  }

  /** A gateway that takes registrations: offered as a transport, with its icon. */
  static void showTransport(AppModel host, String name, String jid, Image image, String type) {
    ServiceBrowser.addService(host.services, jid, name, ServiceBrowser.GATEWAY, image);
  }

  static void hideProgress(AppModel host) {
    host.services.hideProgress();
  }
}
