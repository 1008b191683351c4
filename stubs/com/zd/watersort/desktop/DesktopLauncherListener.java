package com.zd.watersort.desktop;

import com.badlogic.gdx.Screen;
import com.zd.watersort.GameConfig;
import com.zd.watersort.LauncherListener;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.dialog.VideoLoadDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

import java.util.Arrays;

/**
 * Stand-in for the phone launcher's ad, billing, rating, vibration and notification services on the
 * desktop. A rewarded video is watched at once unless the game is started with
 * -Dwatersort.novideo=true; billing always answers unpaid (only a test reports a purchase, through
 * MainGame.purchased); everything else prints one line.
 */
public class DesktopLauncherListener implements LauncherListener {
	private final boolean videoLoaded = !Boolean.getBoolean("watersort.novideo");

	@Override
	public void showBanner(boolean show) {
		if (!Model.noads) System.out.println("banner shown: " + show);
	}

	@Override
	public void requestNotificationPermission() {
		System.out.println("notification permission requested");
	}

	@Override
	public void vibrate(long milliseconds) {
		if (Model.isVibration && hasVibrate()) System.out.println("vibrate " + milliseconds + " ms");
	}

	@Override
	public void vibrate(long[] pattern, int repeat) {
		if (Model.isVibration && hasVibrate()) System.out.println("vibrate " + Arrays.toString(pattern));
	}

	@Override
	public void showVideoAds() {
		if (videoLoaded) {
			System.out.println("rewarded video watched: " + GameConfig.videoAim);
			MainGame.instance.videoReward();
			return;
		}
		// As on the phone: wait for a video to load, then tell the player none is available.
		Screen screen = MainGame.instance.getScreen();
		VideoLoadDialog dialog = new VideoLoadDialog(screen instanceof DailyScreen ? 1 : screen instanceof SpLevelScreen ? 2 : 0);
		((BaseScreen) screen).getStage().addActor(dialog);
		ViewUtil.center_group(dialog);
	}

	@Override
	public void showFullScreenAd() {
		if (!Model.noads) System.out.println("interstitial: " + GameConfig.interstitialAim);
	}

	@Override
	public void billing(int id) {
		System.out.println("purchase of " + id + " requested: not paid");
	}

	@Override
	public void rate() {
		System.out.println("rating requested");
	}

	@Override
	public boolean isNetworkConnected() {
		return true;
	}

	@Override
	public boolean isVideoAdsReady() {
		return videoLoaded;
	}

	@Override
	public boolean hasVibrate() {
		return true;
	}
}
