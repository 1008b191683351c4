/*
 * Gives a pressed look to a button-like actor or to a separate group. On touch down it turns off
 * input for the whole stage and saves the target's current scale. It then shrinks and dims either
 * the given group or the actor that owns this listener. On release it restores that scale, sets
 * the color back to white and turns stage input on again.
 */
package com.zd.watersort.util;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class GroupListener  extends LClickListener {
    float scaleOriginX;
    float scaleOriginY;
    private Group activeGroup;
    private boolean isButtonSound;
    public GroupListener(Group activeGroup,boolean isButtonSound) {
        this.activeGroup = activeGroup;
        this.isButtonSound =isButtonSound;
    }

    @Override
    protected void touched(InputEvent event) {
        isTouched = true;
        if(event!=null&&event.getListenerActor()!=null&&event.getListenerActor().getStage()!=null
        &&event.getListenerActor().getStage().getRoot()!=null) {
            // Input for the whole stage stays blocked until release runs. The base class calls
            // release on touch up and on dragging off the actor.
            event.getListenerActor().getStage().getRoot().setTouchable(Touchable.disabled);
        }
        if (activeGroup != null) {
            // Centering the origin makes the group shrink toward its middle rather than toward its
            // bottom-left corner.
            activeGroup.setOrigin(activeGroup.getWidth() / 2, activeGroup.getHeight() / 2);
            // The saved scale is what release puts back; for example, 1.0 becomes 0.9 while
            // pressed and returns to 1.0.
            scaleOriginX =activeGroup. getScaleX();
            scaleOriginY =activeGroup. getScaleY();
            activeGroup.setScale(scaleOriginX * 0.9f, scaleOriginY * 0.9f);
            activeGroup.setColor(0.5f,0.5f,0.5f,0.5f);
        }else{
            // With no group, the listener's own actor gets a milder effect (95% scale, opaque
            // light grey). Its origin is left as it is.
            scaleOriginX = event.getListenerActor().getScaleX();
            scaleOriginY = event.getListenerActor().getScaleY();
            event.getListenerActor().setScale(scaleOriginX * 0.95f, scaleOriginY * 0.95f);
            event.getListenerActor().setColor(0.8f,0.8f,0.8f,1);
        }
    }

    @Override
    public void release(Event event) {
        // Release can be reached twice in one press, first on drag-off and then on touch up, so
        // this guard makes the second call do nothing.
        if (!isTouched) return;
        if(event!=null&&event.getListenerActor()!=null&&event.getListenerActor().getStage()!=null
                &&event.getListenerActor().getStage().getRoot()!=null) {
            event.getListenerActor().getStage().getRoot().setTouchable(Touchable.enabled);
        }
        if (activeGroup != null) {
            activeGroup.setScale(scaleOriginX, scaleOriginY);
            // The color goes back to plain white, not to whatever color was set before the press.
            activeGroup.setColor(1,1,1,1);
        }else{
            event.getListenerActor().setScale(scaleOriginX, scaleOriginY);
            event.getListenerActor().setColor(1,1,1,1);
        }
        isTouched = false;
    }
}
