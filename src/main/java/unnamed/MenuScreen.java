/*
 * Shows one level of a menu tree as a list of rows, fetches row icons one at a time in the
 * background, and loads content or moves to another screen when a row is chosen. loadMenu rebuilds
 * the list from a NodeList. Under the root item with id "3" it keeps only rows whose names are in
 * the list saved in ListStore slot 1, and shows every row again when none match. requestNextIcon
 * queues one icon download, and onApiResponse restarts the idle counter that handleKey advances,
 * so each icon is asked for at least 1000 ms after the previous one arrives. Code-7 responses to
 * content requests are parsed and either reload this screen for paging or open the next screen,
 * with pageIndex, pagingRequested, selectedItem and downloader tying each request to its response.
 */
package unnamed;

import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.IBOX;
import com.talsavel.ibox.ScreenNavigator;
import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.felix.framework.core.Engine;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.Localization;

public class MenuScreen extends BaseScreen {
    /**
     * The list being shown; its cursor is the MenuItem that owns it and supplies the header text.
     */
    private NodeList currentMenu;
    /**
     * Zero-based page shown, copied from the menu on each load; the page keys change it only while
     * a request is built.
     */
    private int pageIndex = 0;
    private int pageCount = 1;
    /**
     * Set by the page keys before requestContent, so a cached list is fetched again and the next
     * code-7 response reloads this screen instead of opening a new one.
     */
    private boolean pagingRequested = false;
    protected ItemList itemView;
    /**
     * Cleared once no icon row is left to fetch or a row is chosen; reset() and a paging reload
     * set it again.
     */
    private boolean iconsPending = true;
    /**
     * While countingIdle is set, handleKey adds to idleMs. Reaching 1000 triggers the next icon
     * request.
     */
    private boolean countingIdle = true;
    private int idleMs = 0;
    /**
     * Row last chosen in handleEvent; responses whose id equals its id are parsed against it, and
     * onInputSubmitted sends its id and type.
     */
    private MenuItem selectedItem;

    public MenuScreen(int width, int height) {
        super(width, height);

        // loadMenu later swaps the left key for blankCommand when the menu has no rows.
        this.getMenuBar().setLeftKey(chooseCommand);
        this.getMenuBar().setRightKey(backSoftKey);
    }

    /**
     * Restarts scrolling of the highlighted row, turns icon fetching and idle counting back on,
     * and drops the downloader so the next request obtains one again.
     */
    public void reset() {
        if (itemView != null) {
            if (itemView.selected != null)
                itemView.selected.startScroll();
        }
        iconsPending = true;
        countingIdle = true;
        downloader = null;
    }

