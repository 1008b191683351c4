/*
 * Waiting dialog shown while a rewarded video loads. After 0.3 s, an action on the spinner image
 * turns it and asks the launcher each frame whether an ad is ready. If one is, it shows the ad and
 * exits. If loadTime passes first, it fades the spinner and close button, opens a NoVideoDialog on
 * the screen picked by souce, and removes itself. The close button is made untouchable, so only
 * these two outcomes end the dialog.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.ViewUtil;

public class VideoLoadDialog extends BaseDialog {
    public static VideoLoadDialog instance;
    public int souce;
    public float loadTime;
    public Image load;
    /**
     * loadTime is set before init because the polling action reads it: 5 s with a network
     * connection, 2.2 s without.
     */
    public VideoLoadDialog(int souce) {
        this.souce = souce;
        if (instance != null) instance.remove();
        instance = this;
        if (MainGame.launcherListener.isNetworkConnected())
            loadTime = 5f;
        else loadTime = 2.2f;

        init();
    }

    @Override
    protected void init() {
        this.TAG = "res/video_load.json";
        super.init();

        load = group.findActor("load");
        load.addAction(new Action() {
            float time = 0;
            @Override
            public boolean act(float delta) {
                // Returning false keeps the action running next frame. Each true return removes
                // it, which stops polling after either outcome.
                if ((time += delta) < 0.3f) return false;
                // The spinner turns 180 degrees per second clockwise once the delay has passed. At
                // time 1.3, (1.3 - 0.3) * -180 = -180; % 360 keeps the value between -360 and 0.
                load.setRotation((time - 0.3f) * -180 % 360);
                if (MainGame.launcherListener.isVideoAdsReady()) {
                    MainGame.launcherListener.showVideoAds();
                    exitAction(Actions.run(() -> instance.remove()));
                    return true;
                }else if (time < loadTime) return false;
                else {
                    // This sequence runs on the dialog itself, not on load. The 0.2 s delay
                    // matches the fade, so the dialogs swap only after the spinner has faded.
                    addAction(Actions.sequence(Actions.run(() -> {
                        load.addAction(Actions.fadeOut(0.2f, Interpolation.sineIn));
                        closeButton.addAction(Actions.fadeOut(0.2f, Interpolation.sineIn));
                    }), Actions.delay(0.2f), Actions.run(() -> {
                        // 0 targets HomeScreen, 1 DailyScreen and 2 SpLevelScreen. Any other value
                        // adds no dialog, but this one is still removed.
                        switch (souce) {
                            case 0:
                                NoVideoDialog noVideoDialog = new NoVideoDialog();
                                HomeScreen.instance.getStage().addActor(noVideoDialog);
                                ViewUtil.center_group(noVideoDialog);
                                break;
                            case 1:
                                noVideoDialog = new NoVideoDialog();
                                DailyScreen.instance.getStage().addActor(noVideoDialog);
                                ViewUtil.center_group(noVideoDialog);
                                break;
                            case 2:
                                noVideoDialog = new NoVideoDialog();
                                SpLevelScreen.instance.getStage().addActor(noVideoDialog);
                                ViewUtil.center_group(noVideoDialog);
                                break;
                        }
                        instance.remove();
                    })));
                }
                return true;
            }
        });

        // Touch is turned off after super.init(), and nothing in this class turns it back on.
        closeButton.setTouchable(Touchable.disabled);
    }
}
