package unnamed;

/**
 * A stream feature that the connection starts when the server offers it, named by its namespace.
 */
abstract class XmppFeature {
    protected final String namespace;

    /** The connection that the feature was started on. */
    protected XmlTags stream;

    protected XmppFeature(String namespace) {
        this.namespace = namespace;
    }

    public abstract void start(XmlTags stream);
}
