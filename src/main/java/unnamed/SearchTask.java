package unnamed;

import java.util.TimerTask;

/**
 * Adds a user found by a search (fields: jid, label, name) to the roster and asks for their
 * presence; then the main screen, where the contact is listed, comes back to the listener. As a
 * TimerTask it is the time-out: run gives up waiting.
 */
final class SearchTask extends TimerTask {
  private final String[] fields;
  private final String target;
  private final ScreenActionListener listener;
  private boolean done = false;

  SearchTask(String[] fields, String target, ScreenActionListener listener) {
    this.fields = fields;
    this.target = target;
    this.listener = listener;
  }

  final void execute() {
    Log.write(Log.INFO, "adding " + fields[0] + ", found at " + target);
    IncomingPacket set = new IncomingPacket(null, "set");
    set.createChild(XmlTags.ROSTER_NAMESPACE, "query")
        .appendChild(new RosterEntry(fields[0], fields[2], null, new String[0]).toElement());
    XmlTags.getInstance().sendRequest(set, new StanzaHandler() {
      public void handleResult(XmlElement iq) {
        XmlTags.getInstance().send(new IncomingPacket("presence", fields[0], "subscribe", null));
        finish();
      }

      public void handleError(XmlElement iq) {
        Log.write(Log.ERROR, "cannot add " + fields[0]);
        finish();
      }
    });
  }

  public final void run() {
    Log.write(Log.ERROR, "no answer for " + fields[0]);
    finish();
  }

  private void finish() {
    synchronized (this) {
      if (done) return;
      done = true;
    }
    cancel();
    AppModel main = AppModel.getInstance();
    DisplayManager.beginBatch();
    try {
      DisplayManager.getInstance().show(main);
      listener.handleReturn(main);
    } finally {
      DisplayManager.endBatch();
    }
  }
}
