/*
 * Shows the media album: saved photos and audio clips kept as records in one RecordStore, indexed
 * by an XML record stored under the store's own name that holds a running id counter, per-type
 * counts and one file element per item. A single screen instance pages through the index three
 * rows at a time. Selecting a row opens a media form, and deleting removes both the record and its
 * index entry. saveRecording adds items from elsewhere and rebuilds the screen if it is showing.
 * Store reads and writes run under a lock on store, between open and close.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Used to monitor an album screen that stores media objects of images and audio media in Persistent storage.
 */
public final class MediaAlbumScreen extends MenuScreen
{
	private TextItem capturePhotoCommand = new TextItem(resources.getString(712));
	private TextItem recordAudioCommand = new TextItem(resources.getString(720));
	private TextItem playCommand = new TextItem(resources.getString(711));
	private TextItem sendCommand = new TextItem(resources.getString(11));
	private TextItem deleteCommand = new TextItem(resources.getString(34));
	private TextItem backCommand;
	private Command2 prevPage = new Command2(resources.getString(24));
	private Command2 nextPage = new Command2(resources.getString(25));
	private Container titleBar = new Container("");
	private Menu list;
	/**
	 * Components added to list for the current page, kept so the next refresh removes exactly
	 * them.
	 */
	private Vector rows = new Vector();
	/**
	 * Rows per page; pageStart is the index in files of the first row shown.
	 */
	private int pageSize = 3;
	private int pageStart = 0;
	private static String albumStoreName = "album";
	private static RecordStore store = new RecordStore(albumStoreName);
	private static XmlElement albumXml;
	private Action pager = null;
	private ProgressBar spacer = new ProgressBar(0);
	private static MediaAlbumScreen instance = null;
	private static Localizer resources;
	/**
	 * Cached file children of albumXml, reloaded by loadFiles after each change to the index.
	 */
	private static XmlElement[] files;
	/**
	 * Client given to openFor, passed on to ExtendedMediaItem when an item is opened.
	 */
	private String source = null;

	static {
		// Loads the index once per class; with none stored it starts one whose id counter is 1 and
		// writes it at once.
		synchronized(store){
			store.open();
			byte[] data = store.read(albumStoreName.getBytes());
			if((data != null) && (data.length != 0))
				albumXml =Serializer.parse(data);
			else{
				albumXml = new XmlElement(albumStoreName, albumStoreName);
				albumXml.createChild(null, "id").addText("1");
				persist();
			}
			store.close();
		}
		resources = Localizer.getInstance();
	}

	public static int getCount(int mediaType){
		synchronized(store){
			// Type 0 counts under img, any other type under snd; a type never saved has no tag and
			// counts 0.
			String countTag = (mediaType == 0) ? "img" : "snd";
			XmlElement countElement = albumXml.getChild(null, countTag);
			if(countElement != null)
				return Integer.parseInt(countElement.getText());
			return 0;
		}
	}

	public final boolean handleKey(int code){
		boolean pagingAction = false;
		// With the pager row selected, global key handling is skipped so paging keys reach the
		// menu.
		if((list.getSelectedIndex() >= 0) && (list.getItems().elementAt(list.getSelectedIndex()) == pager))
			pagingAction = true;
		boolean handled = false;
		if(!pagingAction)
			handled=AppModel.handleGlobalKey(code, this);
		if(!handled)
			return super.handleKey(code);
		else
			return true;
	}

	/**
	 * Called when a user selected a command button or menu item.
	 */
	public final void onItemAction(Container display, Component selected){
		if(selected == capturePhotoCommand)
			AppModel.getInstance().startCapture(null, 0);
		else if(selected == recordAudioCommand)
			AppModel.getInstance().startCapture(null, Constants.MEDIA_AUDIO);
		else if(selected == backCommand){
			DisplayManager.getInstance().close(this);
			// Clearing instance makes the next getInstance build a fresh screen.
			instance = null;
		}else if(selected == deleteCommand)
			onItemFired(selected);
		else if((selected == playCommand) || (selected == sendCommand))
			onItemFired(playCommand);
	}

