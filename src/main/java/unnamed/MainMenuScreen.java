/*
 * Runs the main menu: a carousel of twelve content categories plus an options menu, turning key,
 * pointer and menu events into POST requests through a downloader and the parsed replies into the
 * next screen. Input callbacks only store text in pendingExtra or pendingSearch, and handleKey
 * picks it up on its next call and starts the request. onApiResponse parses a reply and, while
 * CommandQueue holds entries, hands the result index to processQueue, which shows a dialog for the
 * queue head. The label cases in handleEvent then drop or act on that head, using queueBusy and
 * pendingResult to resume. Label events 4 and 11 outside queue handling set thanksShown, and
 * handleKey ends the app once the splash delay has passed.
 */
package unnamed;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.IBOX;
import com.talsavel.ibox.ScreenNavigator;
import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.Localization;

public final class MainMenuScreen extends BaseScreen implements MenuListener {

	/**
	 * Carousel of category cells; its selected cell decides whether the search entry is listed,
	 * the search category and the item a Main reply is parsed into.
	 */
	private PagedLayout menu;

	/**
	 * Once set, handleKey exits the app after more than SplashScreen.splashDelay ms past
	 * thanksTime, and paintAll calls paintBasic with false.
	 */
	private boolean thanksShown = false;
	private long thanksTime;
	
	/**
	 * True while a dialog for the head of CommandQueue is open; the label cases in handleEvent
	 * read it to decide whether their answer belongs to that entry.
	 */
	private boolean queueBusy = false;
	/**
	 * Text from the input callbacks waiting for handleKey; the empty string means nothing is
	 * pending, so submitting empty text sends no request.
	 */
	private String pendingExtra = "";
	private String pendingSearch = "";
	/**
	 * A single options entry that updateSearchItem takes out and puts back, so it is listed only
	 * while a searchable category is selected.
	 */
	private BaseItem searchEntry = new BaseItem(new IndexedItem(244,"T\u00ecm ki\u1ebfm"));
	/**
	 * Last carousel index seen by onKeyPressed; the constructor's call to updateSearchItem already
	 * replaces the -1 with the starting cell.
	 */
	private int selectedIndex = -1;
	/**
	 * Screen index saved by processQueue so the queue answers can still open the parsed screen;
	 * the start value -1 means no screen is shown when the queue empties.
	 */
	private int pendingResult = -1;
	
