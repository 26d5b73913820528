/*
 * Feeds reply XML to ResponseParser.parseResponse and parseResult and checks what is built. That
 * covers a MenuItem's children in its NodeList, the returned screen type, the paging fields, the
 * queued CommandQueue messages, the customer code in SettingsStore and the server list in
 * ItemStore. Host.start runs once for the class because parsing touches images, the record store
 * and ServerUrls. CommandQueue's queue is static, so the test that counts it clears it first.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Category;
import unnamed.CommandQueue;
import unnamed.ConfigEntry;
import unnamed.ImageSlot;
import unnamed.ItemStore;
import unnamed.LabeledItem;
import unnamed.MenuItem;
import unnamed.NewsItem;
import unnamed.NodeList;
import unnamed.ResponseParser;
import unnamed.ResultEntry;
import unnamed.TextItem;
import unnamed.TitledItem;

/** The server's reply XML and what ResponseParser builds from it. */
public class ResponseParserTest {

	@BeforeClass
	public static void host() throws Exception {
		Host.start(); // images (ImageSlot), the record store (<copy>, <svr>), ServerUrls
	}

	/**
	 * Encodes the XML as UTF-8 but passes null through unchanged, so the null-reply case reaches
	 * the parser. The int returned is the screen type the reply selects.
	 */
	private static int parse(MenuItem item, String xml) throws Exception {
		return ResponseParser.getInstance().parseResponse(item, xml == null ? null : xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Children come back as a Vector from the item's NodeList, in reply order.
	 */
	private static Vector<?> items(MenuItem item) {
		return item.getData().toVector();
	}

	/**
	 * Compares all six ResultEntry fields; attributes absent from the XML are expected as null.
	 */
	private static void assertAction(ResultEntry a, String id, String name, int type, String p1, String p2, String msg) {
		assertEquals(id, a.getAction());
		assertEquals(name, a.getLabel());
		assertEquals(type, a.getType());
		assertEquals(p1, a.getParam1());
		assertEquals(p2, a.getParam2());
		assertEquals(msg, a.getMessage());
	}

	@Test
	public void listLotteryTextAndGameReplies() throws Exception {
		MenuItem top = new MenuItem("8", "Game");
		assertEquals(0, parse(top, "<root><list>"
				+ "<i id='11' name='Truyện cười'><action id='a1' name='Tải về' type='1' param1='TC 11' param2='8x88' msg='Gửi tin?'/></i>"
				+ "<i id='12' name='Thơ'/></list></root>"));
		Vector<?> list = items(top);
		assertEquals(2, list.size());
		MenuItem first = (MenuItem) list.get(0), second = (MenuItem) list.get(1);
		assertEquals("11", first.getId());
		assertEquals("Truyện cười", first.getName());
		assertEquals(0, first.getType());
		// A child's parent is the NodeList holding it, not the MenuItem, and that list's cursor
		// points back to top.
		assertSame(top.getData(), first.getParent());
		assertSame(top, top.getData().getCursor());
		assertEquals(1, first.getActions().size());
		assertAction((ResultEntry) first.getActions().get(0), "a1", "Tải về", 1, "TC 11", "8x88", "Gửi tin?");
		assertEquals("12", second.getId());
		assertEquals(0, second.getActions().size());
		// The item records the same response type that parse returned.
		assertEquals(0, top.getResponseType());

		// a new reply for the same item replaces its children
		assertEquals(1, parse(top, "<root><lottery><i id='db' name='Giải ĐB'>12345</i><i id='g7' name='Giải bảy'>01 - 23</i></lottery></root>"));
		// Still two children, but now the lottery entries: the earlier list children are gone.
		list = items(top);
		assertEquals(2, list.size());
		ConfigEntry prize = (ConfigEntry) list.get(0);
		assertEquals("db", prize.getId());
		assertEquals("Giải ĐB", prize.getName());
		// For a lottery entry the element's text becomes the label, and name keeps the prize
		// title.
		assertEquals("12345", prize.getLabel());
		assertEquals(1, prize.getType());
		assertEquals("01 - 23", ((ConfigEntry) list.get(1)).getLabel());
		assertEquals(1, top.getResponseType());

		// <text>: its own text, paragraphs and image slots in order, and its actions
		assertEquals(100, parse(top, "<root><text id='t1'>Mở đầu<para>$Tiêu đề</para><img>anh1.png</img><para>Đoạn hai</para>"
				+ "<action id='x' name='Xem' type='3' param1='http://127.0.0.1:1/x'/></text></root>"));
		list = items(top);
		assertEquals(1, list.size());
		Category page = (Category) list.get(0);
		assertEquals("t1", page.getId());
		assertEquals(6, page.getType());
		Vector<?> parts = page.getItems();
		// The leading text, the two paragraphs and the image slot come in document order; the
		// action is kept apart in getActions.
		assertEquals(4, parts.size());
		assertEquals("Mở đầu", parts.get(0));
		assertEquals("$Tiêu đề", parts.get(1));
		assertEquals("anh1.png", ((ImageSlot) parts.get(2)).getId());
		assertEquals("Đoạn hai", parts.get(3));
		// An action with only param1 leaves param2 and msg null.
		assertAction((ResultEntry) page.getActions().get(0), "x", "Xem", 3, "http://127.0.0.1:1/x", null, null);

		// <game>: rating, actions and the <desc> parts
		assertEquals(8, parse(top, "<root><game><i id='g5' name='Rắn săn mồi' rate='4'>"
				+ "<action id='d' name='Tải game' type='1' param1='GAME 5' param2='8x88'/>"
				+ "<desc>Giới thiệu<para>Hay</para><img>g5.png</img></desc></i></game></root>"));
		Category game = (Category) items(top).get(0);
		assertEquals("g5", game.getId());
		assertEquals("Rắn săn mồi", game.getName());
		assertEquals(8, game.getType());
		assertEquals(4, game.getRating());
		assertAction((ResultEntry) game.getActions().get(0), "d", "Tải game", 1, "GAME 5", "8x88", null);
		parts = game.getItems();
		assertEquals(3, parts.size());
		assertEquals("Giới thiệu", parts.get(0));
		assertEquals("Hay", parts.get(1));
		assertEquals("g5.png", ((ImageSlot) parts.get(2)).getId());
	}

	@Test
	public void contentTypesPickTheItemKindAndCarryThePaging() throws Exception {
		MenuItem top = new MenuItem("7", "Âm nhạc");
		// Content type 7 builds TitledItems: file becomes the content, singer the title, and
		// icon='1' sets hasIcon.
		assertEquals(7, parse(top, "<root><content type='7' page='2' numpage='5' cv='1'>"
				+ "<i id='s1' name='Bài một' file='s1.mp3' comp='NS' subtitle='Phụ đề' singer='Ca sĩ' icon='1'>"
				+ "<action id='r' name='Nhạc chờ' type='1' param1='NC s1' param2='9x99'/></i></content></root>"));
		NodeList data = top.getData();
		// The paging attributes land on the NodeList, not on the items.
		assertEquals(2, data.getPage()); // page
		assertEquals(5, data.getPageCount()); // numpage
		assertTrue(data.isModified()); // cv=1
		TitledItem song = (TitledItem) data.getHead();
		assertEquals("s1", song.getId());
		assertEquals("Bài một", song.getName());
		assertEquals(7, song.getType());
		assertEquals("s1.mp3", song.getContent());
		assertEquals("Phụ đề", song.getSubtitle());
		assertEquals("Ca sĩ", song.getTitle());
		assertTrue(song.hasIcon());
		assertEquals(1, song.getActions().size());
		assertEquals(7, top.getResponseType());

		// no paging attributes: page 0 of 1, not marked
		assertEquals(2, parse(top, "<root><content type='2'><i id='n1' name='VN-Index'><desc>512,3</desc></i></content></root>"));
		// data is the same NodeList object as before, so reparsing updates it in place and resets
		// the paging fields.
		assertEquals(0, data.getPage());
		assertEquals(1, data.getPageCount());
		assertFalse(data.isModified());
		TextItem row = (TextItem) data.getHead();
		assertEquals("VN-Index", row.getName());
		assertEquals("512,3", row.getContent());
		assertEquals(2, row.getType());

		// Type 3 builds a NewsItem: the element's text is the content and its type attribute is
		// the kind.
		assertEquals(3, parse(top, "<root><content type='3'><i id='h1' name='Tin một' type='hot'>Nội dung tin</i></content></root>"));
		NewsItem news = (NewsItem) data.getHead();
		assertEquals("Tin một", news.getName());
		assertEquals("Nội dung tin", news.getContent());
		assertEquals("hot", news.getKind());
		assertEquals(3, news.getType());

		// exchange rates: id, buy, sell; no sell shows the buy value
		assertEquals(4, parse(top, "<root><content type='4'><i id='USD' buy='23.100' sell='23.400'/><i id='EUR' buy='25.000'/></content></root>"));
		Vector<?> list = items(top);
		LabeledItem usd = (LabeledItem) list.get(0), eur = (LabeledItem) list.get(1);
		assertEquals("USD", usd.getId());
		// For rates, buy goes in name and sell in label; EUR has no sell, so its label is its buy
		// value, 25.000.
		assertEquals("23.100", usd.getName());
		assertEquals("23.400", usd.getLabel());
		assertEquals(4, usd.getType());
		assertEquals("25.000", eur.getLabel());

		// Type 6 builds a plain MenuItem carrying desc as content, plus the subtitle and the icon
		// flag.
		assertEquals(6, parse(top, "<root><content type='6'><i id='m1' name='Mục' subtitle='phụ' icon='1'><desc>mô tả</desc></i></content></root>"));
		MenuItem entry = (MenuItem) data.getHead();
		assertEquals(6, entry.getType());
		assertEquals("mô tả", entry.getContent());
		assertEquals("phụ", entry.getSubtitle());
		assertTrue(entry.hasIcon());

		// any other type: a general list whose serviceType, when given, is the item's type
		assertEquals(0, parse(top, "<root><content type='5'>"
				+ "<i id='o1' name='Tra từ' serviceType='15' subtitle='s' icon='0'><desc>d</desc><action id='q' name='Hỏi' type='2'/></i>"
				+ "<i id='o2' name='Khác'/></content></root>"));
		list = items(top);
		MenuItem lookup = (MenuItem) list.get(0), other = (MenuItem) list.get(1);
		// serviceType 15 replaces the content type, and icon='0' clears hasIcon.
		assertEquals(15, lookup.getType());
		assertEquals("d", lookup.getContent());
		assertEquals("s", lookup.getSubtitle());
		assertFalse(lookup.hasIcon());
		assertAction((ResultEntry) lookup.getActions().get(0), "q", "Hỏi", 2, null, null, null);
		// o2 has no serviceType, so it takes the content type 5; with no desc its content is ""
		// rather than null.
		assertEquals(5, other.getType());
		assertEquals("", other.getContent());
		assertEquals(0, top.getResponseType());
	}

	@Test
	public void copyMessagesAndServerListAreStoredBesideTheItems() throws Exception {
		// Cleared first so the size checks below count only this reply's messages.
		CommandQueue.getQueue().removeAllElements();
		MenuItem top = new MenuItem("1", "Xổ số");
		// only the kinds that build items set the screen type; the others leave it as it is
		assertEquals(0, parse(top, "<root><copy id='KH42'/>"
				+ "<messages><m type='2' text='Xin chào' msg='M1'/><m type='4' text='http://127.0.0.1:1/dv' msg='Đăng ký?'/></messages>"
				+ "<list><i id='1' name='A'/></list><error/><api/><svr>127.0.0.5;127.0.0.6</svr></root>"));
		assertEquals(1, items(top).size());
		assertEquals("KH42", SettingsStore.getInstance().getSettingValue());
		Vector<?> queue = CommandQueue.getQueue();
		// Both <m> elements are queued in reply order, keeping type, text as value, and msg.
		assertEquals(2, queue.size());
		CommandQueue notice = (CommandQueue) queue.get(0), confirm = (CommandQueue) queue.get(1);
		assertEquals(2, notice.getType());
		assertEquals("Xin chào", notice.getValue());
		assertEquals("M1", notice.getMessage());
		assertEquals(4, confirm.getType());
		assertEquals("http://127.0.0.1:1/dv", confirm.getValue());
		assertEquals("Đăng ký?", confirm.getMessage());
		assertEquals("127.0.0.6", ItemStore.getInstance().nextItem());
		assertEquals("127.0.0.5", ItemStore.getInstance().nextItem());

		// with no item (the "UpdatePhone" reply) only messages and the server list are read
		CommandQueue.getQueue().removeAllElements();
		assertEquals(-1, parse(null, "<root><svr>127.0.0.7</svr><messages><m type='3' text='' msg=''/></messages>"
				+ "<copy id='KH99'/><list><i id='9' name='Z'/></list></root>"));
		// With no item, <copy> is skipped, so the code saved above stays KH42, and <list> builds
		// nothing.
		assertEquals("KH42", SettingsStore.getInstance().getSettingValue());
		// queue was fetched before the clear and still shows the new entry, so getQueue hands out
		// one shared Vector.
		assertEquals(1, queue.size());
		assertEquals(3, ((CommandQueue) queue.get(0)).getType());
		assertEquals("127.0.0.7", ItemStore.getInstance().nextItem());
	}

	@Test
	public void apiResultGivesCodeTypeAndMessage() throws Exception {
		// parseResult returns err_code, ret_type and err_msg in that order; a missing ret_type
		// gives "0", as the second call shows.
		assertArrayEquals(new String[] { "5", "2", "Sai mã" }, ResponseParser.parseResult(
				"<root><api ret_type='2'><err_code>5</err_code><err_msg>Sai mã</err_msg></api></root>".getBytes(StandardCharsets.UTF_8)));
		assertArrayEquals(new String[] { "0", "0", "Thành công" }, ResponseParser.parseResult(
				"<root><api><err_code>0</err_code><err_msg>Thành công</err_msg></api></root>".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void badRepliesThrowForTheScreensToShowError() throws Exception {
		MenuItem top = new MenuItem("6", "Tin tức");
		// Only a null reply is pinned to IllegalArgumentException; the malformed ones below may
		// throw any Exception.
		assertThrows(IllegalArgumentException.class, () -> parse(top, null));
		String[] bad = {
				"Lỗi máy chủ", // not XML
				"<html><body>502</body></html>", // no <root>
				"<root>chữ<list/></root>", // text among the top elements
				"<root><game><i id='g' name='x'/></game></root>", // no rate
				"<root><messages><m text='x'/></messages></root>", // no message type
				"<root><list><i id='1' name='A'><action id='a' name='b'/></i></list></root>", // no action type
				"<root><content type='x'/></root>" };
		for (String xml : bad) {
			// Each XML string is passed as the assertion message, so a failure names the reply
			// that parsed.
			assertThrows(xml, Exception.class, () -> parse(top, xml));
		}
		// parseResult throws without an <api> element and when err_code is not a number.
		assertThrows(Exception.class, () -> ResponseParser.parseResult("<root><error/></root>".getBytes(StandardCharsets.UTF_8)));
		assertThrows(Exception.class, () -> ResponseParser.parseResult(
				"<root><api><err_code>x</err_code><err_msg/></api></root>".getBytes(StandardCharsets.UTF_8)));
	}
}
