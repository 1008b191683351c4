/*
 * Settings popup loaded from res/set.json, with sound and vibration toggles and buttons that open
 * the guide, statistics and theme dialogs. Each toggle is a pair of images, on and off; tapping
 * the visible one flips the matching Model flag, swaps which image shows, and plays a one-shot
 * clip on a BaseAnimation placed over the pair. Every toggle tap also plays the button sound and a
 * short vibration. If the launcher reports no vibration support, the vibration pair and its
 * animation are hidden and a gray image shows instead. Show and click events go to the analytics
 * counter.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

public class SetDialog extends BaseDialog {
    public static SetDialog instance;

    public Image sound,sound_off,vibration,vibration_off;
    public Group tutorial,statistics,shop;

    /**
     * A new settings dialog removes the one held in instance, so this constructor keeps only one
     * on stage.
     */
    public SetDialog() {
        if (instance != null) instance.remove();
        instance = this;
        MainGame.firebaseCounter.popup_show("setting");
        init();
    }

    @Override
    protected void init() {
        this.TAG = "res/set.json";
        super.init();

        sound = group.findActor("sound");
        sound_off = group.findActor("sound_off");
        // Only the off case changes visibility here, so the layout must show sound and hide
        // sound_off by default for the on state to look right.
        if (!Model.isSound) {
            sound.setVisible(false);
            sound_off.setVisible(true);
        }
        BaseAnimation soundAni = new BaseAnimation(AssetsUtil.setting);
        group.addActor(soundAni);
        // The clip is centred on the sound image and raised 10 units. Each toggle gets its own
        // BaseAnimation built from the same AssetsUtil.setting data.
        soundAni.setPosition(sound.getX(Align.center),sound.getY(Align.center) + 10);
        soundAni.setSkin("default");
        sound.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The flag is flipped rather than set to false. It matches the image swap only
                // while the visible image and Model.isSound agree, which the startup check above
                // keeps true.
                Model.isSound = !Model.isSound;
                sound.setVisible(false);
                sound_off.setVisible(true);
                soundAni.setAnimation(0,"sound_off",false);
                // This runs after the flag flip, so when sound is being turned off the click plays
                // with Model.isSound already false.
                playButtonEffect();
                MainGame.firebaseCounter.popup_click("setting_sound_off");
            }
        });
        sound_off.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Model.isSound = !Model.isSound;
                sound.setVisible(true);
                sound_off.setVisible(false);
                soundAni.setAnimation(0,"sound_on",false);
                playButtonEffect();
                MainGame.firebaseCounter.popup_click("setting_sound_on");
            }
        });

        vibration = group.findActor("vibration");
        vibration_off = group.findActor("vibration_off");
        BaseAnimation vibrationAni = new BaseAnimation(AssetsUtil.setting);
        group.addActor(vibrationAni);
        vibrationAni.setPosition(vibration.getX(Align.center),vibration.getY(Align.center) + 10);
        vibrationAni.setSkin("default");
        // Same rule as for sound: only the off case is applied, and the layout supplies the on
        // case.
        if (!Model.isVibration) {
            vibration.setVisible(false);
            vibration_off.setVisible(true);
        }
        vibration.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Model.isVibration = !Model.isVibration;
                vibration.setVisible(false);
                vibration_off.setVisible(true);
                vibrationAni.setAnimation(0,"vibration_off",false);
                playButtonEffect();
                MainGame.firebaseCounter.popup_click("setting_vibration_off");
            }
        });
        vibration_off.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Model.isVibration = !Model.isVibration;
                vibration.setVisible(true);
                vibration_off.setVisible(false);
                vibrationAni.setAnimation(0,"vibration_on",false);
                playButtonEffect();
                MainGame.firebaseCounter.popup_click("setting_vibration_on");
            }
        });
        // This runs after the listeners are attached. Hiding both images leaves nothing to tap, so
        // Model.isVibration keeps its stored value on devices without vibration.
        if (!MainGame.launcherListener.hasVibrate()) {
            vibration.setVisible(false);
            vibration_off.setVisible(false);
            vibrationAni.setVisible(false);
            group.findActor("vibration_gray").setVisible(true);
        }

        tutorial = group.findActor("tutorial");
        tutorial.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The guide dialog is added to this dialog's stage and centred at once, while this
                // dialog plays its exit action and removes itself at the end.
                exitAction(Actions.run(() -> instance.remove()));
                GuideDialog guideDialog = new GuideDialog();
                getStage().addActor(guideDialog);
                ViewUtil.center_group(guideDialog);
            }
        });
        statistics = group.findActor("statistics");
        statistics.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Same pattern as tutorial: statistics opens immediately while this dialog
                // animates out.
                exitAction(Actions.run(() -> instance.remove()));
                StatisticDialog statisticDialog = new StatisticDialog();
                getStage().addActor(statisticDialog);
                ViewUtil.center_group(statisticDialog);
            }
        });
        shop = group.findActor("shop");
        shop.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Unlike the other buttons, the theme dialog goes on the home screen's stage and
                // is not centred here. This dialog is removed at once, with no exit action.
                ThemeDialog themeDialog = new ThemeDialog();
                HomeScreen.instance.getStage().addActor(themeDialog);
                instance.remove();
            }
        });

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Only the close button logs a click; tutorial, statistics and shop do not.
                MainGame.firebaseCounter.popup_click("setting_close");
                exitAction(Actions.run(() -> instance.remove()));
            }
        });
    }

    /**
     * Shared tap feedback for the toggles: the button sound plus a vibration lasting
     * GameData.uiClickVibrateTime.
     */
    private void playButtonEffect() {
        SoundPlayer.playButton();
        MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
    }
}
