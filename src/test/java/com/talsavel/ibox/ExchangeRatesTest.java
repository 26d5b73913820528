/*
 * Opens the exchange rates from the utilities list and checks the page title, the USD and EUR rows
 * with code, buy and sell values, the count of six rows, scrolling down to -100 and back to 0, and
 * the return to the same tools list.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.LabeledItem;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;
import unnamed.PriceListPage;

public class ExchangeRatesTest {

	@Test
	public void currencyBuySellRowsScrollAndBack() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-8);
		Phone.key(-8);
		Phone.key(-8);
		Phone.key(-16); // "Tiện ích"
		Phone.waitFor("the tools", () -> Phone.screen() instanceof MenuScreen);
		MenuScreen tools = (MenuScreen) Phone.screen();
		// The four rows are waited for so that the three -2 presses land on the fourth row.
		Phone.waitFor("four tools", () -> tools.getItemView().items.getCount() == 4);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-16); // "Tỷ giá ngoại tệ"
		Phone.waitFor("the rates", () -> Phone.screen() instanceof PriceListPage);
		PriceListPage page = (PriceListPage) Phone.screen();
		assertEquals("Tỷ giá ngoại tệ", Phone.get(page, "marqueeText"));
		// The head of the data is USD, the first row shown.
		LabeledItem usd = (LabeledItem) page.currentItem.getData().getHead();
		assertEquals("USD 25.120 25.480", usd.getId() + " " + usd.getName() + " " + usd.getLabel());
		// getPrevious leads from the head to the next row shown, here EUR.
		LabeledItem eur = (LabeledItem) usd.getPrevious();
		assertEquals("EUR 27.050 28.410", eur.getId() + " " + eur.getName() + " " + eur.getLabel());
		assertEquals(6, page.currentItem.getData().getCount());

		// Keys are sent only once the measured content is taller than the page height less one row
		// and its spacing, so the scroll checks do not run on an unmeasured page.
		Phone.waitFor("the page measured", () -> (Integer) Phone.get(page, "contentHeight") > page.getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
		Phone.key(-2);
		// One -2 press moves scrollOffset from 0 to -100, and one -1 press brings it back to 0.
		Phone.waitFor("scrolled down", () -> (Integer) Phone.get(page, "scrollOffset") == -100);
		Phone.key(-1);
		Phone.waitFor("scrolled up", () -> (Integer) Phone.get(page, "scrollOffset") == 0);
		Phone.key(-256);
		Phone.waitFor("the tools again", () -> Phone.screen() == tools);
	}
}
