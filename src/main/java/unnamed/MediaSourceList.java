/*
 * Builds a media list from an XML element: each media-source child becomes a path paired with a
 * type flag, and optional width and height attributes set the size.
 */
package unnamed;

public final class MediaSourceList {
	public int width = -1, height = -1;

	public Object[] items;
	
	public MediaSourceList(XmlElement sources) {
		XmlElement[] children = sources.getChildren(null, XmlTags.MEDIA_SOURCE);
		
		items = new Object[children.length];

		String widthText = sources.getAttribute("width");
		String heightText = sources.getAttribute("height");
		
		// Width and height stay -1 unless both attributes are present.
		if(widthText != null && heightText != null) {
			
			width = Integer.parseInt(widthText);
			height = Integer.parseInt(heightText);
		}
		
		for(int i = 0; i < children.length; i ++) {
			XmlElement source;
			String type = (source = children[i]).getAttribute("type");
			String path = source.getText();
			int flags;
			// indexOf(...) == 0 is a prefix test, so "audio/mpeg" yields AUDIO; image and
			// unrecognised types both yield 0.
			if(type.indexOf("audio") == 0)
				flags = Constants.AUDIO;
			else if(type.indexOf("video") == 0)
				flags = Constants.VIDEO;
			else if(type.indexOf("image") == 0)
				flags = 0;
			else
				flags = 0;
			
			// Each entry is a two-element array: the path String, then the flags as an Integer.
			items[i] = new Object[]{ path, new Integer(flags) };
		}
	}

}
