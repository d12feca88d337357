/*
 * Checks the XML layer: Serializer turns bytes into XmlElement trees and back, and reads a stream
 * as its opening tag, then one complete stanza per call. IqPacket patterns match parsed stanzas by
 * name, attributes, namespace and a child pattern; packet builders and FormField's reading of a
 * data-form field are checked too.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class XmlCoreTest {
    private static XmlElement parse(String xml) {
        return Serializer.parse(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String serialize(XmlElement element) {
        return new String(Serializer.serialize(element), StandardCharsets.UTF_8);
    }

    @Test
    public void parseAndSerializeRoundTrip() {
        // The serialized text must equal the input exactly, so the writer reproduces each entity
        // used here and writes the non-ASCII characters unescaped.
        String xml = "<message xmlns=\"jabber:client\" to=\"a@b/c\" type=\"chat\"><body>1 &lt; 2 &amp;&amp; &quot;x&quot; &gt; \u00e9\u20ac</body>"
                + "<x xmlns=\"jabber:x:data\" type=\"form\"><field var=\"a&apos;b\"/></x><thread>t</thread></message>";
        XmlElement message = parse(xml);
        assertEquals(xml, serialize(message));
        assertEquals("1 < 2 && \"x\" > \u00e9\u20ac", message.getChild("jabber:client", "body").getText());
        // The field has no xmlns of its own; a null namespace finds it by name.
        assertEquals("a'b", message.getChild("jabber:x:data", "x").getChild(null, "field").getAttribute("var"));
        // x is in jabber:x:data, so asking for it under jabber:client gives null.
        assertNull(message.getChild("jabber:client", "x"));

        // prefixes, single quotes, character references, comments and a declaration are read;
        // children inherit the namespace and are written without it
        XmlElement other = parse("<?xml version='1.0'?><p:a xmlns:p='urn:p' xmlns='urn:d' k='&#65;&#x42;'><!-- c --><b>x</b><p:c/></p:a>");
        assertEquals("urn:p", other.namespace);
        assertEquals("urn:d", other.getChild("urn:d", "b").namespace);
        assertEquals("urn:p", other.getChild(null, "c").namespace);
        // Prefixes vanish on output: the root declares its namespace, b declares urn:d because it
        // differs from its parent, and c, in its parent's namespace, gets no xmlns.
        assertEquals("<a xmlns=\"urn:p\" k=\"AB\"><b xmlns=\"urn:d\">x</b><c/></a>", serialize(other));

        XmlElement built = new XmlElement("album", "album");
        // A null namespace makes the child inherit, so it is written without xmlns.
        built.createTextChild(null, "id", "2");
        assertEquals("<album xmlns=\"album\"><id>2</id></album>", serialize(built));
    }

    @Test
    public void streamGivesStartThenOneStanzaAtATime() throws Exception {
        String stream = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s1'>"
                + "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features> \n"
                + "<iq type='result' id='q1'><query xmlns='jabber:iq:roster'/></iq></stream:stream>";
        Serializer reader = new Serializer(new ByteArrayInputStream(stream.getBytes(StandardCharsets.UTF_8)));
        // Returns the opening tag without waiting for its closing tag, with the stream prefix
        // removed from the name.
        XmlElement start = reader.readStart();
        assertEquals("stream", start.name);
        assertEquals("s1", start.getAttribute("id"));
        // Each call returns one complete child of the stream; whitespace between stanzas is
        // skipped, and the prefixed features element takes the stream namespace.
        XmlElement features = reader.readElement();
        assertEquals("http://etherx.jabber.org/streams", features.namespace);
        assertEquals(1, features.getChildren("urn:ietf:params:xml:ns:xmpp-bind", "bind").length);
        XmlElement iq = reader.readElement();
        assertEquals("jabber:client", iq.namespace);
        assertEquals("q1", iq.getAttribute("id"));
        // At the stream's closing tag there is no further stanza, so null.
        assertNull(reader.readElement());
    }

    @Test
    public void patternWithChildMatchesStanza() {
        // The pattern names the element and lists attribute names with required values; its child
        // is a pattern that one of the stanza's children must match, with xmlns checked against
        // the namespace.
        IqPacket pattern = new IqPacket("iq", new String[] {"type"}, new String[] {"set"});
        pattern.child = new IqPacket("si", new String[] {"xmlns", "profile"},
                new String[] {"http://jabber.org/protocol/si", "http://jabber.org/protocol/si/profile/file-transfer"});
        String offer = "<iq xmlns='jabber:client' type='set' from='p@localhost/r' id='o1'><x xmlns='y'/>"
                + "<si xmlns='http://jabber.org/protocol/si' id='s' profile='http://jabber.org/protocol/si/profile/file-transfer'/></iq>";
        // Extra attributes and an extra child before si do not stop the match.
        assertTrue(pattern.matches(parse(offer)));
        assertFalse(pattern.matches(parse(offer.replace("type='set'", "type='get'"))));
        assertFalse(pattern.matches(parse(offer.replace("xmlns='http://jabber.org/protocol/si'", "xmlns='urn:other'"))));
        assertFalse(pattern.matches(parse("<iq xmlns='jabber:client' type='set' id='o2'/>")));

        IncomingPacket request = new IncomingPacket("p@localhost", "get");
        // Two packets are given different ids.
        assertFalse(request.getAttribute("id").equals(new IncomingPacket(null, "get").getAttribute("id")));
        ChatMessage message = new ChatMessage("p@localhost", null);
        message.setBody("one");
        message.setBody("two");
        // The second setBody replaces the first instead of adding a body; with null as second
        // argument no type attribute is written.
        assertEquals("<message xmlns=\"jabber:client\" to=\"p@localhost\"><body>two</body></message>", serialize(message));
    }

    @Test
    public void formFieldFromDataFormField() {
        XmlElement field = parse("<field xmlns='jabber:x:data' var='colour' type='list-multi' label='Colour'>"
                + "<desc>Pick</desc><required/><value>red</value><value>blue</value>"
                + "<option label='Red'><value>red</value></option><option><value>blue</value></option>"
                + "<media xmlns='urn:xmpp:media-element' width='40' height='30'>"
                + "<uri type='audio/x-wav'>http://h/a.wav</uri><uri type='image/png'>http://h/b.png</uri></media></field>");
        // The required element sets the flag, values join with a newline, each option becomes
        // value then label with the value standing in for a missing label, and each media uri
        // becomes its link and a kind: AUDIO for the wav type, 0 for the png.
        FormField form = new FormField(new FieldTypes(), field);
        assertEquals("colour", form.variable);
        assertEquals("list-multi", form.type);
        assertEquals("Colour", form.label);
        assertEquals("Pick", form.description);
        assertTrue(form.required);
        assertEquals("red\nblue", form.value);
        assertEquals(2, form.options.size());
        assertArrayEquals(new String[] {"red", "Red"}, (String[]) form.options.elementAt(0));
        assertArrayEquals(new String[] {"blue", "blue"}, (String[]) form.options.elementAt(1));
        assertEquals(40, form.media.width);
        assertEquals(30, form.media.height);
        assertArrayEquals(new Object[] {"http://h/a.wav", Constants.AUDIO}, (Object[]) form.media.items[0]);
        assertArrayEquals(new Object[] {"http://h/b.png", 0}, (Object[]) form.media.items[1]);

        // An unknown type falls back to text-single.
        assertEquals("text-single", new FormField(new FieldTypes(), parse("<field var='x' type='odd'/>")).type);
    }
}
