/*
 * Shows an operation title with a progress item that is started at once, and listens for a
 * ProgressListener event. Any event, or choosing the title item in the overlay, stops the progress
 * through submit and shows this screen again. The parent screen passed in is recorded with
 * setParentScreen.
 */
package unnamed;

public final class WaitScreen extends MenuScreen implements ProgressListener
{
	private static Localizer localizer = Localizer.getInstance();
	private TextItem titleItem;
	private Menu list;
	private ProgressItem progress;

	public WaitScreen(String operation, MenuScreen parent)
	{
		this.titleItem = new TextItem(localizer.getString(1).toUpperCase());
		this.list = new Menu(true, false);
		this.progress = new ProgressItem(localizer.getString(4), false, -1, 2);

		setOverlay(new Container(""));
		getOverlay().add(this.titleItem);

		setTitle(operation);
		appendItem(this.list);
		this.list.addItem(this.progress);
		this.progress.start();
		setParentScreen(parent);
	}

	public final void onItemAction(Container owner, Component source)
	{
		if(source == this.titleItem)
		{
			submit();
			DisplayManager.getInstance().show(this);
		}
	}

	/**
	 * Shared by both exits: stops the progress item and asks DisplayManager to show this screen.
	 */
	private void submit()
	{
		this.progress.stop();
		DisplayManager.getInstance().show(this);
	}

	/**
	 * Any event stops the progress; exceptions are discarded, and endBatch always runs to match
	 * beginBatch.
	 */
	public final void onEvent(String eventName, Object eventData)
	{
		try
		{
			DisplayManager.beginBatch();
			submit();
		}
		catch(Exception ignored)
		{
		}
		finally
		{
			DisplayManager.endBatch();
		}
	}
}