	/**
	 * A user selected a list item or a hotspot.
	 */
	public final void onItemFired(Component selected){
		if(selected == prevPage){
			pageStart -= pageSize;
			// Going back from the first page wraps to the last: with 7 files pageStart becomes 7 -
			// 1 = 6; with 6 files it becomes 6, equal to the length, so it steps back to 3.
			if(pageStart < 0){
				pageStart = files.length - (files.length % pageSize);
				if(pageStart == files.length)
					pageStart -= pageSize;
			}
			synchronized(store){
				store.open();
				refreshItems();
				store.close();
			}
			pager.selectItem(prevPage);
			return;
		}else if(selected == nextPage){
			pageStart += pageSize;
			if(pageStart >= files.length)
				pageStart = 0;
			synchronized(store){
				store.open();
				refreshItems();
				store.close();
			}
			pager.selectItem(nextPage);
			return;
		}else if(selected == deleteCommand){
			Action selectedRow = (Action)list.getActiveLeaf();
			String selId = (String)selectedRow.getData();
			synchronized(store){
				XmlElement[] fileAttrs = albumXml.getChildren(null, "file");
				for(int y = 0; y < fileAttrs.length; y++){
					XmlElement current = fileAttrs[y];
					XmlElement fileId = current.getChild(null, "id");
					// The id text is also the record key, so the match removes both the index
					// entry and its record.
					if(fileId.getText().compareTo(selId) == 0){
						albumXml.removeChild(current);
						store.open();
						store.delete(selId.getBytes());
						persist();
						store.close();
						break;
					}
				}
				loadFiles();
			}
			int pos = list.getItems().indexOf(selectedRow);
			// The row goes first, then whatever now sits at its position, which is the separator
			// added right after it.
			list.removeItem(selectedRow);
			list.removeItemAt(pos);
			// Steps back a page when the deleted item was alone on the last one: 4 files at
			// pageStart 3 leave 3 files, so pageStart becomes 0.
			if((pageStart >= files.length) && (pageStart > 0))
				pageStart -= pageSize;
			synchronized(store){
				store.open();
				refreshItems();
				store.close();
			}
			return;
		}else if((selected == playCommand) || (selected == sendCommand) || (selected instanceof Action)){
			Action selectedRow = (Action)list.getActiveLeaf();
			String selId=(String)selectedRow.getData();
			synchronized(store){
				store.open();
				XmlElement[] files = albumXml.getChildren(null, "file");
				for(int x = 0; x < files.length; x++){
					XmlElement current = files[x];
					String fileId = current.getChild(null, "id").getText();
					if(fileId.equals(selId)){
						XmlElement nameElement = current.getChild(null, "name");
						XmlElement descElement = current.getChild(null, "desc");
						XmlElement typeElement = current.getChild(null, "type");
						String name = nameElement.getText();
						String desc = descElement.getText();
						byte[] data = store.read(fileId.getBytes());
						int mediaType = Integer.parseInt(typeElement.getText());
						MediaItemForm media;
						// When media can be sent, the extended form gets the source client, a
						// 90-pixel preview of its source when one can be made, and its action bar.
						if(AppModel.canSendMedia()){
							ExtendedMediaItem extended = new ExtendedMediaItem(data, name, null, desc, mediaType, source);
							media = extended;
							// replace the preview by a thumbnail of its source, where that is a picture
							Image thumbnail = FontUtil.createPreview(extended.previewSource, 90);
							if(thumbnail != null)
								media.imageItem.setIcon(thumbnail);
							media.itemList.addItem(extended.actionBar);
						}else{
							media=new MediaItemForm(data, name, desc);
						}
						DisplayManager.getInstance().show(media);
						break;
					}
				}
				store.close();
			}
			return;
		}
	}

	/**
	 * Creates the single screen on first use; it lasts until the back command clears it.
	 */
	public static MediaAlbumScreen getInstance(){
		if(instance == null)
			instance = new MediaAlbumScreen();
		return instance;
	}

	public static MediaAlbumScreen openFor(String client){
		MediaAlbumScreen album = getInstance();
		album.source = client;
		return album;
	}

	private MediaAlbumScreen(){
		backCommand = new TextItem(resources.getString(1));
		setOverlay(new Container(""));
		Container overlay = getOverlay();
		// Capture and record commands appear only when the device reports camera or audio support.
		if(AppModel.getInstance().cameraSupported)
			overlay.add(capturePhotoCommand);
		if(AppModel.getInstance().audioSupported)
			overlay.add(recordAudioCommand);
		overlay.add(backCommand);
		setTitle(resources.getString(724));
		buildUi();
	}

	private void buildUi(){
		resetScroll();
		// A rebuild replaces the list shown.
		if(list != null)
			removeItem(list);
		// Each row takes titleBar as its command set, so play, send (when sending is possible) and
		// delete act on the selected row.
		list = new Menu(true, false);
		list.setPreferredHeight(-1);
		list.setSelectable(true);
		list.enableWrapAround();
		appendItem(list);
		titleBar.clear();
		titleBar.add(playCommand);
		if(AppModel.canSendMedia())
			titleBar.add(sendCommand);
		titleBar.add(deleteCommand);
		pager = new Action(3);
		prevPage.setLayoutFlags(1);
		nextPage.setLayoutFlags(1);
		pager.setBorder(false);
		// Previous and next sit at slots 0 and 2 with width 50, around a spacer of width 20 at
		// slot 1.
		pager.addItem(prevPage, 0, 50, 1);
		pager.addItem(spacer, 1, 20, 0);
		pager.addItem(nextPage, 2, 50, 1);
		synchronized(store){
			store.open();
			loadFiles();
			refreshItems();
			store.close();
		}
	}

	private static void loadFiles(){
		files = albumXml.getChildren(null, "file");
	}

