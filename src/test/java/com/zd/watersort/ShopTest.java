/*
 * Drives the theme shop, opened from the settings dialog, and checks its effect on Model, on the
 * saved preferences and on the home screen's pictures. Items are found by their position in a shop
 * tab's table, and textures are compared by identity with the assets the home screen draws.
 * Ownership is seeded through type<n>_number<m> preferences and gems through coin, and a video tap
 * pays after one frame.
 */
package com.zd.watersort;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zd.watersort.dialog.BuyThemeDialog;
import com.zd.watersort.dialog.GetThemeDialog;
import com.zd.watersort.dialog.SetDialog;
import com.zd.watersort.dialog.ThemeDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.Model;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The theme shop: choosing, buying and unlocking backgrounds, bottles and colours, and free gems. */
public class ShopTest extends GameTest {

	/** Starts at level 4 (settings button shown) and opens the shop through the settings. */
	private ThemeDialog openShop() {
		prefs.putInteger("level", 4);
		startGame();
		waitSeconds(1);
		tap(find("set"));
		waitSeconds(0.5f);
		tap(SetDialog.instance.shop);
		waitSeconds(1);
		return ThemeDialog.instance;
	}

	/** The i-th item of a shop tab. */
	private static Group unit(Table table, int i) {
		// Only Group children count, so other actors between the items are skipped.
		for (Actor actor : table.getChildren()) {
			// i is decremented after the compare, so for i = 2 the first group leaves 1, the
			// second leaves 0 and the third is returned.
			if (actor instanceof Group && i-- == 0) return (Group) actor;
		}
		// Fewer than i + 1 groups fails the test here.
		throw new AssertionError("no unit");
	}

	private static TextureRegion region(Image image) {
		// Assumes the image draws a TextureRegionDrawable; any other drawable fails the cast.
		return ((TextureRegionDrawable) image.getDrawable()).getRegion();
	}

	@Test
	public void choosingAnOwnedBackgroundBottleAndColourChangesTheHomeScreen() {
		// Background 2, bottle 1 and colour 2 are marked owned, so choosing them costs nothing.
		prefs.putBoolean("type0_number2", true);
		prefs.putBoolean("type1_number1", true);
		prefs.putBoolean("type2_number2", true);
		ThemeDialog shop = openShop();
		HomeScreen home = HomeScreen.instance;

		tap(unit(shop.bgTable, 2));
		assertEquals(2, Model.bgID);
		// Background index 2 uses the file bg3.png.
		assertSame(AssetsUtil.loadImageAndReturn("bg/bg3.png"), region(home.bg).getTexture());

		tap(shop.containerSelect);
		// Waits for the tab switch before tapping its items.
		waitSeconds(0.5f);
		tap(unit(shop.containerTable, 1));
		assertEquals(1, Model.containerID);
		assertSame(AssetsUtil.containerImage[1][1], region(home.containerActors[0].bg));

		tap(shop.colorSelect);
		waitSeconds(0.5f);
		tap(unit(shop.colorTable, 2));
		assertEquals(2, Model.colorID);
		int block = home.containerActors[0].containerData.colorStack.get(0).color;
		// The colour comes from palette 2, indexed by the colour number of tube 0's bottom block.
		assertEquals(new Color(ColorUtil.color[2][block]), home.containerActors[0].findActor("color").getColor());
	}

	@Test
	public void buyingABottleWithGemsAndUsingItChangesTheTubes() {
		prefs.putInteger("coin", 1000);
		ThemeDialog shop = openShop();
		tap(shop.containerSelect);
		waitSeconds(0.5f);
		Group bottle = unit(shop.containerTable, 1);
		tap(bottle);
		// 1000 gems minus 300 for bottle 1.
		assertEquals(700, Model.coin);
		assertEquals("700", shop.coinNum.getText().toString());
		// The pay badge hides once the bottle is owned.
		assertFalse(bottle.findActor("pay").isVisible());
		waitSeconds(0.5f);
		// Buying opens GetThemeDialog, whose use button applies the bottle.
		tap(GetThemeDialog.instance.use);
		waitSeconds(0.5f);
		assertEquals(1, Model.containerID);
		assertSame(AssetsUtil.containerImage[1][1], region(HomeScreen.instance.containerActors[0].bg));
		// pause writes the owned flag and the gem count to preferences.
		game.pause();
		assertTrue(Model.preferences.getBoolean("type1_number1"));
		assertEquals(700, Model.preferences.getInteger("coin"));
	}

