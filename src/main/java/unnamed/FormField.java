/*
 * Parses one field element of a data form into public fields. The var and label attributes are
 * copied, and the type is kept only if it matches an entry of FieldTypes.types; otherwise it stays
 * "text-single". Child elements supply the description, the required flag, the value and the
 * options. An optional media child becomes a MediaSourceList.
 */
package unnamed;

import java.util.Vector;

/**
 * A field of a jabber:x:data form.
 */
public final class FormField
{
	public String variable;
	public String type;
	public String label;
	public String value;
	public String description;
	public boolean required;
	public Vector options;
	public MediaSourceList media = null;

	public FormField(FieldTypes fields, XmlElement field)
	{
		XmlElement mediaChild;
		if((mediaChild = field.getChild(XmlTags.MEDIA_NS, XmlTags.MEDIA_TAG)) != null)
			this.media = new MediaSourceList(mediaChild);

		this.options = new Vector();
		this.type = "text-single";

		this.variable = field.getAttribute("var");
		String fieldType = field.getAttribute("type");
		this.label = field.getAttribute("label");

		for(int i = 0; i < FieldTypes.types.length; i++)
			if(FieldTypes.types[i].equals(fieldType))
			{
				this.type = FieldTypes.types[i];
				break;
			}

		XmlElement[] children = field.getChildren();
		for(int j = 0; j < children.length; j++)
		{
			XmlElement child = children[j];
			if("desc".equals(child.name)) this.description = child.getText();
			else if("required".equals(child.name)) this.required = true;
			else if("value".equals(child.name))
			{
				// Several value children are joined with newlines, so values a and b give "a\nb".
				if(this.value == null) this.value = child.getText();
				else this.value += "\n" + child.getText();
			}
			else if("option".equals(child.name))
			{
				String[] item;
				// Each option is stored as {value, label}. Without a label attribute the value
				// doubles as the label, and both are null when neither exists.
				this.options.addElement(item = new String[2]);

				XmlElement option;
				if((option = child.getChild("jabber:x:data", "value")) != null)
					item[0] = option.getText();

				String optionLabel;
				if((optionLabel = child.getAttribute("label")) != null)
					item[1] = optionLabel;
				else item[1] = item[0];
			}
		}
	}
}
