package unnamed;

/**
 * A message of a chat's backlog: its type ("normal" when it has none), its text, and its origin:
 * 1 when it was sent from here, 0 when it was received.
 */
final class ChatEntry {
  final String type;
  final String body;
  final int origin;

  ChatEntry(ChatMessage message) {
    String type = message.getAttribute("type");
    this.type = type == null ? "normal" : type;
    this.body = message.getBody();
    this.origin = message.getAttribute("from") == null ? 1 : 0;
  }
}
