/*
 * Builds a details screen for one roster contact, then asks the server for that contact's vCard.
 * The constructor fills one Menu with a header, an avatar and label/value rows for nick, name and
 * id, which start as placeholders. It adds rows for the JID, for the group when it is non-empty
 * and for the subscription, and then one entry per presence resource. Rows come from createRow,
 * and each item passes through toggleStripe so that backgrounds alternate. The package-level
 * static accessors and updateRow let the handler given to sendRequest, or other code in the
 * package, reach the rows and the avatar after construction.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContactInfoScreen extends MenuScreen
{
	private static Localizer localizer = Localizer.getInstance();
	private TextItem titleItem;
	private Menu itemList;
	private TextItem headerLabel;
	private TextItem avatar;
	private ScrollContainer nickRow;
	private ScrollContainer nameRow;
	private ScrollContainer idRow;
	private ScrollContainer jidRow;
	private ScrollContainer groupRow;
	private ScrollContainer subscriptionRow;
	private Font font;
	/**
	 * Flips on every toggleStripe call. When it is true, the next item gets stripeColor, so
	 * backgrounds alternate between unchanged and shaded.
	 */
	private boolean stripeToggle;
	private int stripeColor;
	private String emptyText;
	private TextItem nickPlaceholder;
	private TextItem namePlaceholder;
	private TextItem idPlaceholder;

	public ContactInfoScreen(RosterEntry contact)
	{
		this.titleItem = new TextItem(localizer.getString(1).toUpperCase());
		this.headerLabel = null;
		this.avatar = null;
		this.nickRow = null;
		this.nameRow = null;
		this.idRow = null;
		this.jidRow = null;
		this.groupRow = null;
		this.subscriptionRow = null;
		this.font = null;
		this.stripeToggle = false;
		// The stripe shade is the theme's soft color passed through FontUtil.shade with -10.
		this.stripeColor = FontUtil.shade(Theme.softColor, -10);
		// Shared placeholder text wrapped in angle brackets. updateRow also falls back to it when
		// a vCard field is missing or empty.
		this.emptyText = "<" + localizer.getString(67) + ">";
		this.nickPlaceholder = new TextItem(this.emptyText);
		this.namePlaceholder = new TextItem(this.emptyText);
		this.idPlaceholder = new TextItem(this.emptyText);

		Font defaultFont = Theme.plainFont;
		// Bold variant of the theme's plain font, with the same face and size. createRow applies
		// it to every value cell, so values stand apart from their labels.
		this.font = Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD, defaultFont.getSize());

		setTitle(contact.getName());
		// The overlay holds only titleItem, which onItemAction treats as the close command.
		setOverlay(new Container(""));
		getOverlay().add(this.titleItem);
		setOpen(true);

		this.itemList = new Menu();
		this.itemList.setPreferredHeight(-1);
		this.itemList.enableWrapAround();
		this.itemList.setSelectable(true);
		this.appendItem(this.itemList);

		this.headerLabel = new TextItem(localizer.getString(54));
		this.headerLabel.alignment = Graphics.HCENTER;
		// Stripe order: stripeToggle starts false, so the header keeps its own background and
		// flips the toggle to true. The avatar is then shaded and flips it back. In the nick row
		// the key stays plain and the value is shaded.
		appendItem2(this.headerLabel);

		this.avatar = new TextItem(DisplayManager.loadImage("/icons/empty_avatar.png"));
		this.avatar.setSelectable(true);
		this.avatar.alignment = Graphics.HCENTER;
		this.avatar.setTextColor(0x00FFFFFF);
		appendItem2(this.avatar);
		// Runs after appendItem2, so this white background replaces the stripe shade that
		// appendItem2 just gave the avatar.
		this.avatar.setBackgroundColor(0x00FFFFFF);

		// Added straight to itemList rather than through appendItem2, so this divider does not
		// advance the stripe.
		ProgressBar dot = new ProgressBar(1);
		dot.setFillColor(0x00AAAAAA);
		this.itemList.addItem(dot);

		// Nick, name and id start with the shared placeholder items. The row references are kept
		// so updateRow can replace their text later.
		this.nickRow = createRow(new TextItem(localizer.getString(57) + ":"),
				this.nickPlaceholder);
		this.itemList.addItem(this.nickRow);
		this.nameRow = createRow(new TextItem(localizer.getString(58) + ":"),
				this.namePlaceholder);
		this.itemList.addItem(this.nameRow);

		this.idRow = createRow(new TextItem(localizer.getString(81) + ":"),
				this.idPlaceholder);
		this.itemList.addItem(this.idRow);
		this.jidRow = createRow(new TextItem(localizer.getString(84) + ":"),
				new TextItem(contact.jid));
		this.itemList.addItem(this.jidRow);

		// The group row is added only for a non-null, non-empty group; otherwise groupRow stays
		// null.
		if(contact.group != null && contact.group.length() > 0)
		{
			this.groupRow = createRow(new TextItem(localizer.getString(112)), new TextItem(contact
					.group));
			this.itemList.addItem(this.groupRow);
		}

		TextItem subscriptionLabel = new TextItem(localizer.getString(82) + ":");
		int subscriptionValue;
		// Maps the subscription value to a localized string id, and any value other than the four
		// listed gets the fallback id. The subscription must be non-null.
		if(contact.subscription.equals("both")) subscriptionValue = 85;
		else if(contact.subscription.equals("to")) subscriptionValue = 86;
		else if(contact.subscription.equals("from")) subscriptionValue = 87;
		else if(contact.subscription.equals("none")) subscriptionValue = 89;
		else subscriptionValue = 88;
		this.subscriptionRow = createRow(subscriptionLabel, new TextItem(localizer.getString(subscriptionValue)));
		this.itemList.addItem(this.subscriptionRow);

		IncomingPacket[] resources;
		// With no presences, the whole resource section, including its divider and label, is
		// skipped.
		if((resources = contact.getPresences()) != null)
		{
			ProgressBar dot3 = new ProgressBar(1);
			dot3.setFillColor(0x00AAAAAA);
			this.itemList.addItem(dot3);

			TextItem resourceLabel = new TextItem(localizer.getString(83) + ":");
			resourceLabel.alignment = Graphics.HCENTER;
			appendItem2(resourceLabel);

			for(int i = 0; i < resources.length; i++)
			{
				String status = resources[i].getBody();
				String sender = resources[i].getAttribute("from");
				Image icon = XmlTags.getInstance().getAvatar(contact, sender, contact.getPhotoHash(sender));

				ScrollContainer resource;
				// A resource entry gets two rows when it carries a non-empty status message, and
				// one row otherwise.
				if(status != null && status.length() > 0)
				{
					// resource item with status message
					resource = new ScrollContainer(2, 120);
				}
				else
				{
					// resource item without status message
					resource = new ScrollContainer(1, 120);
				}

				resource.setSelectable(true);
				Graphics uiGraphics = DisplayManager.getInstance().getCurrentScreen().graphics();
				String resourceName;
				// When getResource returns null, the name next to the icon falls back to an empty
				// string.
				if((resourceName = RosterEntry.getResource(sender)) == null)
					resourceName = "";

				TextItem resourceItem = new TextItem(icon, resourceName);
				resourceItem.setWrapWidth(true, this.getWidth() - 30);
				resource.addItem(resourceItem, 0, resourceItem.getPreferredHeight(uiGraphics), 0);

				int statusHeight = 0;
				if(status != null && status.length() > 0)
				{
					Action horizontal = new Action(2);
					// The first cell is an empty ProgressBar sized from the icon width plus one,
					// placed before the status text in the second cell.
					horizontal.addItem(new ProgressBar(0), 0, icon.getWidth() + 1, 0);

					String statusMessage = resources[i].getBody();
					TextItem statusItem = new TextItem(statusMessage);
					statusItem.setWrapWidth(true, this.getWidth() - 30);
					statusHeight = statusItem.getPreferredHeight(uiGraphics);
					horizontal.addItem(statusItem, 1, 100, 1);

					resource.addItem(horizontal, 1, statusHeight, 0);
				}
				// The visible height is the name height plus the divider's height plus the status
				// height. The status height is zero when there is no status row.
				resource.setViewHeight(resourceItem.getPreferredHeight(uiGraphics) + dot3.getPreferredHeight(uiGraphics) +
                                       statusHeight);
				appendItem2(resource);
			}
		}

		setOpen(false);
		// Sent only after the list is complete. A packet to the contact's JID with type get and a
		// vCard child goes out, and the reply goes to a ContactInfoHandler holding this screen.
		IncomingPacket request = new IncomingPacket(contact.jid, "get");
		request.createChild(XmlTags.VCARD_NS, XmlTags.VCARD_TAG);
		XmlTags.getInstance().sendRequest(request, new ContactInfoHandler(this));
	}

	/**
	 * Builds a two-row cell with the label on top and the value below, both centered and wrapped
	 * to the current screen's width minus 10. The label is not selectable but the row is. Label
	 * and value each advance the stripe, so exactly one of them is shaded in any row. The view
	 * height is the sum of both preferred heights, and updateRow recomputes it after a text
	 * change.
	 */
	private ScrollContainer createRow(TextItem key, TextItem value)
	{
		Graphics uiGraphics = DisplayManager.getInstance().getCurrentScreen().graphics();
		ScrollContainer row = new ScrollContainer(2, key.getPreferredHeight(uiGraphics) +
				value.getPreferredHeight(uiGraphics));
		int labelWidth = DisplayManager.getInstance().getCurrentScreen().getWidth() - 10;

		key.alignment = Graphics.HCENTER;
		key.setWrapWidth(true, labelWidth);
		key.setSelectable(false);
		toggleStripe(key);

		value.setFont(this.font);
		value.alignment = Graphics.HCENTER;
		value.setWrapWidth(true, labelWidth);
		toggleStripe(value);

		row.setExpandable(true);
		row.setSelectable(true);
		row.addItem(key, 0, key.getPreferredHeight(uiGraphics), 0);
		row.addItem(value, 1, value.getPreferredHeight(uiGraphics), 0);
		row.setViewHeight(key.getPreferredHeight(uiGraphics) + value.getPreferredHeight(uiGraphics));
		return row;
	}

	/**
	 * Adds an item and advances the stripe in one step. Items added straight to itemList, such as
	 * the dividers, leave the stripe unchanged.
	 */
	private void appendItem2(Component item)
	{
		this.itemList.addItem(item);
		toggleStripe(item);
	}

	private void toggleStripe(Component item)
	{
		if(this.stripeToggle) item.setBackgroundColor(this.stripeColor);
		this.stripeToggle = !this.stripeToggle;
	}

	/**
	 * Only the title item in the overlay reacts, closing this screen through DisplayManager.
	 */
	public final void onItemAction(Container owner, Component source)
	{
		if(source == this.titleItem) DisplayManager.getInstance().close(this);
	}

	static TextItem getHeaderLabel(ContactInfoScreen screen)
	{
		return screen.headerLabel;
	}

	static Menu getItemList(ContactInfoScreen screen)
	{
		return screen.itemList;
	}

	static ScrollContainer getNickRow(ContactInfoScreen screen)
	{
		return screen.nickRow;
	}

	/**
	 * Sets the value text of a row built by createRow and resizes the row; item 1 must be a
	 * TextItem. A null element, or one with empty text, shows emptyText instead, so a vCard
	 * without a nickname leaves the bracketed placeholder in place. The new height is label height
	 * plus value height, measured with this screen's graphics, so a value that wraps to more lines
	 * grows the row.
	 */
	static void updateRow(ContactInfoScreen screen, ScrollContainer row, XmlElement element)
	{
		String value = screen.emptyText;
		if(element != null && element.getText().length() > 0) value = element.getText();

		((TextItem) row.getItem(1)).setText(value);
		row.setViewHeight(row.getItem(0).getPreferredHeight(screen.graphics()) +
                         row.getItem(1).getPreferredHeight(screen.graphics()));
	}

	static ScrollContainer getNameRow(ContactInfoScreen screen)
	{
		return screen.nameRow;
	}

	static ScrollContainer getIdRow(ContactInfoScreen screen)
	{
		return screen.idRow;
	}

	static TextItem getAvatar(ContactInfoScreen screen)
	{
		return screen.avatar;
	}
}
