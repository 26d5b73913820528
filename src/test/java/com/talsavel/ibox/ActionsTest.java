/*
 * Drives the actions on a game page and a story page end to end: confirm dialogs, opening a web
 * URL, sending SMS, asking for a phone number and for free text, and an API call whose answer
 * comes back as a dialog. Opened URLs are caught through the emulator's Message listener, and sent
 * SMS through the SMS connection's SENT vector. dialog() reads a screen's dialog fields by
 * reflection and gives the shown dialog's text or an empty string.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.felix.framework.core.Engine;
import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.BaseScreen;
import unnamed.LoadingScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class ActionsTest {

	@Test
	public void confirmThenUrlSmsPhoneInputAndApiCall() throws Exception {
		List<String> urls = new Vector<>();
		// Every emulator message text is collected, and the opened URL is later searched for in
		// their joined string.
		Message.addListener((level, title, text, e) -> urls.add(text));
		Vector<?> sms = org.microemu.cldc.sms.Connection.SENT;
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MenuScreen games = Phone.press(MenuScreen.class, -16);
		Phone.waitFor("the games", () -> games.getItemView().items.getCount() == 3);

		LoadingScreen game = Phone.press(LoadingScreen.class, -16); // "Đua xe": SMS (1) and URL (3)
		Phone.waitFor("its actions", () -> game.getMenuBar().getLeftMenu() != null);
		Phone.key(-32);
		Phone.key(-2);
		Phone.key(-16); // "Tải game qua web"
		// The dialog text is compared whole, so the question built from the action must match
		// exactly.
		Phone.waitFor("the confirm dialog", () -> dialog(game).equals("Mở trang tải game?"));
		Phone.key(-32); // "Có"
		Phone.waitFor("the URL opened", () -> urls.toString().contains(Phone.server.getServerName() + "/web/game81"));
		Phone.key(-32);
		Phone.key(-16); // "Tải game qua SMS"
		Phone.waitFor("the confirm dialog", () -> dialog(game).equals("Gửi tin GAME 81 tới 8077?"));
		Phone.key(-32);
		Phone.waitFor("the SMS", () -> sms.contains("sms://8077|GAME 81"));
		// The success report is an Alert on the MIDlet's Display, not the app's own dialog, so
		// current() is used to read it.
		Phone.waitFor("the alert", () -> current() instanceof Alert
				&& ((Alert) current()).getString().equals("Gui tin nhan thanh cong"));

		Phone.key(-256);
		// The games list must be the same object, compared by identity, so going back keeps the
		// list and its focus.
		Phone.waitFor("the games again", () -> Phone.screen() == games);
		Phone.key(-2);
		Phone.key(-2);
		// Focus is still on the first row, so two -2 presses move down to the third game.
		LoadingScreen third = Phone.press(LoadingScreen.class, -16); // "Bắn gạch": phone number, then SMS (4)
		Phone.waitFor("its action", () -> third.getMenuBar().getLeftMenu() != null);
		Phone.key(-32);
		Phone.waitFor("the confirm dialog", () -> dialog(third).equals("Nhập số điện thoại người nhận"));
		Phone.key(-32);
		Phone.enterText("0912345678");
		Phone.waitFor("the SMS", () -> sms.contains("sms://8077|GAME 83 0912345678"));

		Phone.key(-256);
		Phone.key(-256);
		Phone.waitFor("the main menu again", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-8);
		MenuScreen stories = Phone.press(MenuScreen.class, -16);
		Phone.waitFor("the stories", () -> stories.getItemView().items.getCount() == 2);
		Phone.key(-2);
		Phone.key(-16); // "Truyện cười": text, then the API call (5)
		// Any screen other than the list is accepted, as long as its menu bar already has a left
		// menu.
		Phone.waitFor("its page", () -> Phone.screen() != stories && ((BaseScreen) Phone.screen()).getMenuBar().getLeftMenu() != null);
		BaseScreen page = (BaseScreen) Phone.screen();
		Phone.key(-32);
		Phone.waitFor("the confirm dialog", () -> dialog(page).equals("Nhập góp ý"));
		Phone.key(-32);
		Phone.enterText("hay quá & vui = 10đ");
		// The input is checked as the server received it, so the characters & and = must arrive
		// intact inside the parameter.
		assertEquals("hay quá & vui = 10đ", Phone.lastRequest("action/callapi2").get("input"));
		assertEquals("GOPY 92", Phone.lastRequest("action/callapi2").get("param1"));
		// settled(page) is waited for as well before the next key press.
		Phone.waitFor("the server's message", () -> dialog(page).contains("GOPY 92 cho \"Truyện cười\" với nội dung: hay")
				&& Phone.settled(page));
		Phone.key(-64); // "Tiếp tục"
		// An empty string from dialog() means no dialog is shown.
		Phone.waitFor("the page again", () -> dialog(page).isEmpty());
	}

	private static Object current() {
		return Display.getDisplay(Engine.getInstance().getMidlet()).getCurrent();
	}

	private static String dialog(BaseScreen screen) throws Exception {
		Object dialog = Phone.get(screen, "dialog");
		// Text is given only when dialogShown is set and a dialog object exists; otherwise the
		// empty string, so callers compare without null checks.
		return (Boolean) Phone.get(screen, "dialogShown") && dialog != null ? Phone.text(dialog) : "";
	}
}
