package unnamed;

/**
 * Takes the answer to one request, beside the handler that the request was sent with: onStart sees
 * every answer, a result goes to handleDiscoInfo (when it holds a disco#info query) and then to
 * handleResult, which hands it to onResult.
 */
abstract class IqListener extends StanzaHandler {
  private Object registration;

  /** Registers the listener for the answer to the request, before the request is sent. */
  static void listen(IncomingPacket request, IqListener listener) {
    listener.registration = XmlTags.addListener(new IqPacket("iq", new String[] {"id"},
        new String[] {request.getAttribute("id")}), listener);
  }

  public void handleStanza(XmlElement iq) {
    XmlTags.removeListener(registration);
    onStart(iq);
    if ("result".equals(iq.getAttribute("type")) && iq.getChild(XmlTags.DISCO_NS, "query") != null) {
      handleDiscoInfo(iq);
    }
    super.handleStanza(iq);
  }

  public void onStart(XmlElement iq) {
  }

  public void onResult(XmlElement iq) {
  }

  public void handleDiscoInfo(XmlElement info) {
  }

  public void handleResult(XmlElement iq) {
    onResult(iq);
  }

  public void handleError(XmlElement iq) {
  }
}