	/**
	 * Needs the store open, since it reads the record behind each row of the page.
	 */
	private void refreshItems(){
		for(Enumeration children=rows.elements(); children.hasMoreElements(); ){
			Component row = (Component)children.nextElement();
			list.removeItem(row);
		}
		rows.removeAllElements();
		list.removeItem(pager);
		// Shows at most pageSize files from pageStart, stopping at the end; an entry whose record
		// is missing gets no row.
		for(int x = pageStart; x < Math.min(files.length, pageStart + pageSize); x++){
			Action line;
			XmlElement current = files[x];
			String id = current.getChild(null, "id").getText();
			line = new Action(2);
			line.setCommands(titleBar);
			line.setSelectable(true);
			int mediaType = Integer.parseInt(current.getChild(null, "type").getText());
			String name = current.getChild(null, "name").getText();
			int width = -1;
			int height = -1;
			byte[] record;
			if((record = store.read(id.getBytes())) != null){
				Image img;
				if(mediaType == 0){
					img = Image.createImage(record, 0, record.length);
					// Dimensions are taken before the picture is scaled to half the screen width.
					width = img.getWidth();
					height = img.getHeight();
					img = FontUtil.scaleImage(img,DisplayManager.getInstance().getWidth() / 2, -1, false);
				}else
					img = DisplayManager.loadImage("/icons/mic.png");
				line.addItem(new TextItem(img), 0, DisplayManager.getInstance().getWidth() / 2, 0);
				// Size is in thousands of bytes: a 45678-byte picture of 640 by 480 reads name
				// 45Kb 640x480.
				String title = name + " " + (record.length / 1000) + "Kb";
				if(mediaType == 0)
					title += (" " + width + "x" + height);
				TextItem desc = new TextItem(title);
				desc.setLayoutFlags(1);
				line.addItem(desc, 1, 100, 1);
				desc.setWrapWidth(true, (DisplayManager.getInstance().getWidth() - img.getWidth()) - 20);
				line.setData(id);
				rows.addElement(line);
				list.addItem(line);
				ProgressBar sep = new ProgressBar(2);
				sep.setFillColor(0x777777);
				list.addItem(sep);
				rows.addElement(sep);
			}
		}
		// An empty album shows a placeholder, wrapped to the focused item's width less 10 when
		// there is one.
		if(files.length == 0){
			TextItem none = new TextItem(resources.getString(753));
			Component selectedItem = DisplayManager.getInstance().getFocusedItem();
			int centering = 0;
			if(selectedItem != null){
				centering = selectedItem.getWidth();
				none.setWrapWidth(true, centering - 10);
			}
			list.addItem(none);
			rows.addElement(none);
		}
		// The pager appears only when there is more than one page.
		if(files.length > pageSize){
			list.addItem(pager);
			pager.setSelected(true);
			pager.setSelected(false);
			nextPage.setSelected(false);
			prevPage.setSelected(false);
			pager.addItem(prevPage, 0, 50, 1);
			pager.selectItem(prevPage);
			pager.addItem(nextPage, 2, 50, 1);
			pager.selectItem(nextPage);
		}
		list.setSelectedIndex(-1);
		list.resetScroll();
		relayout();
	}

	/**
	 * Stores the bytes under the store name plus the counter, so counter 5 gives album5 and leaves
	 * 6, then adds the file entry and bumps or creates the per-type count.
	 */
	public static void saveRecording(byte[] recording, String name, String desc, int type){
		synchronized(store){
			XmlElement countEntry = albumXml.getChild(null, "id");
			int count = Integer.parseInt(countEntry.getText());
			store.open();
			String id = albumStoreName + count;
			store.write(id.getBytes(), recording);
			countEntry.clearText();
			countEntry.addText(((count + 1) + ""));
			XmlElement fileEntry = albumXml.createChild(null, "file");
			fileEntry.createTextChild(null, "id", id);
			fileEntry.createTextChild(null, "name", name);
			fileEntry.createTextChild(null, "desc", desc);
			fileEntry.createTextChild(null, "type", (type + ""));
			String countTag = (type == 0 ? "img" : "snd");
			XmlElement typeCountEntry = albumXml.getChild(null, countTag);
			if(typeCountEntry != null){
				count = Integer.parseInt(typeCountEntry.getText());
				typeCountEntry.clearText();
				typeCountEntry.addText(((count + 1) + ""));
			}else
				albumXml.createChild(null, countTag).addText("1");
			persist();
			store.close();
			loadFiles();
		}
		// A screen on the display stack is rebuilt with redraw suppressed so the new item shows.
		if((instance != null) && (DisplayManager.getInstance().getScreens().contains(instance))){
			instance.setSuppressRedraw(true);
			instance.buildUi();
			instance.setSuppressRedraw(false);
		}
	}

	/**
	 * Writes the whole index under the store name; callers hold the lock and have the store open.
	 */
	private static void persist(){
		byte[] data = Serializer.serialize(albumXml);
		store.write(albumStoreName.getBytes(), data);
	}
}
