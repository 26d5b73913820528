/*
 * Opens the stock board from the main menu and checks its rows, tab switching, row selection and
 * the reload that "Cập nhật" triggers. open() is shared with StatisticsChartTest. rows() turns the
 * board's rows into one text line each, so a snapshot taken before an action can be compared as a
 * string with one taken after.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.ReportRow;
import unnamed.CategoryScreen;

public class StockBoardTest {

	/** The stock board: "Tiện ích" (category 11), its third row "Chứng khoán" (content type 2). */
	static CategoryScreen open() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.press(MainMenuScreen.class);
		// Three right moves, then fire, on the main menu, followed by two down moves and fire on
		// the next screen.
		Phone.press(MenuScreen.class, -8, -8, -8, -16);
		return Phone.press(CategoryScreen.class, -2, -2, -16);
	}

	static String rows(CategoryScreen board) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object o : (Vector<?>) Phone.get(board, "rows")) {
			ReportRow r = (ReportRow) o;
			// Each row gives "label value change extra" and a newline, so split("\n") on the
			// result counts the rows.
			sb.append(r.label).append(' ').append(r.value).append(' ').append(r.change).append(' ').append(r.extra).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void boardShowsRowsAndTabsAndItsUpdateReloads() throws Exception {
		CategoryScreen board = open();
		assertTrue(((MenuItem) board.currentItem.getData().getHead()).getName().startsWith("Bảng giá HOSE"));
		String first = rows(board);
		assertEquals(8, first.split("\n").length);
		// (?s) lets .* cross newlines. The first row must be VNM with a decimal value, a signed
		// change and a whole number, and FPT and MWG must follow somewhere after it.
		assertTrue(first, first.matches("(?s)VNM [0-9.]+ [+-][0-9.]+ [0-9]+\nFPT .*MWG .*"));
		assertEquals(1, Phone.get(board, "tabIndex")); // nothing chosen yet: "Tất cả"
		// Left moves the tab index from 1 to 0.
		Phone.key(-4);
		Phone.waitFor("tab D/s Chọn", () -> Phone.get(board, "tabIndex").equals(0));
		// Right, then down; the wait checks only that the selection has reached index 1.
		Phone.key(-8);
		Phone.key(-2);
		Phone.waitFor("the second row", () -> Phone.get(board, "selectedIndex").equals(1));

		Phone.key(-32);
		Phone.key(-16); // "Cập nhật"
		// Waits until the rows differ from the first snapshot. The reload must then have asked for
		// id 2 and still give 8 rows.
		Phone.waitFor("new rows", () -> !rows(board).equals(first));
		assertEquals("2", Phone.lastRequest("data/getdata/2").get("id"));
		assertEquals(8, rows(board).split("\n").length);
	}
}
