package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;

public class AccountTest {

	@Test
	public void accountInfoAndSubscriptionFromTheMainMenu() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		Phone.key(-32);
		Phone.key(-16); // "Thông tin tài khoản"
		Phone.waitFor("the account page", () -> Phone.screen() instanceof ContentScreen);
		assertEquals("-245", Phone.lastRequest("data/getdata/-245").get("id"));
		ContentScreen account = (ContentScreen) Phone.screen();
		Phone.waitFor("the customer code", () -> Phone.text(account.getContentView()).contains("Mã khách hàng: 10001"));

		Phone.key(-256);
		Phone.waitFor("the main menu again", () -> Phone.screen() == main);
		Phone.key(-32);
		Phone.key(-2);
		Phone.key(-16); // "Đăng ký thuê bao"
		Phone.waitFor("the subscription list", () -> Phone.screen() instanceof MenuScreen);
		assertEquals("10001", Phone.lastRequest("data/getdata/-246").get("copy_id"));
		MenuScreen plans = (MenuScreen) Phone.screen();
		Phone.waitFor("the plans", () -> plans.getItemView().items.getCount() == 3);
		assertEquals("Gói tháng 15.000đ", ((MenuItem) plans.getItemView().getItemAt(1).getData2()).getName());
	}
}
