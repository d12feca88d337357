/*
 * Listens for iq set requests offering a file through the transfer profile. Each request gets a
 * new DataTransfer: its size is checked, a buffer of that size is made, listeners for the sender's
 * open and data packets on the offered stream id are registered to the transfer, and the owner is
 * told of it.
 */
package unnamed;

public final class SetRequestHandler implements StanzaListener
{

    private XmlTags connection;
    DataListener owner;

    public SetRequestHandler(DataListener owner)
    {
        connection = XmlTags.getInstance();
        this.owner = owner;

        IqPacket packet = new IqPacket("iq", new String[] {"type"}, new String[] {"set"});
        packet.child = new IqPacket(Namespaces.transferElement, new String[] {"xmlns", XmlTags.profileAttribute}, new String[] {XmlTags.transferNamespace, XmlTags.FILE_TRANSFER_FEATURE});
        XmlTags.addListener(packet, this);
    }

    public final void handleStanza(XmlElement request)
    {
        DataTransfer transfer;
        (transfer = new DataTransfer(this)).request = request;

        final XmlElement open;
        final String[] namespaces = new String[] {null, null, null, null, null};
        final String[] path = new String[] {Namespaces.transferElement, Namespaces.fileElement};
        open = request.findPath(namespaces, path);

        // A file that the memory cannot hold is refused before any buffer is made for it.
        long size = Long.parseLong(open.getAttribute(Namespaces.sizeAttribute));
        // A negative size or one above the current free memory is refused and the owner is never
        // told; for example 2,000,000 bytes with 1,500,000 free is refused.
        if (size < 0 || size > Runtime.getRuntime().freeMemory())
        {
            transfer.setAccepted(false);
            return;
        }
        transfer.size = (int) size;

        DataTransfer.setBuffer(transfer, new byte[transfer.size]);

        transfer.fileName = open.getAttribute(Namespaces.nameAttribute);

        XmlElement desc;
        if ((desc = open.getChild(null, Namespaces.descriptionElement)) != null)
        {
            transfer.description = desc.getText();
        }

        IqPacket reply = new IqPacket("iq", new String[] {"from", "type"}, new String[] {request.getAttribute("from"), "set"});
        XmlElement stream = request.getChild(null, Namespaces.transferElement);
        // The open packet must come from the same sender and carry the id of the transfer element
        // as its sid.
        reply.child = new IqPacket(XmlTags.openElement, new String[] {Namespaces.sidAttribute}, new String[] {stream.getAttribute(Namespaces.idAttribute)});
        DataTransfer.setRegistration(transfer, XmlTags.addListener(reply, transfer));

        IqPacket data;
        (data = new IqPacket("iq", new String[] {"from", "type"}, new String[] {request.getAttribute("from"), "set"})).child = new IqPacket(Namespaces.dataElement, new String[] {Namespaces.sidAttribute}, new String[] {stream.getAttribute(Namespaces.idAttribute)});
        // Data packets from the sender for this stream id go to this transfer through an exclusive
        // listener.
        XmlTags.addExclusiveListener(data, transfer);

        this.owner.onTransfer(request.getAttribute("from"), transfer);
    }
}
