package com.zd.watersort.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.MainGame;

/**
 * A button press: the listener's actor shrinks about its centre to scale times its current scale,
 * with the click sound and vibration when isButtonSound; release or a drag off restores the scale it
 * had before the press.
 */
public class ButtonListener extends LClickListener {
    public static final float scaleSmall = 0.9f;
    public static final float scaleBig = 0.95f;

    private final boolean isButtonSound;
    private final float scale;
    private Actor scaleActor;
    private float scaleOriginX, scaleOriginY;

    public ButtonListener(boolean isButtonSound, float scale) {
        this.isButtonSound = isButtonSound;
        this.scale = scale;
    }

    @Override
    protected void touched(InputEvent event) {
        super.touched(event);
        scaleActor = event.getListenerActor();
        // The scale from before the press is saved, so release restores it instead of 1 and a
        // scaled button does not drift.
        scaleOriginX = scaleActor.getScaleX();
        scaleOriginY = scaleActor.getScaleY();
        // The origin is set to the centre so the shrink stays centred.
        scaleActor.setOrigin(Align.center);
        scaleActor.setScale(scaleOriginX * scale, scaleOriginY * scale);
        if (isButtonSound) {
            SoundPlayer.playButton();
            MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
        }
    }

    @Override
    public void release(Event event) {
        // Restores only while a press is in progress, using the actor and scale saved by touched.
        if (isTouched) scaleActor.setScale(scaleOriginX, scaleOriginY);
        super.release(event);
    }
}
