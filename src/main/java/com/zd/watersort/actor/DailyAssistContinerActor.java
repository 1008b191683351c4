package com.zd.watersort.actor;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zd.watersort.bean.Container;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ViewUtil;

//每日挑战的辅助试管: AssistContinerActor on the daily board's fixed colour and bottle theme
public class DailyAssistContinerActor extends DailyContainerActor {
    //最大容量
    public int maxCapcity;
    //试管壁图序号: 4..6 for capacity 1..3, typeOf(maxCapcity) at full size
    public int containerID;
    //修正后的静止y
    public float assistInitY;
    //是否已启用
    public boolean isUse;
    //未启用时的半透明轮廓、加号、剩余次数
    public Image transparentBg;
    public Image addBg;
    public Group addNum;

    public DailyAssistContinerActor(Container container, int maxCapcity) {
        // super builds the tube once before maxCapcity is known; it is built again with it
        super(container);
        // maxCapcity is still 0 during super's build. It is set here so that the build in initUI
        // is the first to see it.
        this.maxCapcity = maxCapcity;
        initUI();
    }

    // Below full size the tube uses its own short mask, capacity + 3 (capacity 1 uses 4).
    @Override
    int maskIndex() {
        return containerData.capacity == maxCapcity ? typeOf(maxCapcity) : containerData.capacity + 3;
    }

    @Override
    void addFrame(int type) {
        // Only a tube not yet in use gets the translucent outline, plus sign and count. All three
        // take the full-size frame's height.
        if (!isUse) {
            addActor(transparentBg = AssistContinerActor.newTransparentBg(AssetsUtil.containerImage[currContainerID][typeOf(maxCapcity)]));
            addActor(addBg = AssistContinerActor.newAddBg(transparentBg.getHeight()));
            addActor(addNum = AssistContinerActor.newAddNum(transparentBg.getHeight()));
        }
        addActor(bg = new Image(AssetsUtil.containerImage[currContainerID][containerID]));
        // Scaled about its centre, a tube shorter than 392 would float above the row: assistInitY
        // keeps its bottom where a 392-high tube's is, and every rest, lift and return uses it.
        float offsetY = (392 * ViewUtil.amplificationRatio - 392) / 2 - (getHeight() * ViewUtil.amplificationRatio - getHeight()) / 2;
        // offsetY = (392 - height) x (ratio - 1) / 2. With ratio 1.2 and height 292 it is 10, so
        // the tube sits 10 lower; at ratio 1 it is 0.
        setY(initY - offsetY);
        assistInitY = getY();
    }

    @Override
    float restY() {
        return assistInitY;
    }

    // The stream of this tube is shorter than the 442 of a full one; the scale would lose the rest.
    @Override
    float flyLift() {
        // With ratio 1.2 and a stream 342 high this is (442 - 342) x 0.2 / 2 = 10.
        return (442 - wavy_shu.getHeight()) * (ViewUtil.amplificationRatio - 1) / 2;
    }

    @Override
    public float getWavyShuHeight() {
        return super.getWavyShuHeight() - (containerData.capacity != 1 ? flyLift() : flyLift() / 2);
    }

    // Only a full-size tube holding one colour counts as finished.
    @Override
    public void finish() {
        if (containerData.capacity == maxCapcity) super.finish();
    }
}
