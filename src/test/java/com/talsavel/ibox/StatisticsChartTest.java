/*
 * Goes from the stock board into the statistics screen for its second row, picks the second
 * period, and checks the chart request and the image that comes back. Two right-soft-key presses
 * then take it back to the board. It starts from StockBoardTest.open.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.felix.framework.core.ImageResource;
import org.junit.Test;

import unnamed.CategoryScreen;
import unnamed.StatisticsScreen;

public class StatisticsChartTest {

	@Test
	public void choosingAPeriodShowsTheChartOfTheSelectedRowAndBackReturnsToThePeriods() throws Exception {
		CategoryScreen board = StockBoardTest.open();
		Phone.key(-2); // the second row, FPT
		// In the Engine's key codes -32 is the left soft key, -2 down and -16 fire.
		StatisticsScreen chart = Phone.press(StatisticsScreen.class, -32, -2, -16); // "Thống kê"
		assertEquals(5, chart.getItemView().items.getCount());

		Phone.key(-2);
		Phone.key(-16); // "Thống kê 2 tuần"
		Phone.waitFor("the chart", () -> Phone.get(chart, "dataReady").equals(true));
		Map<String, String> asked = Phone.lastRequest("resource/createimage");
		assertEquals("FPT", asked.get("code"));
		assertEquals("2", asked.get("type"));
		// The requested width is the board's width less 5. The height is the board's height less
		// one row, its spacing and 5 more, and the returned image must match the requested width.
		assertEquals("" + (board.getWidth() - 5), asked.get("width"));
		assertEquals("" + (board.getHeight() - Dimens.rowHeight - Dimens.rowSpacing - 5), asked.get("height"));
		assertEquals(board.getWidth() - 5, ((ImageResource) Phone.get(chart, "chartImage")).getWidth());

		// The first right-soft-key press only clears the chart and leaves the same screen showing
		// its periods, so a second press is needed to reach the board.
		Phone.key(-64);
		Phone.waitFor("the periods again", () -> Phone.get(chart, "dataReady").equals(false));
		assertEquals(chart, Phone.screen());
		Phone.press(CategoryScreen.class, -64);
	}
}
