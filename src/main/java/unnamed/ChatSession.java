package unnamed;

/**
 * ChatScreen's collaborator, of another version: a choice whose target is the address typed on
 * that screen. Nothing in this version creates one (README).
 */
class ChatSession extends ChoiceGroup {
  boolean busy = false;
  private String target;
  private int mode;

  ChatSession(String title) {
    super(title, true);
  }

  static String getDisplay(ChatSession session) {
    return session.header.text;
  }

  void setTarget(String target) {
    this.target = target;
  }

  void setMode(int mode) {
    this.mode = mode;
  }
}
