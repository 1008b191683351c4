/*
 * Extends the scene2d click listener so that it tracks one press at a time from the first pointer
 * only. A press calls touched and then touchDownEffect. Dragging off the actor or lifting the
 * touch calls release. touchUpEffect runs only when the touch is lifted over the actor while the
 * press is still active. Subclasses override these hooks.
 */
package com.zd.watersort.util;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class LClickListener  extends ClickListener {
    protected boolean isTouched;
    @Override
    public boolean touchDown(InputEvent event ,float x,float y,int pointer, int button){

        // Returning false for extra fingers means this listener gets no further events for that
        // pointer.
        if(pointer>0){
            return false;
        }
        // A press that is already active rejects a new one until release clears the flag.
        if(isTouched) return false;
        if (!isTouched) {
            touched(event);
            touchDownEffect();
            return true;
        }else{
            return false;
        }

    }
    @Override
    public void touchDragged (InputEvent event,float x,float y,int pointer) {
        if(pointer>0){ return;}
        super.touchDragged(event,x,y,pointer);
        // hit returns null once the point leaves the actor's bounds, so the press ends early and a
        // later touch up fires no effect.
        if (event.getListenerActor().hit(x,y,true) == null) release(event);
    }
    @Override
    public void touchUp(InputEvent event,float x,float y, int pointer, int button){
        if(pointer>0){ return;}
        super.touchUp(event,x,y,pointer,button);
        if(!isOver(event.getListenerActor(),x,y)){
            release(event);
            return;
        }
        // The flag is false here if a drag-off already released the press, so touchUpEffect is
        // skipped.
        if(isTouched){
            touchUpEffect();
        }
        release(event);
    }

    protected void touched (InputEvent event) {
        isTouched = true;
    }

    public void release(Event event) {
        if (!isTouched) return;
        isTouched = false;
    }


    /**
     * Empty by default; subclasses fill in these hooks.
     */
    public void touchDownEffect(){

    }
    public void touchUpEffect(){

    }

    public boolean isTouched() {
        return isTouched;
    }
}
