/*
 * Shows a popup that advertises theme items and points the player to the theme shop. init fills
 * three icon slots with fixed regions from the theme atlas, hides the theme image, and adds the
 * background and delayed button-border animations. The shop button opens ThemeDialog on the home
 * screen's stage, while close only logs and dismisses.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;

public class BuyThemeDialog extends BaseDialog {
    /**
     * Holds the latest dialog; building a new one removes the previous one first.
     */
    public static BuyThemeDialog instance;

    public Group shop;

    public Image theme;

    public BuyThemeDialog() {
        if (null != instance) {
            instance.remove();
        }
        instance = this;
        init();
    }

    @Override
    protected void init() {
        TAG="res/buythme.json";
        super.init();

        shop=group.findActor("shop");
        shop.addListener(new ButtonListener(true,ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.firebaseCounter.popup_click("shop_shop");
                exitAction(Actions.run(() -> {
                    // The ThemeDialog is added before this dialog is removed, and it goes on
                    // HomeScreen.instance's stage, so a home screen must exist when shop is
                    // tapped.
                    HomeScreen.instance.getStage().addActor(new ThemeDialog());
                    instance.remove();
                }));
            }
        });

        // Each icon_n actor must be a Group holding a child named icon, or the cast or the lookup
        // fails.
        Image icon1 = ((Group) group.findActor("icon_1")).findActor("icon");
        Image icon2 = ((Group) group.findActor("icon_2")).findActor("icon");
        Image icon3 = ((Group) group.findActor("icon_3")).findActor("icon");
        icon1.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_color9")));
        icon2.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_bottle5")));
        icon3.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_bg3")));

        theme=group.findActor("theme");
        // The theme image is hidden here and is not shown again by this class.
        theme.setVisible(false);

        BaseAnimation baseAnimation = new BaseAnimation(AssetsUtil.dialogBG);
        group.addActor(baseAnimation);
        baseAnimation.setSkin("default");
        baseAnimation.setAnimation(0, "animation", true);
        baseAnimation.setPosition(540, 1680);
        baseAnimation.setZIndex(group.findActor("bg").getZIndex()+1);

        // The border effect waits 0.1 seconds, is centred on shop's position and plays once.
        addAction(Actions.sequence(Actions.delay(0.1f),Actions.run(()->{
            BaseAnimation baseAnimation1 = new BaseAnimation(AssetsUtil.btnBorder);
            group.addActor(baseAnimation1);
            baseAnimation1.setSkin("default");
            baseAnimation1.setAnimation(0, "Purple__small", false);
            baseAnimation1.setPosition(shop.getX(Align.center), shop.getY(Align.center));
        })));

        closeButton.addListener(new ButtonListener(true,ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.firebaseCounter.popup_click("shop_later");
                exitAction(Actions.run(()->{
                    instance.remove();
                }));
            }
        });
    }
}
