package unnamed;

import java.util.Hashtable;

/**
 * The file transfers that the user accepted, each a row with its progress, and the files received.
 * It asks the user about each offered file.
 */
public final class TransferScreen extends MenuScreen implements DataListener
{
	private static TransferScreen instance;
	private static Localizer localizer = Localizer.getInstance();
	private TextItem titleItem;
	private Menu list;
	/** The received files by name. */
	public final Hashtable files = new Hashtable();

	private TransferScreen()
	{
		this.titleItem = new TextItem(localizer.getString(1).toUpperCase());
		this.list = new Menu(true, false);
		setOverlay(new Container(""));
		getOverlay().add(this.titleItem);
		setTitle(localizer.getString(719));
		appendItem(this.list);
	}

	public static synchronized TransferScreen getInstance()
	{
		if(instance == null) instance = new TransferScreen();
		return instance;
	}

	/**
	 * Shows the transfer as a row whose bar fills as its data arrives.
	 */
	public static void addTransfer(DataTransfer transfer)
	{
		transfer.progress = new ProgressItem(transfer.fileName, true, transfer.size, 0);
		getInstance().list.addItem(transfer.progress);
	}

	public final void onItemAction(Container owner, Component source)
	{
		if(source == this.titleItem) DisplayManager.getInstance().close(this);
	}

	/**
	 * Asks the user to accept or decline the file; it is kept here.
	 */
	public final void onTransfer(String from, DataTransfer transfer)
	{
		transfer.destination = getTitle();
		RosterEntry contact = XmlTags.getInstance().getRoster().getEntry(from);
		if(contact == null) contact = new RosterEntry(RosterEntry.bareJid(from), null, null, new String[0]);
		DisplayManager display = DisplayManager.getInstance();
		display.show(new ConfirmForm(contact, transfer), display.getCurrentScreen());
	}

	public final void deliverBytes(byte[] data, String mimetype, String charset, DataTransfer transfer)
	{
		this.files.put(transfer.fileName, data);
	}

	/** No transfer delivers text. */
	public final void deliverText(String text, DataTransfer transfer)
	{
	}

	/** No transfer delivers result codes. */
	public final void deliverCode(int resultCode, int dataCode, DataTransfer transfer)
	{
	}
}