    public void loadMenu(NodeList aMenu) {
        this.currentMenu = aMenu;
        // The cursor of a NodeList is the MenuItem it belongs to, so this is the item whose
        // children are listed.
        this.currentItem = (MenuItem) this.currentMenu.getCursor();
        if (currentItem != null) {
            // Fails on a non-numeric id
            Integer.parseInt(currentItem.getId());
        }

        // The list is built once and reused; it sits under a header row of Dimens.rowHeight and
        // fills the rest of the screen less Dimens.rowSpacing.
        if (this.itemView == null) {
            this.itemView = new ItemList(this);
            itemView.setBounds(0, Dimens.rowHeight, Engine.getInstance().getWidth(),
                    Engine.getInstance().getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
            itemView.enableDividers(true);
        }

        itemView.items.clear();
        pageIndex = currentMenu.getPage();
        pageCount = currentMenu.getPageCount();

        // Clamps a page past the end, e.g. page 5 with 3 pages becomes page 2; page 0 is left as
        // it is even when the count is 0.
        if (pageIndex >= pageCount && pageIndex > 0)
            pageIndex = pageCount - 1;

        // Row numbers run on across pages: with a pageSize of 10, page 2 starts numbering at 20.
        itemView.setNumberOffset(pageIndex * pageSize);

        Vector bookmarks = null;
        MenuItem parentItem = null;
        boolean showBookmarks = false;
        boolean bookmarksShown = false;
        NodeList parent = currentMenu;

        // Walk up to the root menu item
        while (parent.getCursor() != null) {
            // After the loop parentItem is the topmost owning item; it stays null when currentMenu
            // has no cursor.
            parentItem = (MenuItem) parent.getCursor();
            parent = parentItem.getParent();
        }

        if (parentItem != null
                && parentItem.getId().equals("3")) {
            showBookmarks = true;

            // A failed load is ignored and treated like an empty saved list, which turns the
            // filter off.
            try {
                bookmarks = ListStore.load(1);
            } catch (Exception e) {
            }

            // A non-empty saved list shows as one page, so the header gets no page counter.
            if (bookmarks == null || bookmarks.size() == 0)
                showBookmarks = false;
            else
                pageCount = 1;
        }

        Vector items = currentMenu.toVector();
        for (int i = 0; i < items.size(); ++i) {
            MenuItem menuItem = (MenuItem) items.elementAt(i);

            // Rows whose names are not in the saved list are left out.
            if (showBookmarks && !containsString(bookmarks, menuItem.getName()))
                continue;

            if (showBookmarks)
                bookmarksShown = true;

            // Rows with an icon become SelectableIconItem; rows without one become BaseItem if
            // they have no subtitle, and IconTextItem otherwise.
            BaseItem item = null;
            if (menuItem.hasIcon())
                item = new SelectableIconItem(menuItem);
            else {
                if (menuItem.getSubtitle() == null)
                    item = new BaseItem(menuItem);
                else
                    item = new IconTextItem(menuItem);
            }
            item.getStyle().setPadding(5, 0, 3, 0);
            item.setHeight(item.getHeight() + 8);
            item.setExpandable(true);

            // The arrow marks rows whose ids RecentIds has remembered; handleEvent adds them.
            item.setArrowShown(RecentIds.getInstance().contains(menuItem.getId()));
            itemView.addItem(item);
        }

        // When the filter matched no row, every row is added instead and the real page count comes
        // back, so the header shows the counter again.
        if (showBookmarks && !bookmarksShown) {
            pageCount = currentMenu.getPageCount();
            for (int i = 0; i < items.size(); ++i) {
                MenuItem menuItem = (MenuItem) items.elementAt(i);

                BaseItem item = null;
                if (menuItem.hasIcon())
                    item = new SelectableIconItem(menuItem);
                else {
                    if (menuItem.getSubtitle() == null)
                        item = new BaseItem(menuItem);
                    else
                        item = new IconTextItem(menuItem);
                }
                item.getStyle().setPadding(5, 0, 3, 0);
                item.setHeight(item.getHeight() + 8);
                item.setExpandable(true);

                item.setArrowShown(RecentIds.getInstance().contains(menuItem.getId()));

                itemView.addItem(item);
            }
        }

        itemView.getStyle().setMargin(3, 3, 0, 0);
        itemView.layoutItems();
        if (itemView.items.getCount() > 0)
            itemView.selectIndex(0);
        else
            itemView.setSelected((BaseItem) itemView.items.getHead());

        if (currentMenu.getCursor() != null) {
            String text = currentMenu.getCursor().toString();

            // E.g. pageIndex 1 of 4 pages appends " [2/4]"; a single page or a matched saved list
            // adds nothing.
            if (pageCount > 1 && !bookmarksShown)
                text += " [" + (pageIndex + 1) + "/" + pageCount + "]";

            setMarqueeText(text);
        }

        // An empty menu gets the blank left key, so there is nothing to choose.
        if (currentMenu == null || currentMenu.getCount() <= 0) {
            this.getMenuBar().setLeftKey(blankCommand);
        }

        // Icon fetching starts at once instead of waiting for 1000 ms of idle time.
        requestNextIcon();
    }

    public void paintAll(GraphicsContext g) {
        super.paintBasic(g, true);
        if (itemView != null) {
            itemView.paintItems(g);
        }

        // An open dialog is painted instead of the download overlay.
        if (dialogShown && dialog != null)
            dialog.paint(g);
        else if (downloader != null && downloader.isVisible())
            downloader.paint(g);
    }

    /**
     * Queues a download for the first icon row still waiting for its icon and returns; when none
     * is left it clears iconsPending, so later calls and ticks do nothing.
     */
    private void requestNextIcon() {
        if (iconsPending == false)
            return;

        // Idle counting stops until onApiResponse sees the icon and restarts it, so only one icon
        // request is in flight.
        countingIdle = false;

        for (int i = 0; i < itemView.items.getCount(); ++i) {
            if (!(itemView.getItemAt(i) instanceof SelectableIconItem))
                continue;

            SelectableIconItem iconItem = (SelectableIconItem) itemView.getItemAt(i);
            // onApiResponse marks a row selected once its icon arrives, so selected rows are the
            // ones already done.
            if (iconItem.isSelected())
                continue;

            MenuItem item = (MenuItem) itemView.getItemAt(i).getDataObject();

            if (downloader == null)
                downloader = Downloader.getInstance(this);

            // Icon downloads run without the progress overlay, so the list stays usable.
            downloader.setVisible(false);

            Hashtable params = new Hashtable();
            params.put("id", item.getId());
            params.put("copy_id", SettingsStore.getInstance().getSettingValue());
            params.put("version", ((IBOX) Engine.getInstance().getMidlet()).getVersion());
            params.put("build_id",
                    ((IBOX) Engine.getInstance().getMidlet()).getBuildId());
            // The type comes from the item that owns the whole list, not from the row.
            params.put("type", currentItem.getType() + "");

            params.put("index", item.getId());
            params.put("width", "32");
            params.put("height", "32");

            // The "ICON" prefix plus the row id is how onApiResponse matches the reply to its row;
            // icons are asked for at 32 by 32.
            downloader
                    .downloadQueued("ICON" + item.getId(), ServerUrls.iconUrl, "POST",
                            false, false, params, false);

            return;
        }

        iconsPending = false;
    }

    public void onApiResponse(String id, int code, byte[] buffer) {
        // Empty strings stand in when no item is set, so the id comparisons below need no null
        // checks.
        String activeId = "";
        String selectedId = "";
        if (currentItem != null) activeId = currentItem.getId();
        if (selectedItem != null) selectedId = selectedItem.getId();

        // Any id other than the current item's, the chosen row's, "APICALLED" or "Search" is
        // treated as an icon reply.
        if (!activeId.equals(id) & !selectedId.equals(id) && !"APICALLED".equals(id) && !"Search".equals(id)) {
            for (int i = 0; i < itemView.items.getCount(); ++i) {
                BaseItem item = itemView.getItemAt(i);
                MenuItem menuItem = (MenuItem) item.getDataObject();
                if (!id.equals("ICON" + menuItem.getId()))
                    continue;

                // Restarts the idle counter, so handleKey asks for the next icon once 1000 ms have
                // passed.
                countingIdle = true;
                idleMs = 0;

                if (itemView.getItemAt(i) instanceof SelectableIconItem) {
                    ((SelectableIconItem) itemView.getItemAt(i)).setSelected(true);
                    try {
                        ImageResource icon = new ImageResource(buffer);
                        ((SelectableIconItem) itemView.getItemAt(i)).setIcon(icon);
                        itemView.disableNumbering(false);
                        itemView.layoutItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            }

            // Returns without clearing downloader, so the same downloader serves the next icon.
            this.getMenuBar().setEnabled(true);
            return;
        }

        // Code 7 is parsed; code 3 changes nothing; code 5 only clears the paging flag; any other
        // code shows the network error dialog. The default label being placed before case 7 does
        // not change which case matches.
        switch (code) {
            case 3:
                break;
            case 5:
                if (pagingRequested) {
                    pagingRequested = false;
                }

                break;
            default:
                pagingRequested = false;
                showDialog(Localization.get("NET_ERROR"), null, backSoftKey);
                break;
            case 7:
                // Code 7 for an id other than the chosen row's, the current item's or "Search" is
                // ignored.
                if (!(selectedId.equals(id) ||
                        activeId.equals(id) ||
                        "Search".equals(id)
                )) break;

                try {
                    // When both ids match, the chosen row wins.
                    boolean usePendingItem = selectedId.equals(id);
                    if (currentItem != null) {
                        int screenToShow;
                        if (!usePendingItem)
                            screenToShow = ResponseParser.getInstance().
                                    parseResponse(currentItem, buffer);
                        else
                            screenToShow = ResponseParser.getInstance().
                                    parseResponse(selectedItem, buffer);

                        // After a page key the new page is loaded into this screen with icon
                        // fetching on again; otherwise the screen number returned by the parser is
                        // shown with the parsed data.
                        if (pagingRequested) {
                            iconsPending = true;
                            if (!usePendingItem)
                                loadMenu(currentItem.getData());
                            else
                                loadMenu(selectedItem.getData());
                        } else {
                            if (!usePendingItem)
                                ScreenNavigator.getInstance().
                                        showScreen(screenToShow, currentItem.getData());
                            else
                                ScreenNavigator.getInstance().
                                        showScreen(screenToShow, selectedItem.getData());
                        }
                        pagingRequested = false;
                    }
                } catch (Exception e) {
                    // A failure while parsing or switching screens shows the error dialog.
                    showDialog(Localization.get("ERROR"), blankCommand, backSoftKey);
                }
                break;
        }

        // Non-icon replies end the request: the downloader is dropped and the menu bar, which
        // requestContent disabled, works again.
        downloader = null;
        this.getMenuBar().setEnabled(true);
    }

    public void handleEvent(Event event) {
        if (event.getSource() instanceof BaseItem) {
            Object data = ((BaseItem) event.getSource()).getDataObject();

            if (data instanceof IndexedItem) {
                // Index 240 acts like the select key; 241 builds a fixed two-entry list owned by
                // currentItem, stores it as that item's data and shows screen 17.
                switch (((IndexedItem) data).getIndex()) {
                    case 240:
                        itemView.handleKey(-16);
                        break;
                    case 241:
                        NodeList menuFound = new NodeList();
                        menuFound.setCursor(currentItem);
                        menuFound.append(new MenuItem("2346", "Bookmark 1", 9));
                        menuFound.append(new MenuItem("2346", "Bookmark 3", 9));

                        currentItem.setData(menuFound);
                        ScreenNavigator.getInstance().showScreen(17, menuFound);
                        break;
                }
            } else if (((BaseItem) event.getSource()).getDataObject() instanceof MenuItem) {
                selectedItem = (MenuItem) ((BaseItem) event.getSource()).getDataObject();

                // When the row's parent list reports a change, the row gets the arrow and its id
                // is remembered for later loads.
                if (selectedItem.getParent().isModified()) {
                    ((BaseItem) event.getSource()).setArrowShown(true);
                    RecentIds.getInstance().remember(selectedItem.getId());
                }

                // Choosing a row stops further icon requests.
                iconsPending = false;

                if (selectedItem != null) {
                    // Types 6 and 7 push a detail or info screen, types 12 to 14 open the row
                    // content as a link, types 15 and 16 open an input box whose id 0 or 1
                    // onInputSubmitted sends as "type", and other types request the row's content.
                    switch (selectedItem.getType()) {
                        case 6:
                            DetailScreen detailScreen = new DetailScreen(Engine.getInstance().getWidth(), Engine.getInstance()
                                    .getHeight());
                            detailScreen.setCurrentItem(selectedItem);
                            ScreenNavigator.getInstance().pushScreen(detailScreen,
                                    1);
                            break;
                        case 7:
                            InfoScreen infoScreen = new InfoScreen(Engine.getInstance().getWidth(),
                                    Engine.getInstance().getHeight());
                            ScreenNavigator.getInstance().pushScreen(infoScreen,
                                    1);
                            infoScreen.setCurrentItem(selectedItem);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            String url = selectedItem.getContent();
                            // Content without "http" falls back to a fixed portal address.
                            if (url.indexOf("http") < 0)
                                url = "http://www.portal.example/";

                            openPlatformUrl(url);
                            break;
                        case 15:
                            showInputBox(0, this, 0, 20, "Nhap tu can tra");
                            break;
                        case 16:
                            showInputBox(1, this, 0, 20, "Nhap ngay can tra (31/12/1990)");
                            break;
                        default:
                            requestContent(selectedItem);
                            return;
                    }
                } else
                    requestContent(currentItem);

            }
        } else if (event.getSource() instanceof Label) {
            Label action = (Label) event.getSource();
            // The choose key does what pressing select in the list does; back first closes an open
            // dialog and restores both soft keys, and only without a dialog leaves the screen.
            if (action == chooseCommand)
                itemView.handleKey(-16);
            else if (action == backSoftKey) {
                if (dialogShown) {
                    dialogShown = false;
                    dialog = null;

                    this.getMenuBar().setLeftKey(chooseCommand);
                    this.getMenuBar().setRightKey(backSoftKey);
                } else {
                    ScreenNavigator.getInstance().popScreen(true, 0);
                }
            }
        }
    }

    /**
     * The item's child list must not be null, since loadMenu reads its cursor straight away.
     */
    public final void setCurrentItem(MenuItem item) {
        super.setCurrentItem(item);
        loadMenu(item.getData());
    }

    private void requestContent(MenuItem item) {
        // The id "-1" repeats the last search, using the current page.
        if ("-1".equals(item.getId())) {
            requestSearch(searchCategory, lastQuery, pageIndex);
            return;
        }

        // A list already cached on the item is shown directly, unless a page key asked for a new
        // page.
        if (item.getData().getCount() > 0 && pagingRequested == false) {
            ScreenNavigator.getInstance().showScreen(item.getResponseType(), item.getData());
        } else {
            downloader = Downloader.getInstance(this);
            // The menu bar stays disabled until onApiResponse handles the reply.
            this.getMenuBar().setEnabled(false);
            dialogShown = false;
            downloader.firePercentChanged(1);
            downloader.currentSegment = 1;

            Hashtable params = new Hashtable();

            {
            	params.put("id", item.getId());
                params.put("copy_id", SettingsStore.getInstance().getSettingValue());
                params.put("version", ((IBOX) Engine.getInstance().getMidlet()).getVersion());
                params.put("type", "" + item.getType());
                // The page sent is pageIndex, which the page keys shift by one just while this
                // runs.
                params.put("page", "" + pageIndex);
                params.put("rpp", "" + pageSize);
            }

            // The request id is the item id, so onApiResponse sees it as the current item's or
            // chosen row's reply.
            downloader.download(item.getId(),
                    ServerUrls.dataBaseUrl + item.getId(),
                    "POST", true, true, params);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Keys go first to a visible download overlay, then to an open dialog, and only then to
        // the list.
        if (downloader != null
                && downloader.isVisible()) {
            downloader.handleCode(keyCode);
            return;
        }

        if (dialogShown && dialog != null) {
            dialog.handleKey(keyCode);
            return;
        }

        itemView.handleKey(keyCode);

        switch (keyCode) {
            case -256:
                ScreenNavigator.getInstance().popScreen(true, 0);
                break;
            case -4:
                // Asks for the previous page: e.g. pageIndex 2 sends page 1 and is set back to 2,
                // since loadMenu takes the real page from the reply.
                if (pageIndex > 0) {
                    if (currentItem != null) {
                        pagingRequested = true;
                        --pageIndex;
                        requestContent(currentItem);
                        ++pageIndex;
                    }
                }
                // On the first page this key leaves the screen instead.
                if (pageIndex == 0)
                    ScreenNavigator.getInstance().popScreen(true, 0);
                break;
            case -8:
                // Asks for the next page only before the last one, e.g. page 0 of 3 sends page 1.
                if (pageIndex < pageCount - 1) {
                    if (currentItem != null) {
                        pagingRequested = true;
                        ++pageIndex;
                        requestContent(currentItem);
                        --pageIndex;
                    }
                }
                break;
            default:
                break;
        }
    }

    public final boolean onPointerPressed(int x, int y) {
        // The base screen gets the first chance at each pointer event; the list handles it
        // otherwise.
        if (super.onPointerPressed(x, y))
            return true;

        return itemView.onPointerDown(x, y);
    }

    public final boolean onPointerReleased(int x, int y) {
        if (super.onPointerReleased(x, y))
            return true;

        return itemView.onPointerUp(x, y);
    }

    public final boolean onPointerDragged(int x, int y) {
        if (super.onPointerDragged(x, y))
            return true;

        return itemView.onDragStart(x, y);
    }

    /**
     * Frees the shown list and the current item's cached data; currentItem must still be set at
     * this point.
     */
    public final void destroy() {
        if (currentMenu != null)
            currentMenu.clear();
        currentMenu = null;

        currentItem.getData().clear();
        currentItem.setData(null);
        currentItem = null;

        System.gc();
    }

	/**
	 * @return Returns the itemView.
	 */
	public final ItemList getItemView() {
		return itemView;
	}
	
	public final void onInputSubmitted(int inputId, String query) {
		// Brings the engine canvas back in front of the input box.
		Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(Engine.getInstance().getCanvas());
        
        if (downloader == null)
            downloader = Downloader.getInstance(this);
        this.getMenuBar().setEnabled(false);
        dialogShown = false;
        downloader.firePercentChanged(1);
        downloader.currentSegment = 1;

        Hashtable params = new Hashtable();

        {
        	// selectedItem must be set, which handleEvent does before it opens the input box for
        	// row types 15 and 16.
        	params.put("id", selectedItem.getId());
        	params.put("kw", query);
            params.put("copy_id", SettingsStore.getInstance().getSettingValue());
            params.put("version", ((IBOX) Engine.getInstance().getMidlet()).getVersion());
            params.put("type", "" + inputId);
            params.put("stype", "" + selectedItem.getType());
        }

        downloader.download(selectedItem.getId(), 
                ServerUrls.lookupUrl, 
                "POST", true, true, params);
        // The overlay is shown so the lookup's progress is visible and key presses go to it.
        downloader.setVisible(true);
		
	}
	
	/**
	 * While countingIdle is set, idleMs grows by each elapsedMs. From 1000 on, the next icon is
	 * requested, but only while this screen is on top.
	 */
	public final void handleKey(int elapsedMs) {
        super.handleKey(elapsedMs);
        if (countingIdle) {
	        idleMs += elapsedMs;
	        if (idleMs >= 1000) {
	            // idleMs is not reset while another screen is on top, so the request fires on the
	            // first tick after this screen is on top again.
	            if (ScreenNavigator.getInstance().currentScreen() == this) {
	                requestNextIcon();
	            }
	        }
        }
    }
}
