package unnamed;

import java.util.Vector;

final class KeypadLetters
{
	/** The characters of each digit key in multi-tap order, indexed by the digit. */
	static final char[][] letters = {
		{ ' ', '0' }, { '.', '@', '-', '_', '1' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' },
		{ 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' },
		{ 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' }
	};

	/**
	 * True for an address of the form name@domain.
	 */
	static boolean isValid(String address)
	{
		int at = address.indexOf('@');
		return at > 0 && at == address.lastIndexOf('@') && at < address.length() - 1 && address.indexOf(' ') < 0;
	}

	/**
	 * The parts of text between the separators, empty ones included.
	 */
	static Vector split(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0, end;
		while((end = text.indexOf(separator, start)) >= 0)
		{
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		return parts;
	}

	/**
	 * The answer to a stream initiation offer: in-band bytestreams are chosen as the stream method.
	 */
	static IncomingPacket toIqStanza(XmlElement request)
	{
		IncomingPacket iq = new IncomingPacket("iq", request.getAttribute("from"), "result", request.getAttribute("id"));
		XmlElement form = iq.createChild("http://jabber.org/protocol/si", "si")
				.createChild("http://jabber.org/protocol/feature-neg", "feature").createChild(XmlTags.DATA_FORMS_NS, "x");
		form.setAttribute("type", "submit");
		XmlElement field = form.createChild(null, "field");
		field.setAttribute("var", "stream-method");
		field.createTextChild(null, "value", "http://jabber.org/protocol/ibb");
		return iq;
	}
}
