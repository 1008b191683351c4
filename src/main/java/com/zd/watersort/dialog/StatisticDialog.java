/*
 * Read-only popup that fills six labels from res/statistic.json with counters from Model and
 * closes through the exit action. As with the other dialogs, creating one replaces the one held in
 * instance.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.Model;

public class StatisticDialog extends BaseDialog {
    public static StatisticDialog instance;

    public Label[] label;

    public StatisticDialog() {
        if (instance != null) instance.remove();
        instance = this;
        MainGame.firebaseCounter.popup_show("statistics");
        init();
    }

    @Override
    protected void init() {
        this.TAG = "res/statistic.json";
        super.init();
        // Labels are found by the names num_0 to num_5, and each index is tied to one Model
        // counter below. A seventh stat needs both a num_6 actor in the layout and a larger array.
        label = new Label[6];
        for (int i = 0; i < 6; i++) {
            label[i] = group.findActor("num_" + i);
        }
        label[0].setText(Model.allLevelComplete);
        label[1].setText(Model.bottlesSovled);
        label[2].setText(Model.firstTryWin);
        label[3].setText(Model.levelComplete);
        label[4].setText(Model.dailyComplete);
        label[5].setText(Model.flowersWatered);

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                exitAction(Actions.run(() -> instance.remove()));
            }
        });
    }
}
