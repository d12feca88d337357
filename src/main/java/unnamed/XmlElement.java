package unnamed;

import java.util.Vector;

/**
 * An XML element: name, namespace (null inherits the parent's), attributes in order, text and
 * child elements. Namespace arguments of the lookups may be null to match any namespace.
 */
public class XmlElement
{
	public String name;
	public String namespace;

	/** Pairs of name and value, as String[2]. */
	Vector attributes = new Vector();
	Vector children = new Vector();
	private String text = "";

	public XmlElement(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * Shares the other element's attributes, text and children.
	 */
	public XmlElement(XmlElement other)
	{
		this(other.namespace, other.name);
		this.attributes = other.attributes;
		this.children = other.children;
		this.text = other.text;
	}

	public final String getAttribute(String attributeName)
	{
		for(int i = 0; i < this.attributes.size(); i++)
		{
			String[] pair = (String[]) this.attributes.elementAt(i);
			if(pair[0].equals(attributeName)) return pair[1];
		}
		return null;
	}

	public final void setAttribute(String attributeName, String value)
	{
		for(int i = 0; i < this.attributes.size(); i++)
		{
			String[] pair = (String[]) this.attributes.elementAt(i);
			if(pair[0].equals(attributeName))
			{
				pair[1] = value;
				return;
			}
		}
		this.attributes.addElement(new String[] { attributeName, value });
	}

	/**
	 * The text content, "" when there is none.
	 */
	public final String getText()
	{
		return this.text;
	}

	public final void addText(String more)
	{
		this.text += more;
	}

	public final void clearText()
	{
		this.text = "";
	}

	public final void appendChild(XmlElement child)
	{
		this.children.addElement(child);
	}

	public final XmlElement createChild(String namespace, String name)
	{
		XmlElement child = new XmlElement(namespace, name);
		appendChild(child);
		return child;
	}

	public final XmlElement createTextChild(String namespace, String name, String text)
	{
		XmlElement child = createChild(namespace, name);
		child.addText(text);
		return child;
	}

	public final void removeChild(XmlElement child)
	{
		this.children.removeElement(child);
	}

	/**
	 * Removes every child of that namespace and name.
	 */
	public final void removeChild(String namespace, String name)
	{
		XmlElement[] found = getChildren(namespace, name);
		for(int i = 0; i < found.length; i++) removeChild(found[i]);
	}

	public final XmlElement[] getChildren()
	{
		XmlElement[] all = new XmlElement[this.children.size()];
		this.children.copyInto(all);
		return all;
	}

	public final XmlElement[] getChildren(String namespace, String name)
	{
		return childrenWhere(namespace, name, new String[0], new String[0]);
	}

	/**
	 * The children of that namespace and name whose named attributes hold the given values.
	 */
	public final XmlElement[] childrenWhere(String namespace, String name, String[] attributeNames, String[] values)
	{
		Vector found = new Vector();
		for(int i = 0; i < this.children.size(); i++)
		{
			XmlElement child = (XmlElement) this.children.elementAt(i);
			boolean match = child.name.equals(name) && (namespace == null || namespace.equals(child.namespace));
			for(int j = 0; match && j < attributeNames.length; j++)
				match = values[j].equals(child.getAttribute(attributeNames[j]));
			if(match) found.addElement(child);
		}
		XmlElement[] result = new XmlElement[found.size()];
		found.copyInto(result);
		return result;
	}

	public final XmlElement getChild(String namespace, String name)
	{
		XmlElement[] found = getChildren(namespace, name);
		return found.length > 0 ? found[0] : null;
	}

	/**
	 * Follows a path of child names (each with its namespace) down from this element; null when a
	 * step is missing.
	 */
	public final XmlElement findPath(String[] namespaces, String[] names)
	{
		XmlElement current = this;
		for(int i = 0; current != null && i < names.length; i++)
			current = current.getChild(namespaces[i], names[i]);
		return current;
	}
}
