package unnamed;

/**
 * ChatScreen's collaborator: a choice whose target is the address typed on that screen. Nothing
 * creates one (README).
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
