/*
 * Shows the fields of one search result as selectable entries under a header line, with OK and
 * Back in an overlay. Picking a field closes this screen, shows a wait screen and starts a
 * SearchTask for that field and the target. When the screen is returned to, handleReturn moves it
 * under the wait screen's parent and releases the tracking handle.
 */
package unnamed;

public final class SearchResultForm extends MenuScreen
	implements ScreenActionListener {

	private static Localizer localizer = Localizer.getInstance();

	private TextItem okCommand = new TextItem
		(localizer.getString(1002).toUpperCase());

	private TextItem backCommand = new TextItem
		(localizer.getString(1).toUpperCase());

	private Command2 actionItem = new Command2
		(localizer.getString(1));

	private RosterEntry result;
	private Menu form = new Menu(true, false);
	private WaitScreen request = null;
	private CancelHandle cancelHandle = null;
	private String target;

	public SearchResultForm(RosterEntry result, String target) {
		super();
		setOverlay(new Container(""));
		Container overlay = getOverlay();
		overlay.add(this.okCommand);
		overlay.add(this.backCommand);

		setTitle(localizer.getString(1001));

		this.result = result;
		this.target = target;

		// Width is three quarters of the screen, at least 150 but never wider than the screen: 240
		// gives 180, 176 gives 150, 120 gives 120.
		int width = Math.min(Math.max(150, DisplayManager.getInstance().getWidth()*3/4), DisplayManager.getInstance().getWidth());

		TextItem tempTextItem = new TextItem(localizer.getString(1005) + " " + result.getName());
		tempTextItem.setWrapWidth(true, width);
		form.addItem(FontUtil.wrap(tempTextItem, width));

		// Each field array becomes one entry labelled by its element 1 and carrying the whole
		// array as data, which onItemFired passes to SearchTask.
		for (int i = 0; i < this.result.fields.length; ++i) {
			String[] fields = this.result.fields[i];

			Command2 tempAction = new Command2(fields[1]);
			tempAction.setData(fields);
			tempAction.setSelectable(true);
			tempAction.setWrapWidth(true, width - 15);
			form.addItem(FontUtil.wrap(tempAction, width));
		}

		// With no fields there is nothing to confirm, so OK is removed and a non-selectable notice
		// shown.
		if (this.result.fields.length == 0) {
			TextItem emptyText = new TextItem(localizer.getString(1004));
			emptyText.setSelectable(false);
			form.addItem(emptyText);
			overlay.remove(okCommand);
		} else {
			// Index 1 is the first field entry, since index 0 holds the header text.
			Action firstResult = (Action) form.getItems().elementAt(1);
			firstResult.selectItem(firstResult.getItem(0));
		}

		// Appended last, this entry acts like Back when fired.
		form.addItem(FontUtil.wrap(actionItem, width));

		form.setPreferredHeight(-1);
		appendItem(form);
		selectItem(form);
	}

	public final void onItemAction(Container forwardTo, Component action) {
		if (action == this.backCommand) {
			DisplayManager.getInstance().close(this);
		} else if (action == this.okCommand) {
			onItemFired(form.getActiveLeaf());
		}
	}

	public final boolean handleKey(int key) {
		if (super.handleKey(key)) return true;
		return AppModel.handleGlobalKey(key, this);
	}

	public final void onItemFired(Component obj) {
		if (obj == null) return;
		// The actionItem check must come first because it is also a Command2 and would otherwise
		// start a search.
		if (obj == actionItem) {
			onItemAction(null, backCommand);
		} else if (obj instanceof Command2) {
			Container overlay = getOverlay();
			overlay.remove(this.okCommand);

			String[] fields = (String[]) obj.getData();

			// The wait screen takes this screen's parent, so closing this screen afterwards leaves
			// the wait screen in place.
			request = new WaitScreen(getTitle(), this.getParentScreen());
			cancelHandle = Log.track(request);

			SearchTask task = new SearchTask(fields, this.target, this);
			DisplayManager.getInstance().show(request);
			AppModel.getInstance().submit(task);
			task.execute();

			DisplayManager.getInstance().close(this);
		}
	}

	/**
	 * Runs only while a tracking handle is held and clears it, so a second return does nothing;
	 * back must be a MenuScreen whenever request is set.
	 */
	public final void handleReturn(Object back) {
		if (cancelHandle != null) {
			if (request != null) ((MenuScreen)back).setParentScreen(request.getParentScreen());
			Log.release(cancelHandle, this);
			cancelHandle = null;
		}
	}

}
