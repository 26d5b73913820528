package unnamed;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.ServerUrls;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.Localization;
import org.felix.framework.core.Screen;

/**
 * Base of every application screen: the soft-key bar (MenuController) painted over the content
 * and asked first for every key, the title bar, the dialog, the shared downloader and the
 * requests and input boxes the screens share. Screens sit in the navigator's NodeList, so a
 * screen is also a list node.
 */
public abstract class BaseScreen extends Screen implements MenuListener, ScreenLink {

	/**
	 * Labels shared by all screens. Ids, as the screens' handlers read them: 0 choose, 1 exit, 2
	 * back, 11 yes (the only id that confirms everywhere), 12 no, 13 continue.
	 */
	public static Label exitCommand = new Label(1, "Tho\u00e1t");
	public static Label backSoftKey = new Label(2, "Quay l\u1ea1i");
	public static Label yesCommand = new Label(11, "C\u00f3");
	public static Label noCommand = new Label(12, "Kh\u00f4ng");
	public static Label continueCommand = new Label(13, "Ti\u1ebfp t\u1ee5c");
	public static Label blankCommand = new Label(14, "");
	public static Label optionsSoftKey = new Label(3, "T\u1ea3i v\u1ec1");

	/**
	 * Each screen holds its own choose label, so a screen may rename it. okCommand is the same
	 * label.
	 */
	public Label chooseCommand = new Label(0, "Ch\u1ecdn");
	public Label okCommand = chooseCommand;

	/**
	 * Search state: MainMenuScreen writes it, MenuScreen reads it to ask for further pages. The
	 * search item (id "-1") owns the result list.
	 */
	public static int searchCategory = 0;
	public static String lastQuery = "";
	public static MenuItem searchItem = new MenuItem("-1", "T\u00ecm ki\u1ebfm");
	public static boolean firstRequest = true;
	/** Rows per page asked from the server. */
	public static int pageSize = 10;

	/** The item this screen shows. */
	public MenuItem currentItem;

	/** The shared downloader while this screen waits for a reply; null otherwise. */
	protected Downloader downloader;

	protected ScrollableTextList dialog;
	protected boolean dialogShown = false;

	/** Height of the area between the title bar and the soft-key bar. */
	protected int visibleHeight;

	private MenuController menuBar = new MenuController();
	private StyleSheet style = new StyleSheet();

	private String marqueeText = "";
	private int marqueeX = 0;

	private ScreenLink previous;
	private ScreenLink next;

	public BaseScreen(int w, int h) {
		super(w, h);
		visibleHeight = h - Dimens.rowHeight - Dimens.rowSpacing;
		menuBar.addListener(this);
	}

	public void setCurrentItem(MenuItem item) {
		this.currentItem = item;
	}

	public final MenuController getMenuBar() {
		return menuBar;
	}

	public final StyleSheet getStyle() {
		return style;
	}

	/**
	 * The per-frame tick. The shared downloader starts its queued requests only from here; screens
	 * drop downloader after each reply, so the tick goes to the shared instance, whose replies
	 * still go to the screen that asked last.
	 */
	public void handleKey(int elapsedMs) {
		if (Downloader.instance != null) Downloader.instance.tick(elapsedMs);
	}

	/**
	 * The bar is painted after the screen, so its pop-up menu lies over the content.
	 */
	public void render(GraphicsContext g) {
		paintAll(g);
		menuBar.paint(g);
	}

	/**
	 * The bar takes the soft keys, and every key while its menu is open. While it is disabled
	 * (a download runs) every key reaches the screen, so -64 can cancel.
	 */
	public void dispatchKey(int code) {
		if (!menuBar.onKey(code)) {
			onKeyPressed(code);
		}
	}

	public boolean onPointerPressed(int x, int y) {
		return menuBar.handlePress(x, y);
	}

	public boolean onPointerReleased(int x, int y) {
		return menuBar.handleRelease(x, y);
	}

	public boolean onPointerDragged(int x, int y) {
		return menuBar.handleDrag(x, y);
	}

	/**
	 * Selections of the bar and of the screen's lists; screens override it.
	 */
	public void handleEvent(Event event) {
	}