	public MainMenuScreen(int w, int h) {
		super(w,h);
		new Label(4,"\u0110\u1ed3ng \u00fd");
		
		// The two negative indexes are sent by handleEvent as request ids, so the request URL ends
		// in the signed number.
		getMenuBar().show(new BaseItem(new IndexedItem(-245,"Th\u00f4ng tin t\u00e0i kho\u1ea3n")),true);
		getMenuBar().show(new BaseItem(new IndexedItem(-246,"\u0110\u0103ng k\u00fd thu\u00ea bao")),true);
		
		// Each entry carries an index that handleEvent switches on; the label text plays no part
		// in dispatch.
		getMenuBar().show(new BaseItem(new IndexedItem(240,"G\u1eedi cho b\u1ea1n b\u00e8")),true);
		getMenuBar().show(new BaseItem(new IndexedItem(241,"H\u01b0\u1edbng d\u1eabn")),true);
		getMenuBar().show(new BaseItem(new IndexedItem(243,"C\u1eadp nh\u1eadt phi\u00ean b\u1ea3n")),true);
		getMenuBar().show(new BaseItem(new IndexedItem(242,"Gi\u1edbi thi\u1ec7u")),true);
		
		getMenuBar().setRightKey(exitCommand);
		
		try {
			// Everything that loads images sits in this try; an exception is printed and not
			// rethrown, so the constructor returns either way.
			menu = new PagedLayout(this);
			
			StyleSheet styles = new StyleSheet();
			
			styles.setNormalFont(((AppResources) Engine.getInstance().getFontSet()).getFont());
			styles.setHighlightFont(((AppResources) Engine.getInstance().getFontSet()).getFont());			
			
			styles.setMargin(2,2,0,0);
			styles.setAccentColor(0x209021);

			// The first argument is the id that sendRequest appends to the URL and that handleKey
			// parses with Integer.parseInt as the search category, so it must stay a decimal
			// string.
			MenuItem lotteryItem = new MenuItem("1","X\u1ed5 s\u1ed1",ResponseParser.getInstance().getItems());
			MenuItem weatherItem = new MenuItem("3","Th\u1eddi ti\u1ebft",ResponseParser.getInstance().getItems());
			MenuItem footballItem = new MenuItem("5","B\u00f3ng \u0111\u00e1",ResponseParser.getInstance().getItems());
			MenuItem newsItem = new MenuItem("6","Tin t\u1ee9c",ResponseParser.getInstance().getItems());
			MenuItem musicItem = new MenuItem("7","\u00c2m nh\u1ea1c",ResponseParser.getInstance().getItems());
			MenuItem gameItem = new MenuItem("8","Game",ResponseParser.getInstance().getItems());
			MenuItem storyItem = new MenuItem("9","Truy\u1ec7n",ResponseParser.getInstance().getItems());
			MenuItem viettelItem = new MenuItem("10","Viettel",ResponseParser.getInstance().getItems());
			MenuItem utilitiesItem = new MenuItem("11","Ti\u1ec7n \u00edch",ResponseParser.getInstance().getItems());
			MenuItem iwebItem = new MenuItem("12","I-web",ResponseParser.getInstance().getItems());
			MenuItem mobileTvItem = new MenuItem("13","Mobile TV",ResponseParser.getInstance().getItems());
			MenuItem videoItem = new MenuItem("14","Video",ResponseParser.getInstance().getItems());
			
			// these categories offer the search entry in the options menu
			footballItem.setSearchable(true);			
			newsItem.setSearchable(true);
			musicItem.setSearchable(true);
			gameItem.setSearchable(true);
			storyItem.setSearchable(true);
			
			ImageResource background = new ImageResource("/icon/mainmenu.png");
			ImageResource cursorImage = new ImageResource("/icon/hlight.png");
			// The cursor image is set through the class, not on any one cell.
			CarouselItem.setCursorImage(cursorImage);

			// Every cell shares the same background and gets its own number, 0 to 11 in the order
			// the cells are added.
			menu.addItem(new CarouselItem(lotteryItem,background,0));
			menu.addItem(new CarouselItem(weatherItem,background,1));
			menu.addItem(new CarouselItem(footballItem,background,2));			
			
			menu.addItem(new CarouselItem(newsItem,background,3));
			menu.addItem(new CarouselItem(musicItem,background,4));			
			menu.addItem(new CarouselItem(gameItem,background,5));						
			menu.addItem(new CarouselItem(storyItem,background,6));						
			menu.addItem(new CarouselItem(viettelItem,background,7));						
			
			menu.addItem(new CarouselItem(utilitiesItem,background,8));						
			menu.addItem(new CarouselItem(iwebItem,background,9));						
			menu.addItem(new CarouselItem(mobileTvItem,background,10));						
			menu.addItem(new CarouselItem(videoItem,background,11));						
			
			
			// The menu starts one row down and stops rowSpacing above the bottom: with height 320,
			// rowHeight 24 and rowSpacing 4 it gets y 24 and height 292, ending at 316.
			menu.setBounds(0,Dimens.rowHeight,Engine.getInstance().getWidth(),Engine.getInstance().getHeight() - Dimens.rowHeight-Dimens.rowSpacing);
			
			menu.getStyle().setPadding(7,0,0,0);
			// The cells are square and use the strip height, the side of one frame, for both sides.
			menu.setItemSize(background.getHeight(),background.getHeight());
			
			// Starting on index 5 selects the game cell, which is searchable, so updateSearchItem
			// lists the search entry from the start.
			menu.selectIndex(5);
			
			this.updateSearchItem(menu.getSelectedIndex());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
			
	public void onKeyPressed(int keyCode) {
		// A key goes to one owner only: the visible downloader first, then an open dialog, then
		// the carousel.
		if (downloader != null && downloader.isVisible()) {
			downloader.handleCode(keyCode);
			// This key also closes the download view: dropping the reference hides it from
			// paintAll and re-enables the menu bar it disabled.
			if(keyCode == -64) {
				downloader = null;
				getMenuBar().setEnabled(true);
			}
		} else if (dialogShown && dialog != null) {
			// Inside a dialog this key is not passed to the dialog; it is re-sent to the engine as
			// key -32.
			if (keyCode == -16) {
				Engine.getInstance().sendKey(-32);				
			} else {
				dialog.handleKey(keyCode);
			}
		} else {
			menu.handleKey(keyCode);
			// Only a change of carousel cell rebuilds the options menu, so repeated keys on one
			// cell leave it alone.
			if (selectedIndex != menu.getSelectedIndex()) {
				selectedIndex = menu.getSelectedIndex();

				this.updateSearchItem(selectedIndex);
			}
		}
	}
	

	private void updateSearchItem(int index) {
		// The entry follows the menu's current selection; the index argument is only stored in
		// selectedIndex.
		MenuItem item = (MenuItem)menu.selected.getDataObject();

		ItemList list = getMenuBar().getLeftMenu();

		// move the selection off the search entry before taking it out
		if (searchEntry.getPrevious() != null) {
			list.setSelected((BaseItem)searchEntry.getPrevious());
		} else {
			list.setSelected((BaseItem)searchEntry.getNext());
		}
		// Taking the entry out every time and adding it back only for searchable cells keeps a
		// single copy whichever cells the user moves between.
		list.items.remove(searchEntry);

		list.layoutItems();

		if (item.isSearchable()) {
			((IndexedItem)searchEntry.getDataObject()).setLabel("T\u00ecm ki\u1ebfm " + item.getName());
			getMenuBar().getLeftMenu().addItem(searchEntry);
		}

		selectedIndex = index;	
	}
	
	public void handleKey(int elapsedMs) {
		super.handleKey(elapsedMs);
		
		// The request starts here, on the call after onInputSubmitted has put the canvas back on
		// the display.
		if (!"".equals(pendingExtra)) {
			String extra = pendingExtra;			
			
			if (downloader == null) {
				downloader = Downloader.getInstance(this);
			}
			
			getMenuBar().setEnabled(false);
			dialogShown = false;
			
			downloader.firePercentChanged(1);
			downloader.currentSegment=1;
			
			// Client fields as for the version check, plus exparam holding the typed text; copy_id
			// is sent only when a setting value is stored.
			Hashtable params = new Hashtable();
			
			params.put("version",((IBOX)Engine.getInstance().getMidlet()).getVersion());
			params.put("build_id",((IBOX)Engine.getInstance().getMidlet()).getBuildId());			
			params.put("platform",System.getProperty("microedition.platform"));
			
			if (!"".equals(SettingsStore.getInstance().getSettingValue())) {
				params.put("copy_id",SettingsStore.getInstance().getSettingValue());
			}
			params.put("exparam",extra);
			
			downloader.download("Main",ServerUrls.tellFriendUrl,"POST",true,true,params);

			// Cleared after the request starts so the next call does not send it again.
			pendingExtra = "";
		}
		
		if (!"".equals(pendingSearch)) {
			// currentItem points to searchItem so that the Search reply in onApiResponse is parsed
			// into it rather than into the selected cell.
			searchItem.setParent(ResponseParser.getInstance().getItems());
			currentItem = searchItem;
			
			lastQuery = pendingSearch;
			
			// The category is the selected cell's id: the cell with id "5" searches category 5,
			// starting from page 0.
			searchCategory = Integer.parseInt(((MenuItem)menu.selected.getDataObject()).getId());
			
			requestSearch(searchCategory,lastQuery,0);
			
			pendingSearch = "";
		}
		
		if (thanksShown) {

			// Until the delay has passed, each call only re-checks the clock while the thanks
			// dialog stays up.
			if (System.currentTimeMillis() - thanksTime > SplashScreen.splashDelay) {

				((IBOX)Engine.getInstance().getMidlet()).exitApp();
			}
		}
		
	}
	
	public void paintAll(GraphicsContext g) {
		
		// Layers are drawn back to front: base, carousel, dialog, then the download view on top.
		if (!thanksShown) {
			paintBasic(g,true);
		} else {			
			paintBasic(g,false);
		}		
		
		menu.paintItems(g);
					
		if (dialogShown && dialog != null) {
			dialog.paint(g);
		}
		
		if (downloader != null && downloader.isVisible()) {
			downloader.paint(g);				
		}
		
	}
	
	public void handleEvent(Event event) {
		
		if (event.getSource() instanceof CarouselItem) {
			try {
				// Pressing a cell requests that category by its id and type; the reply is parsed
				// under the name Main.
				currentItem = (MenuItem)((CarouselItem)event.getSource()).getDataObject();

				sendRequest(currentItem.getId(),currentItem.getType(),"Main");
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
		} else if (event.getSource() instanceof BaseItem) {
			
			Object data = ((BaseItem)event.getSource()).getDataObject();
			
			if (data instanceof IndexedItem) {
			
				switch(((IndexedItem)data).getIndex()) {
					case 240: { //Gui cho ban be
						// Input id -1 comes back in onInputSubmitted, where the text becomes
						// pendingExtra.
						requestPhoneInput(-1,this);
						break;
					}
					case 241: { //Huong dan
						ContentScreen cs = new ContentScreen(getWidth(),getHeight());
						cs.showText("H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng",Localization.get("HELP"));
						cs.setTextAlign(17);
						cs.getContentView().setFocusable(false);
						
						ScreenNavigator.getInstance().pushScreen(cs,1);
						break;
					}
					case 242: { //Gioi thieu
						ContentScreen cs = new ContentScreen(getWidth(),getHeight());
						cs.showAbout();
						cs.setTextAlign(17);
						cs.getContentView().setFocusable(false);
	
						ScreenNavigator.getInstance().pushScreen(cs,1);
						break;
					}
					case 243: { //Cap nhat phien ban
						// Reuses a live downloader; the reply reaches onApiResponse under Main,
						// and the menu bar stays disabled until then.
						if (downloader == null) {
							downloader = Downloader.getInstance(this);
						}
						
						getMenuBar().setEnabled(false);
						dialogShown = false;
						
						downloader.firePercentChanged(1);
						downloader.currentSegment=1;
						
						Hashtable params = new Hashtable();
						
						params.put("version",((IBOX)Engine.getInstance().getMidlet()).getVersion());
						params.put("build_id",((IBOX)Engine.getInstance().getMidlet()).getBuildId());			
						params.put("platform",System.getProperty("microedition.platform"));
						
						if (!"".equals(SettingsStore.getInstance().getSettingValue())) {
							params.put("copy_id",SettingsStore.getInstance().getSettingValue());
						}						
						
						downloader.download("Main",ServerUrls.checkVersionUrl,"POST",true,true,params);
						
						break;
					}
					case 244: { //Tim kiem
						// Input id 1 is matched in onInputSubmitted, which stores the text in
						// pendingSearch.
						showInputBox(1,this,0,50,"Nhap tu can search");
						break;
					}
					case -245: { //Thong tin tai khoan
						// The negative index itself becomes the request id, so the URL ends in
						// -245, with type 0.
						sendRequest(""+((IndexedItem)data).getIndex(),0,"Main");
						break;
					}
					case -246: { //Dang ky thue bao
						sendRequest(""+((IndexedItem)data).getIndex(),0,"Main");
						break;
					}
				}
			}
		} else if (event.getSource() instanceof Label) {
			int eventId = ((Label)event.getSource()).getId();
			
			switch(eventId) {
				case 0: {
					// Forwards key -16 to the carousel as if it had been pressed there.
					menu.handleKey(-16);
					break;
				}
				case 1: {
					showDialog(Localization.get("EXIT_MESS"),yesCommand,noCommand);
					break;
				}
				case 5: {
					requestPhoneInput(-1,this);
					break;
				}
				case 2:
				case 12:
				case 13: {
					// Declining a queued entry drops it and shows the next; once the queue is
					// empty, the screen parsed before the queue started opens if pendingResult is
					// at least 0.
					if (queueBusy) { //coming from queue -> returning
						queueBusy = false;
						
						// The size is checked before the removal and again afterwards, so an empty
						// queue falls through to closing the dialog.
						if (CommandQueue.getQueue().size() > 0) {
							CommandQueue.getQueue().removeElementAt(0);
						}
						
						if (CommandQueue.getQueue().size() > 0) {
							processQueue(pendingResult);
						} else {

							dialogShown = false;
							dialog = null;
							
							getMenuBar().setLeftKey(null);
							getMenuBar().setRightKey(exitCommand);
							
							if (pendingResult >= 0) {
								ScreenNavigator.getInstance().showScreen(pendingResult,currentItem.getData());
							}
						}
						
					} else {
						// With no queue entry open, the label only closes the dialog and restores
						// the default soft keys.
						dialogShown = false;
						dialog = null;
						
						getMenuBar().setLeftKey(null);
						getMenuBar().setRightKey(exitCommand);
					}
					break;
				}
				case 4:
				case 11: {
					if (queueBusy) { //confirmed a queued command
						queueBusy = false;
						
						// Acts on the same head entry whose dialog processQueue showed.
						CommandQueue queueItem = (CommandQueue)CommandQueue.getQueue().elementAt(0);
						
						// Type 1 opens the entry's value through the platform and then exits the
						// app.
						if (queueItem.getType() == 1) {
							CommandQueue.getQueue().removeElementAt(0);
							BaseScreen.openPlatformUrl(queueItem.getValue());
							((IBOX)Engine.getInstance().getMidlet()).exitApp();
							break;
						}
						
						// Type 4 downloads from the URL held in the entry through enqueueDownload,
						// under the name UpdatePhone.
						if (queueItem.getType() == 4) {
							CommandQueue.getQueue().removeElementAt(0);
							String updateUrl = queueItem.getValue();
							
							if (downloader == null) {
								downloader = Downloader.getInstance(this);
							}
							
							getMenuBar().setEnabled(false);
							dialogShown = false;
							
							downloader.firePercentChanged(1);
							downloader.currentSegment=1;
							
							Hashtable params = new Hashtable();
							
							params.put("version",((IBOX)Engine.getInstance().getMidlet()).getVersion());
							params.put("build_id",((IBOX)Engine.getInstance().getMidlet()).getBuildId());			
							params.put("platform",System.getProperty("microedition.platform"));
							
							if (!"".equals(SettingsStore.getInstance().getSettingValue())) {
								params.put("copy_id",SettingsStore.getInstance().getSettingValue());
							}						
							
							downloader.enqueueDownload("UpdatePhone",updateUrl,"POST",true,true,params,true,false);
						}
						break;
					}
					
					thanksShown = true;
					thanksTime = System.currentTimeMillis();
					
					// Usage is shown in whole kilobytes by integer division: 2048 bytes shows 2,
					// while 500 bytes gives 0 and is raised to 1; 0 bytes stays 0.
					int total = (int)(HttpTask.totalBytes / 1024);
					
					if (total == 0 && HttpTask.totalBytes > 0) {
						total = 1;
					}
					
					
					showDialog("C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 s\u1eed d\u1ee5ng iBox" +
					
					"\n\n\u0110\u00e3 s\u1eed d\u1ee5ng: " + total +"kb",blankCommand,blankCommand);
					
					// The menu bar stays off, so nothing else can start while the app waits to
					// exit.
					getMenuBar().setEnabled(false);
					
					break;
				}
			}
		}
	}
	
	public void onCancel() {
		getMenuBar().setRightKey(exitCommand);
	}
	
	public void onInputSubmitted(int inputId, String text) {
		// The canvas is made current again before the text is stored; the request itself waits for
		// handleKey.
		Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(Engine.getInstance().getCanvas());
		switch (inputId) {
			case 1: { //menu search
				pendingSearch = text;
				break;
			}
			case -1: { //gui cho ban be
				pendingExtra = text;
				break;
			}
		}
	}
	
	public void onApiResponse(String apiName,int status, byte[] result) {		

		switch (status) {
			// Status 4 shows a network error and only status 7 parses; any other status just
			// reaches the reset below.
			case 4:
				showDialog(Localization.get("NET_ERROR"), blankCommand, backSoftKey);
				break;
			case 7:
							
				try {
					if ("Main".equals(apiName) || "UpdatePhone".equals(apiName) || "Search".equals(apiName)) {
						
						// Starts as pendingResult; an UpdatePhone reply keeps it, since its parse
						// result is not used, so the screen saved before the queue still opens.
						int index = pendingResult;
						
						if ("UpdatePhone".equals(apiName)) {

							ResponseParser.getInstance().parseResponse(null,result);
						} else {
								if (!"Search".equals(apiName)) {

									// A Main reply is parsed into the selected carousel cell
									// whichever request sent it; a Search reply keeps the
									// searchItem set by handleKey.
									currentItem = (MenuItem)menu.selected.getDataObject();
								}

							index = ResponseParser.getInstance().parseResponse(currentItem,result);
						}
						
						// Queued commands are shown before the parsed screen opens, and
						// processQueue saves the index for later.
						if (CommandQueue.getQueue().size() > 0) {//queue next command
							
							processQueue(index);
							
						} else {
							ScreenNavigator.getInstance().showScreen(index,currentItem.getData());
						}
					}
				} catch (Exception ex) {
					// Any exception while parsing or opening the screen shows an error dialog
					// instead.
					showDialog(Localization.get("ERROR"), blankCommand, backSoftKey);					
				}
				break;
		}		
		
		// Whatever the status, the download view is dropped and the menu bar turned back on.
		downloader = null;
		getMenuBar().setEnabled(true);
	}
	
	private void processQueue(int index) {
		// Saves the parsed screen so that the label cases in handleEvent can still open it after
		// the last queue entry is answered.
		pendingResult = index;
		
		CommandQueue queueItem = (CommandQueue)CommandQueue.getQueue().elementAt(0);					
		
		queueBusy = true;
								
		switch (queueItem.getType()) {
			case 1: {
				if(queueItem.getValue().startsWith("http://") == true)
				{
					if("".equals(queueItem.getMessage())) {
						showDialog("\u0110\u00e3 c\u00f3 phi\u00ean b\u1ea3n c\u1eadp nh\u1eadt. B\u1ea1n c\u00f3 mu\u1ed1n c\u1eadp nh\u1eadt phi\u00ean b\u1ea3n m\u1edbi kh\u00f4ng?",yesCommand,noCommand);
					} else {
						showDialog(queueItem.getMessage(),yesCommand,noCommand);						
					}
				} else {
					showDialog(queueItem.getValue(),blankCommand,continueCommand);
				}
				break;
			}
			case 2: {
				showDialog(queueItem.getValue(),blankCommand,continueCommand);
				break;
			}
			case 3: {
				// Type 3 needs no answer: the head is removed and the request starts at once.
				if (CommandQueue.getQueue().size() > 0) {
					CommandQueue.getQueue().removeElementAt(0);
				}
				// no dialog waits on this entry, so no label may take the queue's head for it
				queueBusy = false;
				
				if (downloader == null) {
					downloader = Downloader.getInstance(this);
				}
				
				getMenuBar().setEnabled(false);
				dialogShown = false;
				
				downloader.firePercentChanged(1);
				downloader.currentSegment=1;
				
				Hashtable params = new Hashtable();
				
				params.put("version",((IBOX)Engine.getInstance().getMidlet()).getVersion());
				params.put("build_id",((IBOX)Engine.getInstance().getMidlet()).getBuildId());			
				params.put("platform",System.getProperty("microedition.platform"));
				
				if (!"".equals(SettingsStore.getInstance().getSettingValue())) {
					params.put("copy_id",SettingsStore.getInstance().getSettingValue());
				}						
				
				// The reply is parsed under the name UpdatePhone.
				downloader.enqueueDownload("UpdatePhone",ServerUrls.updatePhoneUrl,"POST",true,true,params,true,true);
				break;
			}
			case 4: {
				showDialog(queueItem.getMessage(),yesCommand,noCommand);
				break;
			}
		}
	}
	
    public boolean onPointerPressed(int x, int y) {
    	// The base screen gets each pointer event first; the carousel sees it only when the base
    	// returns false.
    	if (super.onPointerPressed(x,y)) {
    		return true;
    	}    	
    	
		return menu.onPointerDown(x,y);
    }

    public boolean onPointerReleased(int x, int y) {
    	if (super.onPointerReleased(x,y)) {
    		return true;
    	}    	
    	
		return menu.onPointerUp(x,y);
    }
    
    public boolean onPointerDragged(int x,int y) {
    	if (super.onPointerDragged(x,y)) {
    		return true;
    	}    	
    	
		// Every drag event is passed on as onDragStart.
		return menu.onDragStart(x,y);
    }    
    
	/**
	 * A new downloader is taken on every call. The first request (firstRequest) adds check_msg=1.
	 * Requests carry getid=new until a setting value is stored, and copy_id after that.
	 */
	private void sendRequest(String id,int type,String operation) {
		// The menu bar is disabled here, and onApiResponse turns it back on after the reply.
		downloader = Downloader.getInstance(this);
		
		getMenuBar().setEnabled(false);
		dialogShown = false;
			
		downloader.firePercentChanged(1);
		downloader.currentSegment=1;
			
		Hashtable params = new Hashtable();
		params.put("id",id);
		params.put("type",""+type);
		params.put("version",((IBOX)Engine.getInstance().getMidlet()).getVersion());
		params.put("build_id",((IBOX)Engine.getInstance().getMidlet()).getBuildId());
		params.put("platform",System.getProperty("microedition.platform"));
		// Every request asks for page 0 with pageSize results per page.
		params.put("page","0");
		params.put("rpp",""+pageSize);

		if (firstRequest) {
			params.put("check_msg","1");
			firstRequest = false;
			
			SettingsStore.getInstance();
		}	

		if ("".equals(SettingsStore.getInstance().getSettingValue())) {
			params.put("getid","new");
		} else {
			params.put("copy_id",SettingsStore.getInstance().getSettingValue());
		}
		
		// The category or account id is both appended to the base URL and sent as the id field.
		downloader.download(operation,ServerUrls.dataBaseUrl + id,"POST",true,true,params);
	}
	
	public void reset() {
		
		getMenuBar().setRightKey(exitCommand);
		
		try {
			// The shared background image is loaded once and kept across resets; an IOException is
			// printed and leaves it unset.
			if (((AppResources)Engine.getInstance().getFontSet()).bgrImage == null) {
				((AppResources)Engine.getInstance().getFontSet()).bgrImage = new ImageResource("/bgr.png");
			}
		} catch (IOException ex) {
			ex.printStackTrace();			
		}    		
	}
		
	public void release() {
		super.release();
	}
	
}
