package com.zd.watersort;

/**
 * Services the launcher of each platform hands in: ads, billing, rating, vibration and notifications.
 * Results come back through MainGame.videoReward and MainGame.purchased.
 */
public interface LauncherListener {
	/**
	 * The launcher both shows and hides the banner through this one method.
	 */
	void showBanner(boolean show);

	void requestNotificationPermission();

	void vibrate(long milliseconds);

	void vibrate(long[] pattern, int repeat);

	/** Shows a rewarded video for GameConfig.videoAim. */
	void showVideoAds();

	/** Shows an interstitial tagged GameConfig.interstitialAim. */
	void showFullScreenAd();

	/** Starts the purchase of a product: 401 no ads, else a theme item (see MainGame.purchased). */
	void billing(int id);

	void rate();

	boolean isNetworkConnected();

	/**
	 * The reward comes only through MainGame.videoReward, so callers check this before offering a
	 * video.
	 */
	boolean isVideoAdsReady();

	boolean hasVibrate();
}
