/*
 * Confirms a theme item from the theme picker: type selects the category (0 background, 1 bottle,
 * 2 color, any other number shows the color art) and id the item. Pressing use moves the select
 * mark in ThemeDialog from its current unit to the given unit, stores the id in Model and
 * refreshes both ThemeDialog and HomeScreen before closing. The case 0 to 2 branches need
 * ThemeDialog.instance and HomeScreen.instance to exist, and any other type changes nothing. Close
 * only dismisses the dialog.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.Model;

public class GetThemeDialog extends BaseDialog {
    public Image bg;
    /**
     * type 0, 1 and 2 choose both the preview art and which Model id and ThemeDialog selection use
     * changes.
     */
    public int type, id;
    public Image icon;
    public static GetThemeDialog instance;
    public Group use;
    /**
     * The picker cell that receives the select mark when this item is applied.
     */
    public Group unit;

    public GetThemeDialog(int type, int id, Group unit) {
        // At most one dialog is kept: an open earlier one is removed before this one takes the
        // static slot.
        if (instance != null) instance.remove();
        instance = this;
        this.type = type;
        this.id = id;
        this.unit = unit;
        init();
    }


    @Override
    protected void init() {
        TAG = "res/gettheme.json";
        super.init();
        use = group.findActor("use");
        use.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                switch (type) {
                    case 0:
                        // The old selection is null before the first pick in this category, so it
                        // is hidden only if set.
                        if (ThemeDialog.instance.bgSelectUnit != null) {
                            ThemeDialog.instance.bgSelectUnit.findActor("select").setVisible(false);
                        }
                        ThemeDialog.instance.bgSelectUnit = unit;
                        ThemeDialog.instance.bgSelectUnit.findActor("select").setVisible(true);
                        Model.bgID = id;
                        // The background refreshes both the picker and the home screen, while
                        // bottle and color rebuild the preview and the home bottles.
                        ThemeDialog.instance.flushBg();
                        HomeScreen.instance.flushBg();
                        break;
                    case 1:
                        if (ThemeDialog.instance.containerSelectUnit != null) {
                            ThemeDialog.instance.containerSelectUnit.findActor("select").setVisible(false);
                        }
                        ThemeDialog.instance.containerSelectUnit = unit;
                        ThemeDialog.instance.containerSelectUnit.findActor("select").setVisible(true);
                        Model.containerID = id;
                        ThemeDialog.instance.initDemonstration();
                        HomeScreen.instance.resetContainer();
                        break;
                    case 2:
                        if (ThemeDialog.instance.colorSelectUnit != null) {
                            ThemeDialog.instance.colorSelectUnit.findActor("select").setVisible(false);
                        }
                        ThemeDialog.instance.colorSelectUnit = unit;
                        ThemeDialog.instance.colorSelectUnit.findActor("select").setVisible(true);
                        Model.colorID = id;
                        ThemeDialog.instance.initDemonstration();
                        HomeScreen.instance.resetContainer();
                        break;
                }
                // Runs after the switch, so the dialog closes even when type matched no case.
                exitAction(
                        Actions.run(
                                () -> {
                                    instance.remove();
                                }
                        )
                );

            }
        });

        bg = group.findActor("imgbg");
        String path;
        switch (type) {
            case 0:
                path = "theme_bg";
                break;
            case 1:
                path = "theme_bottle";
                break;
            case 2:
                path = "theme_color";
                break;
            default:
                path = "theme_color";
                break;
        }
        icon = group.findActor("imageicon");
        // Art names are 1-based, e.g. type 1 with id 0 loads "theme_bottle1".
        icon.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion(path + (id + 1))));

        BaseAnimation dilogTitle = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/1_2_finish.json"));
        dilogTitle.setPosition(540, 1150);
        dilogTitle.setSkin("default");
        dilogTitle.setAnimation(0, "in", false);
        group.addActor(dilogTitle);
        // Placed behind the group's other actors so the title art does not cover the preview or
        // buttons.
        dilogTitle.toBack();
        // Plays "in" once, then after its length loops "show".
        dilogTitle.addAction(Actions.sequence(
                Actions.delay(dilogTitle.getAnimationDuration("in")),
                Actions.run(() -> {
                    dilogTitle.setAnimation(0, "show", true);
                })
        ));
        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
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
