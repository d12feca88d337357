package unnamed;

/**
 * A pattern that stanzas are matched against: an element name, attribute values ("xmlns" stands
 * for the namespace) and optionally a pattern that one of the children must match.
 */
public final class IqPacket
{
	public String name;
	public String[] attributeNames;
	public String[] attributeValues;
	public IqPacket child;

	public IqPacket(String name, String[] attributeNames, String[] attributeValues)
	{
		this.name = name;
		this.attributeNames = attributeNames;
		this.attributeValues = attributeValues;
	}

	public final boolean matches(XmlElement element)
	{
		if(!this.name.equals(element.name)) return false;
		for(int i = 0; i < this.attributeNames.length; i++)
		{
			String value = "xmlns".equals(this.attributeNames[i]) ? element.namespace : element.getAttribute(this.attributeNames[i]);
			if(!this.attributeValues[i].equals(value)) return false;
		}
		if(this.child == null) return true;
		XmlElement[] children = element.getChildren();
		for(int i = 0; i < children.length; i++)
			if(this.child.matches(children[i])) return true;
		return false;
	}
}
