/*
 * Shows one item's detail page: the item's text, then the entries from the head of the item's
 * data, with image slots fetched in the background and the item's actions offered in the left
 * menu. reset rebuilds the page from currentItem. onApiResponse either rebuilds it from a freshly
 * parsed reply or puts a downloaded image into its matching slot. Choosing an action opens a
 * confirmation dialog and stores the action in selectedAction, which the confirm handler and
 * onInputSubmitted then carry out. releaseResources tears the page down.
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
import javax.microedition.lcdui.Graphics;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.Localization;

public class ContentScreen extends BaseScreen {

	/**
	 * Entries shown below the text. They are kept after loading so that image replies can be
	 * matched to their ImageSlot by request id, and so that releaseResources can reset the slots.
	 */
	private Vector items;
	protected ScrollableTextList contentView;

	/**
	 * Action picked from the left menu, held from its confirmation dialog until it runs; types 4
	 * and 5 read it again in onInputSubmitted.
	 */
	protected ResultEntry selectedAction = null;

	public ContentScreen(int viewWidth, int viewHeight) {
		super(viewWidth, viewHeight);
		getMenuBar().setRightKey(backSoftKey);
	}

	public final void showAbout() {
		setMarqueeText("Gi\u1edbi Thi\u1ec7u");
		if (contentView == null) {
			contentView = new ScrollableTextList();
			// The view is created once and reused, with later calls clearing it instead. Its box
			// is inset 2 pixels at each side, starts 5 pixels below the title row and gives up 10
			// more pixels at the bottom.
			contentView.setBounds(2, Dimens.rowHeight + 5,
					Engine.getInstance().getWidth() - 4,
					Engine.getInstance().getHeight()
							- Dimens.rowHeight - Dimens.rowSpacing - 10);
			contentView.getStyle().setTextAnchor(Graphics.HCENTER | Graphics.TOP);
		} else {
			contentView.clearItems();
		}

		contentView.addItem("$iBox");
		contentView.addItem("$Phiên bản " + ((IBOX) Engine.getInstance().getMidlet()).getVersion());
		// The customer-code line is added only when a non-empty setting value is stored.
		if (!"".equals(SettingsStore.getInstance().getSettingValue())) {
			contentView.addItem("$Mã số khách hàng: "
					+ SettingsStore.getInstance().getSettingValue());
		}
		
		// A missing or unreadable image is skipped so that the rest of the text still appears.
		try {
			contentView.addItem(new ImageResource("/logo.png"));
		} catch (Exception e) {

		}
		contentView
				.addItem("Ứng dụng được thiết kế, phát triển bởi Sample Soft.\n");

		contentView
				.addItem("\nBản quyền đồ họa, logo và thương hiệu iBox thuộc Sample Carrier.");
		contentView
				.addItem("Nội dung ảnh thuộc bản quyền của Sample Carrier.\n");

		try {
			contentView.addItem(new ImageResource("/viettel.png"));
		} catch (Exception e) {

		}

		contentView
				.addItem("\nPhương thức tính cước được thực hiện bởi nhà cung cấp dịch vụ.\nKhi sử dụng ứng dụng này, bạn đã đồng ý với những quy định ghi tại www.carrier.example/tos.\n$Hỗ trợ khách hàng\n1900-5555 hoặc 5555.");

	}

	public final void setTextAlign(int anchor) {
		if (contentView != null) {
			contentView.getStyle().setTextAnchor(anchor);
		}
	}

	public final ScrollableTextList getContentView() {
		return contentView;
	}

	public final void showText(String title, String content) {
		setMarqueeText(title);

		if (contentView == null) {
			// A new view spans the full width below the title row and takes the content through
			// its constructor, so no addItem is needed on this path.
			contentView = new ScrollableTextList(
					content,
					0,
					Dimens.rowHeight,
					Engine.getInstance().getWidth(),
					Engine.getInstance().getHeight()
							- Dimens.rowHeight - Dimens.rowSpacing);
			contentView.getStyle().setTextAnchor(Graphics.HCENTER | Graphics.TOP);
		} else {
			contentView.clearItems();
			contentView.addItem(content);
		}

	}

	/**
	 * Each ImageSlot adds its current image right away and queues a POST for the real picture,
	 * keyed by the slot's image name; any other entry is added as it is. The request asks for a
	 * picture 5 pixels narrower than the screen and as tall as the area below the title row.
	 */
	private void loadItems(Vector entries) {
		if (contentView == null) {
			contentView = new ScrollableTextList(
					0,
					Dimens.rowHeight,
					Engine.getInstance().getWidth(),
					Engine.getInstance().getHeight()
							- Dimens.rowHeight - Dimens.rowSpacing);
			contentView.getStyle().setTextAnchor(Graphics.HCENTER | Graphics.TOP);
		} else {
			contentView.clearItems();
			// the item's own text, which reset showed, stays above the items
			if (!"".equals(currentItem.getContent())) {
				contentView.addItem(currentItem.getContent());
			}
		}

		items = entries;
		for (int c = 0; c < items.size(); c++) {
			if (items.elementAt(c) instanceof ImageSlot) {
				ImageSlot si = (ImageSlot) items.elementAt(c);
				contentView.addItem(si.getImage());
				// onApiResponse nulls the downloader after every reply, so it is fetched again
				// here. Hiding it keeps paintAll from drawing it over the page while images load.
				if (downloader == null) {
					downloader = Downloader.getInstance(this);
				}

				downloader.setVisible(false);

				Hashtable params;
				(params = new Hashtable()).put("id", currentItem.getId());
				params.put("copy_id",
						SettingsStore.getInstance().getSettingValue());
				params.put("version", ((IBOX) Engine.getInstance().getMidlet()).getVersion());
				params.put("type", "" + currentItem.getType());
				params.put("index", si.getId());
				params.put("width", "" + (getWidth() - 5));
				params.put("height",
						""
								+ ((getHeight() - Dimens.rowHeight - Dimens.rowSpacing)));
				downloader.downloadQueued(si.getImageName(), si.getBaseUrl(),
						"POST", false, false, params, false);
			} else {
				contentView.addItem(items.elementAt(c));
			}
		}

	}


	/**
	 * Replies are told apart by requestId: the item's own id marks the page reply started in
	 * handleEvent, and any other id is matched against image names. Status 5 is ignored, status 7
	 * carries content, and any other status shows the error dialog. In each case the downloader is
	 * then dropped and the menu bar enabled again, which undoes the disable made when the download
	 * started.
	 */
	public void onApiResponse(String requestId, int status, byte[] content) {
		super.onApiResponse(requestId, status, content);
		boolean error = false;
		switch (status) {
		case 5:
			break;
		case 7:
			try {
				String key = "";
				if (currentItem != null) {
					key = currentItem.getId();
				}
				if (key.equals(requestId)) {
					int result = ResponseParser.getInstance().parseResponse(
							currentItem, content);
					// Result 100 keeps the reply on this screen: the soft keys are reset and the
					// menu and entries are rebuilt from the newly parsed data. Any other result is
					// passed to ScreenNavigator, which shows the screen for that result with the
					// same data after this one is popped.
					switch (result) {
					case 100:
						
						getMenuBar().setRightKey(backSoftKey);
						getMenuBar().setLeftKey(blankCommand);
						
						loadMenuItems(currentItem);
						loadItems(((Category) currentItem.getData().getHead()).getItems());
						break;
					default:
						ScreenNavigator.getInstance().popScreen(true);
						ScreenNavigator.getInstance()
							.showScreen(result, currentItem.getData());
						
						break;
					}
				} else {
					// Image reply: the first slot whose image name equals requestId gets the
					// decoded picture, and the view is remeasured because the new image can change
					// sizes. A picture that fails to decode just ends the search.
					for (int c = 0; c < items.size(); c++) {
						if (items.elementAt(c) instanceof ImageSlot) {
							ImageSlot item = ((ImageSlot) items.elementAt(c));
							if (item.getImageName().equals(requestId)) {
								try {
									ImageResource image = new ImageResource(content);
									item.getImage().setImage(image.getImage());
									contentView.measureContent();
								
									break;
								} catch (Exception e) {
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception while parsing or placing the reply leads to the error dialog
				// below.
				error = true;
			}
			break;
		default:
			error = true;
			break;
			
		}
		if (error) {
			showDialog(
					Localization.get("ERROR"),
					blankCommand, backSoftKey);
		}
		downloader = null;
		getMenuBar().setEnabled(true);
	}


	/**
	 * Layers are painted in order: the base screen, the page, the downloader if it is visible, and
	 * the dialog last so that it sits on top.
	 */
	public void paintAll(GraphicsContext g) {
		super.paintBasic(g, true);
		if (contentView != null) {
			contentView.paint(g);
		}
		if (downloader != null && downloader.isVisible()) {
			downloader.paint(g);
		}
		if (dialogShown && dialog != null) {
			dialog.paint(g);
		}
	}


	/**
	 * Order matters here. showText creates or refills the view with the item's text, then
	 * loadItems clears the view and adds that text back ahead of the entries. Only after that are
	 * separators unhidden and the text left-aligned, which overrides the centred anchor that
	 * showText set on creation.
	 */
	public void reset() {
		super.reset();
		if (currentItem != null) {
			setMarqueeText(currentItem.getName());
			loadMenuItems(currentItem);

			showText(currentItem.toString(), currentItem.getContent());

			loadItems(((Category)currentItem.getData().getHead()).getItems());
			contentView.hideSeparators(false);
			setTextAlign(Graphics.LEFT | Graphics.TOP);
		}
	}


	public void clearPending() {
		// Empties the shared downloader's queue, dropping any image requests that loadItems queued
		// and that are still waiting in it.
		Downloader.getInstance(this).getQueue().removeAllElements();

	}

	/**
	 * Expects contentView to exist. Afterwards both the view and the current item are null, so
	 * reset does nothing until a new item is set.
	 */
	public final void releaseResources() {
		contentView.clearItems();
		if (items != null) {
			// Each ImageSlot is reset before the vector is emptied and dropped.
			for (int c = 0; c < items.size(); c++) {
				if (items.elementAt(c) instanceof ImageSlot) {
					ImageSlot item = ((ImageSlot) items.elementAt(c));
					item.resetImage();
				}
			}
			items.removeAllElements();
			items = null;
		}

		contentView = null;
		if (currentItem != null) {
			// The item's data is cleared and detached before the item is dropped. System.gc then
			// asks for the memory back, though the call is only a hint.
			currentItem.getData().clear();
			currentItem.setData(null);
			currentItem = null;
		}
		System.gc();
	}

	

	/**
	 * A left-menu entry opens a confirmation for its action, and a dialog label either runs the
	 * stored action or closes the dialog. The entry's IndexedItem index is the position
	 * loadMenuItems gave it, so it picks the matching action out of the same actions vector.
	 */
	public void handleEvent(Event event) {
		if (event.getSource() instanceof BaseItem) {
			IndexedItem item = (IndexedItem) ((BaseItem) event
					.getSource()).getDataObject();
			int index = item.getIndex();
			selectedAction = (ResultEntry) ((MenuItem) currentItem.getData()
					.getHead()).getActions().elementAt(index);
			String message = item.toString();
			// An action with its own message shows that message, with a single continue choice for
			// type 0 or below and a yes/no pair otherwise. Without a message, the entry's text is
			// shown with yes/no.
			if (selectedAction.getMessage() != null) {
				message = selectedAction.getMessage();
				if (selectedAction.getType() <= 0) {
					showDialog(message, blankCommand, continueCommand);
				} else {
					showDialog(message, yesCommand, noCommand);
				}
			} else {
				showDialog(message, yesCommand, noCommand);
			}
		}
		if (event.getSource() instanceof Label) {
			boolean download = false;
			switch (((Label) event.getSource()).getId()) {
			// Labels 0 and 11 run the stored action by type: 1 sends an SMS, 2 submits a request,
			// 3 opens a URL, and 4 and 5 ask for input that onInputSubmitted completes. Any other
			// type just closes the dialog.
			case 0:
			case 11:
				if (selectedAction != null) {
					switch (selectedAction.getType()) {
					case 1:
						sendSms(selectedAction.getParam1(),
								selectedAction.getParam2());
						break;
					case 2:
						submitRequest(currentItem.getId(),
								selectedAction.getAction(), ""
										+ currentItem.getType(),
										selectedAction.getParam1(),
										selectedAction.getParam2(), this);

						// Cleared only after a submit. Types 4 and 5 still need selectedAction when
						// onInputSubmitted runs.
						selectedAction = null;
						break;
					case 3:
						BaseScreen.openPlatformUrl(selectedAction.getParam1());
						break;
					case 4:
						requestPhoneInput(4, this);
						break;
					case 5:
						showInputBox(5, this, 0,
								20, selectedAction.getLabel());
						break;

					}

				}
				restoreScreen();
				return;
			// Labels 10 and 13 fall through to the 2 and 12 case with download set. If a dialog is
			// up, it is closed and, for the download labels, page 0 of the item is requested under
			// the item's id, the id that onApiResponse checks. The menu bar stays disabled until
			// that reply comes. With no dialog up, these labels pop the screen.
			case 10:
			case 13:
				download = true;
			case 2:
			case 12:
				if (dialogShown) {
					restoreScreen();
					if (download) {
						downloader = Downloader.getInstance(this);
						getMenuBar().setEnabled(false);
						dialogShown = false;
						downloader.firePercentChanged(1);
						downloader.currentSegment = 1;

						Hashtable params;
						(params = new Hashtable()).put("id", currentItem.getId());
						params.put(
								"copy_id",
								SettingsStore.getInstance()
										.getSettingValue());
						params.put("version",
								((IBOX) Engine.getInstance().getMidlet()).getVersion());
						params.put("type", "" + currentItem.getType());
						params.put("page", "0");
						downloader.download(currentItem.getId(), ServerUrls.dataBaseUrl
								+ currentItem.getId(), "POST", true,
								true, params);
					}

				} else {
					ScreenNavigator.getInstance().popScreen(true, 0);
				}
				break;
			}
		}

	}


	/**
	 * The view sees every key first, even codes this switch also handles. Key -16 with a dialog up
	 * is sent on to the engine as -32, while -256 and -4 pop the screen.
	 */
	public void onKeyPressed(int keyCode) {
		contentView.handleKey(keyCode);
		switch (keyCode) {
		case -16:
			if (dialogShown) {
				Engine.getInstance()
						.sendKey(-32);
			}
			break;
		case -256:
		case -4:
			ScreenNavigator.getInstance().popScreen(true, 0);
			break;
		}
	}

	/**
	 * Each pointer method lets the base screen take the event first and passes it to the view only
	 * if the base did not handle it.
	 */
	public final boolean onPointerReleased(int x, int y) {
		if (super.onPointerReleased(x, y))
			return true;
		return contentView.onPointerReleased(x, y);
	}

	public final boolean onPointerPressed(int x, int y) {
		if (super.onPointerPressed(x, y))
			return true;
		return contentView.onPointerPressed(x, y);
	}

	public final boolean onPointerDragged(int x, int y) {
		if (super.onPointerDragged(x, y))
			return true;
		// Only the y coordinate is passed to the view's onDragStart.
		return contentView.onDragStart(y);
	}

	/**
	 * Rebuilds the left menu from the head's actions, one entry per action tagged with its index.
	 * With no actions, the old entries are still cleared but the left key is not set.
	 */
	private void loadMenuItems(MenuItem item) {
		Vector children = ((MenuItem) item.getData().getHead()).getActions();
		if (getMenuBar().getLeftMenu() != null) {
			getMenuBar().getLeftMenu().items.clear();
		}
		if (children.size() > 0) {
			getMenuBar().setLeftKey(blankCommand);
			for (int c = 0; c < children.size(); c++) {
				ResultEntry entry = (ResultEntry) children
						.elementAt(c);
				getMenuBar().show(new BaseItem(new IndexedItem(c,
						entry.getLabel())), true);
			}
		}
	}

	public void setCurrentItem(MenuItem item) {
		super.setCurrentItem(item);

	}

	/**
	 * The engine canvas goes back on the display before the typed text is used. Type 4 sends an
	 * SMS with the action's first parameter, a space and the input. Type 5 submits the request
	 * with the input appended and then clears selectedAction.
	 */
	public void onInputSubmitted(int type, String input) {
		Display.getDisplay(Engine.getInstance().getMidlet())
				.setCurrent(Engine.getInstance().getCanvas());
		switch (type) {
		case 4:
			// Relies on selectedAction still being set from the confirmation in handleEvent.
			sendSms(selectedAction.getParam1() + " " + input, selectedAction.getParam2());
			break;
		case 5:
			if (selectedAction != null) {
				submitRequest(currentItem.getId(),
						selectedAction.getAction(), ""
								+ currentItem.getType(),
								selectedAction.getParam1(),
								selectedAction.getParam2(), this, input);

			}
			selectedAction = null;
			break;
		}
	}
	
	/**
	 * Works only while a dialog is shown. It drops the dialog, restores the item's title and
	 * rebuilds the left menu the way loadMenuItems does, except that the left key is set even with
	 * no actions, then puts the back key on the right.
	 */
	public final void restoreScreen() {
		if (dialogShown) {
			dialogShown = false;
			dialog = null;
			setMarqueeText(currentItem.toString());
			Vector actions = ((MenuItem) currentItem.getData()
					.getHead()).getActions();
			getMenuBar().getLeftMenu().items.clear();
			getMenuBar().setLeftKey(blankCommand);

			for (int c = 0; c < actions.size(); c++) {
				ResultEntry item = (ResultEntry) actions
						.elementAt(c);
				getMenuBar().show(new BaseItem(new IndexedItem(c,
						item.getLabel())), true);
			}

			getMenuBar().setRightKey(backSoftKey);
		}
	}

}