	/**
	 * Draws the background image; with showBars also the title bar with the marquee text and the
	 * footer under the soft keys.
	 */
	public final void paintBasic(GraphicsContext g, boolean showBars) {
		AppResources res = AppResources.getInstance();
		g.setClip(0, 0, width, height);
		g.setColor(style.getBorderColor());
		g.fillRect(0, 0, width, height);
		if (res.bgrImage != null) {
			g.drawImage(res.bgrImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if (!showBars) {
			return;
		}

		g.setColor(style.getAccentColor());
		g.fillRect(0, 0, width, Dimens.rowHeight);
		g.fillRect(0, height - Dimens.rowSpacing, width, Dimens.rowSpacing);
		if (res.titleImage != null) {
			g.drawImage(res.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (res.footerImage != null) {
			g.drawImage(res.footerImage, 0, height - Dimens.rowSpacing, Graphics.TOP | Graphics.LEFT);
		}

		// A title wider than the bar scrolls left one pixel a frame, a second copy 20 px behind.
		GlyphWidths font = style.getHighlightFont();
		int textY = (Dimens.rowHeight - font.getFontHeight()) / 2;
		int textWidth = font.getStringWidth(marqueeText);
		g.setClip(2, 0, width - 4, Dimens.rowHeight);
		g.setFont(font);
		g.setColor(style.getBackgroundColor());
		if (textWidth > width - 4) {
			g.drawString(marqueeText, 2 + marqueeX, textY, Graphics.TOP | Graphics.LEFT);
			g.drawString(marqueeText, 2 + marqueeX + textWidth + 20, textY, Graphics.TOP | Graphics.LEFT);
			marqueeX = (marqueeX - 1) % (textWidth + 20);
		} else {
			g.drawString(marqueeText, width / 2, textY, Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, width, height);
	}

	/**
	 * Sets the title shown in the title bar.
	 */
	public void setMarqueeText(String text) {
		marqueeText = text;
		marqueeX = 0;
	}

	/**
	 * Opens a boxed, centred message with the given soft keys. The screens paint it and pass it
	 * their keys while dialogShown is set.
	 */
	public void showDialog(String text, Label left, Label right) {
		int boxHeight = height / 2;
		dialog = new ScrollableTextList(text, 10, (height - boxHeight) / 2, width - 20, boxHeight);
		dialog.getStyle().setTextAnchor(Graphics.TOP | Graphics.HCENTER);
		dialog.centerContent(true);
		dialog.showBorder(2);
		dialog.getStyle().setVisible(false);
		dialogShown = true;
		menuBar.setLeftKey(left);
		menuBar.setRightKey(right);
	}

	/**
	 * Closes the dialog. The left key falls back to the screen's menu, if it has one; the right
	 * key goes back.
	 */
	public void restoreScreen() {
		dialogShown = false;
		dialog = null;
		menuBar.setLeftKey(null);
		menuBar.setRightKey(backSoftKey);
	}

	/**
	 * Reply of the shared downloader: key of the request, status (7 data, 3 failed, 4 error, 5
	 * cancelled) and the body. By default the reply to an action call shows the server's message.
	 */
	public void onApiResponse(String key, int status, byte[] data) {
		if ("APICALLED".equals(key) && status == 7) {
			try {
				String[] result = ResponseParser.parseResult(data);
				showDialog(result[2], blankCommand, continueCommand);
			} catch (Exception e) {
				showDialog(Localization.get("ERROR"), blankCommand, backSoftKey);
			}
		}
	}

	/**
	 * Calls a server action (action/callapi2) for the item id; the reply comes back as
	 * "APICALLED".
	 */
	public void submitRequest(String id, String action, String type, String param1, String param2,
			BaseScreen screen) {
		submitRequest(id, action, type, param1, param2, screen, null);
	}

	/**
	 * The same with the text the user typed.
	 */
	public void submitRequest(String id, String action, String type, String param1, String param2,
			BaseScreen screen, String input) {
		downloader = Downloader.getInstance(screen);
		menuBar.setEnabled(false);
		downloader.firePercentChanged(1);
		downloader.currentSegment = 1;

		Hashtable params = new Hashtable();
		params.put("id", id);
		params.put("action", action);
		params.put("type", type);
		params.put("param1", param1);
		params.put("param2", param2);
		if (input != null) {
			params.put("input", input);
		}
		downloader.download("APICALLED", ServerUrls.actionApiUrl, "POST", true, true, params);
	}

	/**
	 * Sends a text message on its own thread; an alert reports the result.
	 */
	public void sendSms(String message, String phoneNumber) {
		new SmsSender(this, message, phoneNumber).start();
	}

	public void showAlert(String title, String text, AlertType type, Displayable next) {
		Alert alert = new Alert(title, text, null, type);
		Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(alert, next);
	}

	/**
	 * Hands the URL to the phone (browser, call, ...).
	 */
	public static void openPlatformUrl(String url) {
		try {
			Engine.getInstance().getMidlet().platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void callPhone(String number) {
		openPlatformUrl("tel:" + number);
	}

	/**
	 * Shows a text box in place of the canvas. OK hands the text to target.onInputSubmitted(id,
	 * text), which puts the canvas back; Cancel puts the canvas back and calls target.onCancel().
	 */
	public void showInputBox(final int id, final BaseScreen target, int constraints, int maxLength,
			String title) {
		final TextBox box = new TextBox(title, "", maxLength, constraints);
		final Command ok = new Command("OK", Command.OK, 1);
		final Command cancel = new Command("H\u1ee7y", Command.CANCEL, 2);
		box.addCommand(ok);
		box.addCommand(cancel);
		box.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == ok) {
					target.onInputSubmitted(id, box.getString());
				} else {
					Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(Engine.getInstance().getCanvas());
					target.onCancel();
				}
			}
		});
		Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(box);
	}

	/**
	 * Asks for a phone number.
	 */
	public void requestPhoneInput(int id, BaseScreen target) {
		showInputBox(id, target, TextField.PHONENUMBER, 20, "Nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i");
	}

	public void onInputSubmitted(int id, String text) {
	}

	public void onCancel() {
	}

	/**
	 * Asks the server to search the category for the query; the reply comes back as "Search".
	 */
	public void requestSearch(int category, String query, int page) {
		downloader = Downloader.getInstance(this);
		menuBar.setEnabled(false);
		dialogShown = false;
		downloader.firePercentChanged(1);
		downloader.currentSegment = 1;

		Hashtable params = new Hashtable();
		params.put("id", "" + category);
		params.put("kw", query);
		params.put("page", "" + page);
		params.put("rpp", "" + pageSize);
		downloader.download("Search", ServerUrls.searchUrl, "POST", true, true, params);
	}

	/**
	 * True when an element of the vector reads as the string; false for a null vector.
	 */
	public static boolean containsString(Vector v, String s) {
		if (v == null) {
			return false;
		}
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i).toString().equals(s)) {
				return true;
			}
		}
		return false;
	}

	public ScreenLink getPrevious() {
		return previous;
	}

	public ScreenLink getNext() {
		return next;
	}

	public void setPrevious(ScreenLink previous) {
		this.previous = previous;
	}

	public void setNext(ScreenLink next) {
		this.next = next;
	}

	/**
	 * A screen has no child list.
	 */
	public NodeList getData() {
		return null;
	}
}
