/*
 * Tells the player that no video is available: it reports the popup to the analytics counter, then
 * the two text labels and the close button fade in together over 0.3s. Close runs the dialog's
 * exit and removes it.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.ButtonListener;

public class NoVideoDialog extends BaseDialog {
    public static NoVideoDialog instance;

    public NoVideoDialog() {
        // An open earlier notice is removed first, so only the newest one stays.
        if (instance != null) instance.remove();
        instance = this;
        MainGame.firebaseCounter.popup_show("novideo");
        init();
    }


    @Override
    protected void init() {
        TAG = "res/novideo.json";
        super.init();
        // Drops actions already on layer and group and pins group opaque at Y 0, so only the three
        // fades below animate the entry.
        layer.clearActions();
        group.clearActions();
        group.setColor(1, 1, 1, 1);
        group.setY(0);
        // The labels and close button start transparent so the fades below have something to show.
        group.findActor("BitmapFontLabel_1").setColor(1,1,1,0);
        group.findActor("BitmapFontLabel_1_0").setColor(1,1,1,0);
        closeButton.setColor(1,1,1,0);
        group.findActor("BitmapFontLabel_1").addAction(Actions.fadeIn(0.3f, Interpolation.sine));
        group.findActor("BitmapFontLabel_1_0").addAction(Actions.fadeIn(0.3f, Interpolation.sine));
        closeButton.addAction(Actions.fadeIn(0.3f, Interpolation.sine));

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                exitAction(

                        Actions.run(() -> instance.remove())
                );
            }
        });
        
    }
}
