/*
 * Asks the player to confirm leaving a bonus level. Yes logs the exit and blocks further touches.
 * It then marks both the special and the main game as over, advances Model.splevel, clears the
 * restart flag and returns to HomeScreen. Close logs the refusal and removes the dialog, so play
 * continues.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;

public class BonusSkipDialog extends BaseDialog {
    /**
     * Tracks the open copy; the constructor removes an earlier one so only the newest stays.
     */
    public static BonusSkipDialog instance;

    public Group yes;

    public BonusSkipDialog() {
        if (null != instance) {
            instance.remove();
        }
        instance = this;
        MainGame.firebaseCounter.popup_show("bonus_exit");
        init();
    }

    @Override
    protected void init() {
        TAG = "res/bonus_skip.json";
        super.init();

        yes = group.findActor("yes");
        yes.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.firebaseCounter.popup_click("bonus_exit_yes");
                MainGame.firebaseCounter.level_exit("bonus", "theme_bg"+(Model.bgID+1), "theme_bottle"+(Model.containerID+1), "theme_color"+(Model.colorID+1), "skip");
                MainGame.firebaseCounter.logEvent("bonus_skip",""+Model.splevel);
                // Touches are blocked before the screen change so repeated taps cannot log or
                // increment twice.
                instance.setTouchable(Touchable.disabled);
                Model.isSpGameOver=true;
                Model.isMainGameOver = true;
                // The abandoned bonus level counts as done, so the next offer uses the following
                // level.
                Model.splevel++;
                GameData.splevelIsRestart=false;
                MainGame.instance.setScreen(new HomeScreen(MainGame.instance));
            }
        });

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.firebaseCounter.popup_click("bonus_exit_no");
                exitAction(Actions.run(() -> {
                    instance.remove();
                }));
            }
        });
    }
}
