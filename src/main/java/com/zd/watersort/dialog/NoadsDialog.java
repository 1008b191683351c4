/*
 * Offers removing ads for purchase: the buy button sends billing request 401 to the launcher, and
 * close runs the dialog's exit and removes it. A border animation appears around buy after 0.1s,
 * and the main artwork plays its "in2" intro once, then loops "animation". The artwork sits one
 * layer above the background actor.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;

public class NoadsDialog extends BaseDialog {
    public static NoadsDialog instance;
    public Image buy;
    public NoadsDialog() {
        // An open earlier offer is removed first, so one is shown at a time.
        if (instance!=null) instance.remove();
        instance=this;
        init();
    }

    @Override
    protected void init() {
        TAG="res/noads.json";
        super.init();

        buy= group.findActor("buy");
        buy.addListener(new ButtonListener(true,ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The dialog stays open after the request; only close dismisses it.
                MainGame.launcherListener.billing(401);
            }
        });
        // The border is added after 0.1s and placed at the buy button's center as it is then; it
        // plays once and does not follow the button.
        addAction(
                Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.run(()->{
                            BaseAnimation animation = new BaseAnimation(AssetsUtil.btnBorder);
                            group.addActor(animation);
                            animation.setSkin("default");
                            animation.setAnimation(0,"blue_big",false);
                            animation.setPosition(buy.getX(Align.center),buy.getY(Align.center));
                        })
                )
        );
        
        BaseAnimation ani= new BaseAnimation(AssetsUtil.noads);
        group.addActor(ani);
        ani.setSkin("default");
        ani.setAnimation(0,"in2",false);
        ani.setPosition(540,960);
        ani.addAction(Actions.sequence(
                Actions.delay(ani.getAnimationDuration("in2")),
                Actions.run(()->{
                    ani.setAnimation(0,"animation",true);
                })
        ));

        // Put right above bg, so the artwork covers the background but stays below the buttons and
        // text added after bg.
        ani.setZIndex(group.findActor("bg").getZIndex()+1);
        closeButton.addListener(new ButtonListener(true,ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                exitAction(

                        Actions.run(()->instance.remove())
                );
            }
        });
    }
}