	@Test
	public void gemsBelowThePriceBuyNothingAndShowTheNotEnoughToast() {
		prefs.putInteger("coin", 399);
		ThemeDialog shop = openShop();
		tap(shop.colorSelect);
		waitSeconds(0.5f);
		tap(unit(shop.colorTable, 2));
		frame();
		// 399 is short of the price, so the gems and ownership stay unchanged.
		assertEquals(399, Model.coin);
		assertFalse(Model.havePurchased[2][2]);
		assertTrue(shop.noenough.isVisible());
	}

	@Test
	public void watchingVideosUnlocksABackgroundAtItsPrice() {
		ThemeDialog shop = openShop();
		Group bg = unit(shop.bgTable, 2);
		tap(bg);
		frame();
		// Each video is counted under bg_2_videoNum, and the item's badge shows progress out of 2.
		assertEquals(1, Model.preferences.getInteger("bg_2_videoNum"));
		assertEquals("1/2", ((Label) ((Group) bg.findActor("ad")).findActor("num")).getText().toString());
		assertFalse(Model.havePurchased[0][2]);
		tap(bg);
		frame();
		// The second video reaches the price and the background becomes owned.
		assertTrue(Model.havePurchased[0][2]);
		waitSeconds(0.5f);
		tap(GetThemeDialog.instance.use);
		assertEquals(2, Model.bgID);
		assertSame(AssetsUtil.loadImageAndReturn("bg/bg3.png"), region(HomeScreen.instance.bg).getTexture());
	}

	@Test
	public void freeGemsFirstWithoutVideoThenByVideoThenAfterTheCooldown() {
		ThemeDialog shop = openShop();
		// Cleared so the check below shows that the first claim needs no video.
		GameConfig.videoAim = null;
		tap(shop.adCoin);
		// The first claim gives 25 gems free and clears isFirstGetGem.
		assertEquals(25, Model.coin);
		assertFalse(Model.isFirstGetGem);
		assertNull(GameConfig.videoAim);
		waitSeconds(2.5f);
		assertEquals("25", shop.coinNum.getText().toString());

		tap(shop.adCoin);
		frame();
		// A video claim adds 125, from 25 to 150, and stamps adCoinTime with the current time.
		assertEquals(150, Model.coin);
		assertTrue(System.currentTimeMillis() - Model.adCoinTime < 5000);
		waitSeconds(1);
		tap(shop.adCoin);
		frame();
		// Within the cooldown another tap pays nothing and shows the countdown.
		assertEquals(150, Model.coin);
		assertTrue(shop.nextVideo.isVisible());
		assertTrue(((Label) shop.nextVideo.findActor("title")).getText().toString().startsWith("Next video ad in: 04:5"));
	}

	@Test
	public void themeOfferShowsOnceAtLevel17AndOpensTheShop() {
		prefs.putInteger("level", 17);
		startGame();
		BuyThemeDialog offer = BuyThemeDialog.instance;
		assertNotNull(offer.getStage());
		// The flag is set as soon as the offer shows.
		assertTrue(Model.isShowedTheme);
		waitSeconds(0.5f);
		tap(offer.shop);
		waitSeconds(0.5f);
		assertNull(offer.getStage());
		assertNotNull(ThemeDialog.instance.getStage());

		game.pause();
		game.dispose();
		startGame();
		// After the restart the offer is not built again, so instance is still the old dialog.
		assertSame(offer, BuyThemeDialog.instance);
	}
}
