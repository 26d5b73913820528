/*
 * Opens "Tin tức" from the main menu, which shows one headline at a time on a DetailScreen. It
 * checks the title, the text and the left key, then steps to the next and previous item by id.
 * Finally it opens item 601's own ContentScreen, fetched from data/getdata/601, and goes back.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.DetailScreen;
import unnamed.MainMenuScreen;

public class NewsTest {

	@Test
	public void headlineNeighboursAndTheItemsOwnPage() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-16); // "Tin tức"
		Phone.waitFor("the news", () -> Phone.screen() instanceof DetailScreen);
		DetailScreen news = (DetailScreen) Phone.screen();
		assertEquals("Tin tức", Phone.get(news, "marqueeText"));
		// Phone.text joins the content view's string lines with spaces, so only the start of the
		// headline's text is compared.
		assertTrue(Phone.text(news.getContentView()).startsWith("$Khai mạc hội chợ"));
		assertEquals("Chi tiết", Phone.get(Phone.get(news.getMenuBar(), "leftKey"), "text"));

		Phone.key(-8);
		Phone.waitFor("the next item", () -> "602".equals(news.currentItem.getId()));
		assertTrue(Phone.text(news.getContentView()).contains("Giá xăng giảm 300"));
		Phone.key(-4);
		Phone.waitFor("the first item again", () -> "601".equals(news.currentItem.getId()));

		Phone.key(-16); // its own page: a text page with an image and an action
		Phone.waitFor("the item's page", () -> Phone.screen() instanceof ContentScreen && Phone.screen() != news);
		assertEquals("601", Phone.lastRequest("data/getdata/601").get("id"));
		ContentScreen page = (ContentScreen) Phone.screen();
		Phone.waitFor("the page's text", () -> page.getContentView() != null
				&& Phone.text(page.getContentView()).contains("Hội chợ kéo dài"));
		// The page's text begins with the item's own content, then its paragraphs, joined by
		// single spaces.
		assertTrue(Phone.text(page.getContentView()).startsWith(page.currentItem.getContent() + " $Khai mạc"));
		assertEquals("Gửi bài cho bạn", Phone.get(Phone.get(page.getMenuBar(), "leftKey"), "text"));
		Phone.key(-256);
		// Back returns the same DetailScreen object, not a new one.
		Phone.waitFor("the news again", () -> Phone.screen() == news);
	}
}
