package unnamed;

public final class SetRequestHandler implements FeatureListener
{

    private XmlTags connection;
    private DataListener owner;

    public SetRequestHandler(DataListener owner)
    {
        connection = XmlTags.getInstance();
        this.owner = owner;

        IqPacket packet = new IqPacket("iq", new String[] {"type"}, new String[] {"set"});
        packet.child = new IqPacket(Namespaces.transferElement, new String[] {"xmlns", AppContext.profileAttribute}, new String[] {AppContext.transferNamespace, Namespaces.requestProfile});
        XmlTags.addListener(packet, this);
    }

    public final void handleStanza(XmlElement request)
    {
        DataTransfer request1;
        (request1 = new DataTransfer(this)).request = request;

        final XmlElement open;
        final String[] namespaces = new String[] {null, null, null, null, null};
        final String[] path = new String[] {Namespaces.transferElement, Namespaces.offerElement, Namespaces.detailsElement, Namespaces.fileElement, Namespaces.metaElement};
        open = request.findPath(namespaces, path);

        request1.size = Integer.parseInt(open.getAttribute(Namespaces.sizeAttribute));

        DataTransfer.setBuffer(request1, new byte[request1.size]);

        request1.fileName = open.getAttribute(Namespaces.nameAttribute);

        XmlElement desc;
        if ((desc = open.getChild(null, Namespaces.descriptionElement)) != null)
        {
            request1.description = desc.getText();
        }

        final IncomingPacket iq = KeypadLetters.toIqStanza(request);
        this.connection.send(iq);

        IqPacket reply = new IqPacket("iq", new String[] {"from", "type"}, new String[] {request.getAttribute("from"), "set"});
        XmlElement stream;
        // The length attribute must be numeric; a malformed value throws here.
        Integer.parseInt((stream = request.findPath(new String[] {null, null, null}, new String[] {Namespaces.transferElement, Namespaces.offerElement, Namespaces.streamElement})).getAttribute(Namespaces.lengthAttribute));
        reply.child = new IqPacket(AppContext.replyElement, new String[] {Namespaces.idAttribute}, new String[] {stream.getAttribute(Namespaces.idAttribute)});
        DataTransfer.setRegistration(request1, XmlTags.addListener(reply, request1));

        IqPacket offer;
        (offer = new IqPacket("iq", new String[] {"from", "type"}, new String[] {request.getAttribute("from"), "set"})).child = new IqPacket(Namespaces.transferElement, new String[] {AppContext.profileAttribute, "xmlns"}, new String[] {Namespaces.replyProfile, AppContext.transferNamespace});
        XmlTags.addExclusiveListener(offer, request1);

        this.owner.onTransfer(request.getAttribute("from"), request1);
    }
}
