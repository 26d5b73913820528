/*
 * Drives the app with pointer events instead of keys. It taps a carousel entry, drags the football
 * list, taps a row to open its detail and taps the right soft-key corner to go back. It then
 * reaches the stock board by keys and opens its menu and "Thống kê" by taps. The helpers reach the
 * Canvas's protected pointer methods on the Engine by reflection; there Engine only queues each
 * event for its frame thread.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.felix.framework.core.Engine;
import org.junit.Test;

import unnamed.BaseItem;
import unnamed.DetailScreen;
import unnamed.ItemList;
import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.CategoryScreen;
import unnamed.StatisticsScreen;

public class TouchTest {

	/** A pointer event as the host hands it to the Canvas: pointerPressed, pointerDragged, pointerReleased. */
	private static void pointer(String event, int x, int y) throws Exception {
		// The methods are protected and declared on Canvas, so they are looked up there. Invoking
		// them on the Engine still runs Engine's overrides.
		Method m = Canvas.class.getDeclaredMethod("pointer" + event, int.class, int.class);
		m.setAccessible(true);
		m.invoke(Engine.getInstance(), x, y);
		// Sleeps for two of the Engine's 50 ms frames, so the frame thread can handle each event
		// before the next arrives.
		Thread.sleep(100);
	}

	private static void tap(int x, int y) throws Exception {
		pointer("Pressed", x, y);
		pointer("Released", x, y);
	}

	/** Taps the list's row 3 px above its bottom edge, as it shows on the screen now (below the list's top padding). */
	private static void tapRow(ItemList list, int index) throws Exception {
		BaseItem row = list.getItemAt(index);
		// x is the row's horizontal centre. For y, take a list at y 40 with top padding 4 and a
		// row at 60 that is 30 high, scrolled by 20: 40 + 4 + 60 + 30 - 3 - 20 = 111.
		tap(row.getX() + row.getWidth() / 2, (Integer) Phone.get(list, "y") + list.getStyle().getPadding(0) + row.getY()
				+ row.getHeight() - 3 - (Integer) Phone.get(list, "scrollY"));
	}

	@Test
	public void tapChoosesARowDragScrollsAndASoftKeyActs() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		tapRow((ItemList) Phone.get(Phone.screen(), "menu"), 2); // "Bóng đá", category 5
		Phone.waitFor("the football list", () -> Phone.screen() instanceof MenuScreen);
		Phone.lastRequest("data/getdata/5");
		MenuScreen football = (MenuScreen) Phone.screen();
		ItemList list = football.getItemView();
		Phone.waitFor("the rows", () -> list.items.getCount() == 10);

		// Starts two thirds down the screen and drags up 20 px per step, 100 px in all. Dragging
		// upward must leave scrollY above zero.
		int x = Engine.getInstance().getWidth() / 2, y = Engine.getInstance().getHeight() * 2 / 3;
		pointer("Pressed", x, y);
		for (int step = 1; step <= 5; step++) {
			pointer("Dragged", x, y - 20 * step);
		}
		pointer("Released", x, y - 100);
		Phone.waitFor("the list scrolled", () -> (Integer) Phone.get(list, "scrollY") > 0);
		assertEquals(football, Phone.screen());

		// tapRow subtracts the current scrollY, so the tap lands on row 5 where it is drawn after
		// the scroll.
		tapRow(list, 5);
		Phone.waitFor("the chosen entry", () -> Phone.screen() instanceof DetailScreen);
		assertEquals(((MenuItem) list.getItemAt(5).getDataObject()).getName(), ((DetailScreen) Phone.screen()).currentItem.getName());

		// The bottom-right corner is the right soft key's area.
		tap(Engine.getInstance().getWidth() - 5, Engine.getInstance().getHeight() - 3); // "Quay lại"
		Phone.waitFor("the list again", () -> Phone.screen() == football);

		// -256 is the back/clear code; six right moves and fire then pick "Tiện ích".
		Phone.key(-256);
		for (int i = 0; i < 6; i++) {
			Phone.key(-8);
		}
		Phone.key(-16); // "Tiện ích"
		Phone.waitFor("the utilities", () -> Phone.screen() instanceof MenuScreen && Phone.screen() != football);
		Phone.waitFor("its rows", () -> ((MenuScreen) Phone.screen()).getItemView().items.getCount() == 4);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-16); // "Chứng khoán"
		Phone.waitFor("the stock board", () -> Phone.screen() instanceof CategoryScreen);
		CategoryScreen board = (CategoryScreen) Phone.screen();
		// The bottom-left corner is the left soft key's area, which opens the board's menu.
		tap(5, Engine.getInstance().getHeight() - 3); // "Menu"
		Phone.waitFor("its menu open", () -> (Boolean) Phone.get(board.getMenuBar(), "menuOpen"));
		// Row 1 of the opened left menu; tapRow uses the menu list's own y, padding and scroll.
		tapRow(board.getMenuBar().getLeftMenu(), 1); // "Thống kê"
		Phone.waitFor("the statistics", () -> Phone.screen() instanceof StatisticsScreen);
	}
}
