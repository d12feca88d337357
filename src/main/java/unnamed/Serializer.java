package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Turns UTF-8 XML into XmlElements and back. On a stream, readStart() returns the opening tag
 * (such as stream:stream) without waiting for its end, then each readElement() blocks for one
 * whole child element and gives null at the closing tag or the end of input.
 */
public final class Serializer
{
	private static final String[] entityNames = { "lt", "gt", "amp", "quot", "apos" };
	private static final String entityChars = "<>&\"'";

	private final InputStream in;
	/** The low half of a surrogate pair still to be returned, or -1. */
	private int pending = -1;
	private String streamNamespace;
	private Hashtable streamPrefixes = new Hashtable();

	public Serializer(InputStream in)
	{
		this.in = in;
	}

	public static XmlElement parse(byte[] data)
	{
		try {
			return new Serializer(new ByteArrayInputStream(data)).readElement();
		} catch (IOException e) {
			throw new RuntimeException("exception parsing xml: " + e);
		}
	}

	public static byte[] serialize(XmlElement element)
	{
		StringBuffer out = new StringBuffer();
		write(element, null, out);
		try {
			return out.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("exception encoding xml: " + e);
		}
	}

	/**
	 * Reads the next start tag alone; the elements read after it inherit its namespaces.
	 */
	public XmlElement readStart() throws IOException
	{
		return readTag(null, this.streamNamespace, this.streamPrefixes, false);
	}

	public XmlElement readElement() throws IOException
	{
		return readTag(null, this.streamNamespace, this.streamPrefixes, true);
	}

	private static void write(XmlElement element, String inherited, StringBuffer out)
	{
		String namespace = element.namespace == null ? inherited : element.namespace;
		out.append('<').append(element.name);
		if(namespace != null && !namespace.equals(inherited))
			out.append(" xmlns=\"").append(escape(namespace)).append('"');
		for(int i = 0; i < element.attributes.size(); i++)
		{
			String[] pair = (String[]) element.attributes.elementAt(i);
			out.append(' ').append(pair[0]).append("=\"").append(escape(pair[1])).append('"');
		}
		if(element.children.isEmpty() && element.getText().length() == 0)
		{
			out.append("/>");
			return;
		}
		out.append('>').append(escape(element.getText()));
		for(int i = 0; i < element.children.size(); i++)
			write((XmlElement) element.children.elementAt(i), namespace, out);
		out.append("</").append(element.name).append('>');
	}

	private static String escape(String text)
	{
		StringBuffer out = new StringBuffer();
		for(int i = 0; i < text.length(); i++)
		{
			int entity = entityChars.indexOf(text.charAt(i));
			if(entity < 0) out.append(text.charAt(i));
			else out.append('&').append(entityNames[entity]).append(';');
		}
		return out.toString();
	}

	private static String unescape(String text)
	{
		StringBuffer out = new StringBuffer();
		int start = 0, amp;
		while((amp = text.indexOf('&', start)) >= 0)
		{
			int semicolon = text.indexOf(';', amp);
			String entity = text.substring(amp + 1, semicolon);
			out.append(text.substring(start, amp));
			if(entity.startsWith("#x")) out.append((char) Integer.parseInt(entity.substring(2), 16));
			else if(entity.startsWith("#")) out.append((char) Integer.parseInt(entity.substring(1)));
			else
				for(int i = 0; i < entityNames.length; i++)
					if(entityNames[i].equals(entity)) out.append(entityChars.charAt(i));
			start = semicolon + 1;
		}
		return out.append(text.substring(start)).toString();
	}

	/**
	 * The next character of the UTF-8 input, or -1 at its end.
	 */
	private int read() throws IOException
	{
		int c = this.pending;
		if(c >= 0)
		{
			this.pending = -1;
			return c;
		}
		if((c = this.in.read()) < 0x80) return c;
		int more = c >= 0xF0 ? 3 : (c >= 0xE0 ? 2 : 1);
		c &= 0x3F >> more;
		for(int i = 0; i < more; i++) c = (c << 6) | (this.in.read() & 0x3F);
		if(c > 0xFFFF)
		{
			c -= 0x10000;
			this.pending = 0xDC00 | (c & 0x3FF);
			c = 0xD800 | (c >> 10);
		}
		return c;
	}

	private int readRequired() throws IOException
	{
		int c = read();
		if(c < 0) throw new IOException("xml ends early");
		return c;
	}

	/**
	 * Reads up to the next tag, adding the text on the way to parent. Returns the element of a
	 * start tag, with its content when whole is set, or null at an end tag or the end of input.
	 */
	private XmlElement readTag(XmlElement parent, String namespace, Hashtable prefixes, boolean whole) throws IOException
	{
		StringBuffer text = new StringBuffer();
		int c;
		while((c = (parent == null ? read() : readRequired())) != '<')
		{
			if(c < 0) return null;
			text.append((char) c);
		}
		if(parent != null && text.length() > 0) parent.addText(unescape(text.toString()));

		c = readRequired();
		if(c == '/' || c == '!' || c == '?')
		{
			// an end tag, or a declaration, comment or processing instruction to skip
			while(readRequired() != '>');
			return c == '/' ? null : readTag(parent, namespace, prefixes, whole);
		}

		StringBuffer qualifiedName = new StringBuffer();
		for(; c > ' ' && c != '/' && c != '>'; c = readRequired()) qualifiedName.append((char) c);

		XmlElement element = new XmlElement(null, null);
		Hashtable declared = prefixes;
		while(true)
		{
			while(c <= ' ') c = readRequired();
			if(c == '/' || c == '>') break;
			StringBuffer attributeName = new StringBuffer();
			for(; c > ' ' && c != '='; c = readRequired()) attributeName.append((char) c);
			while(c != '"' && c != '\'') c = readRequired();
			int quote = c;
			StringBuffer value = new StringBuffer();
			while((c = readRequired()) != quote) value.append((char) c);
			c = readRequired();

			String key = attributeName.toString();
			String decoded = unescape(value.toString());
			if(key.equals("xmlns")) namespace = decoded;
			else if(key.startsWith("xmlns:"))
			{
				if(declared == prefixes)
				{
					declared = new Hashtable();
					for(Enumeration e = prefixes.keys(); e.hasMoreElements(); )
					{
						Object prefix = e.nextElement();
						declared.put(prefix, prefixes.get(prefix));
					}
				}
				declared.put(key.substring(6), decoded);
			}
			else element.setAttribute(key, decoded);
		}

		String name = qualifiedName.toString();
		int colon = name.indexOf(':');
		element.name = name.substring(colon + 1);
		element.namespace = colon < 0 ? namespace : (String) declared.get(name.substring(0, colon));

		if(c == '/') readRequired();
		else if(!whole)
		{
			this.streamNamespace = namespace;
			this.streamPrefixes = declared;
		}
		else
		{
			XmlElement child;
			while((child = readTag(element, namespace, declared, true)) != null) element.appendChild(child);
		}
		return element;
	}
}
