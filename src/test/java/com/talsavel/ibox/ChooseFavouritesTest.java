/*
 * Checks the favourites settings of the stock board. Ticking rows stores their codes in ListStore
 * slot 0 in list order, and saving shows tab 0 with only the stored rows. The settings list
 * reopens with the same rows ticked, and a stored code that the report lacks is left out of tab 0
 * and of the statistics.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import unnamed.ItemList;
import unnamed.ListStore;
import unnamed.SaveListScreen;
import unnamed.CategoryScreen;
import unnamed.StatisticsScreen;

public class ChooseFavouritesTest {

	@Test
	public void tickedRowsAreSavedShownInTheFirstTabAndComeBackTicked() throws Exception {
		CategoryScreen board = StockBoardTest.open();
		SaveListScreen settings = Phone.press(SaveListScreen.class, -32, -2, -2, -16); // "Thiết lập"
		ItemList list = settings.getItemView();
		Phone.key(-16); // VNM
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-16); // HPG
		// A tick shows as isFocused, here on rows 0 and 2.
		Phone.waitFor("two ticks", () -> list.getItemAt(0).isFocused() && list.getItemAt(2).isFocused());
		Phone.press(CategoryScreen.class, -32); // "Lưu"
		assertEquals(Arrays.asList("VNM", "HPG"), ListStore.load(0));
		assertEquals(0, Phone.get(board, "tabIndex")); // "D/s Chọn" shows only the stored rows
		// cachedItems of the board holds the stored codes in the same order as the store.
		assertEquals(Arrays.asList("VNM", "HPG"), Phone.get(board, "cachedItems"));

		ItemList again = Phone.press(SaveListScreen.class, -32, -2, -2, -16).getItemView();
		assertTrue(again.getItemAt(0).isFocused());
		assertFalse(again.getItemAt(1).isFocused());
		assertTrue(again.getItemAt(2).isFocused());

		// XYZ comes first in the store, so HPG is the only stored code the report holds, and the
		// chart then opens for HPG.
		ListStore.save(0, new Vector<>(Arrays.asList("XYZ", "HPG"))); // a stored code the report lacks
		Phone.press(CategoryScreen.class, -64); // tab 0 shows HPG alone
		StatisticsScreen chart = Phone.press(StatisticsScreen.class, -32, -2, -16); // "Thống kê"
		assertEquals("HPG", Phone.get(chart, "productCode"));
	}
}
