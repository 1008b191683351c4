package com.zd.watersort.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Draws its children only where the mask region is opaque, under the group's full transform
 * (position, rotation, scale). The children are drawn with a shader that multiplies each pixel by
 * the mask's alpha at that point, so their own alpha, tints and blend functions still apply.
 */
public class GroupMask extends Group {
    /**
     * Mask coordinates come from the clip-space position, so they follow every transform the batch
     * applies to the vertex.
     */
    private static final String VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "uniform mat4 u_maskTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "varying vec2 v_maskCoords;\n"
            + "void main() {\n"
            + "    v_color = a_color;\n"
            + "    v_color.a = v_color.a * (255.0 / 254.0);\n"
            + "    v_texCoords = a_texCoord0;\n"
            + "    gl_Position = u_projTrans * a_position;\n"
            + "    v_maskCoords = (u_maskTrans * gl_Position).xy;\n"
            + "}\n";
    // v_maskCoords runs 0..1 across the mask; outside it nothing is drawn
    private static final String FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "varying vec2 v_maskCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "uniform sampler2D u_mask;\n"
            + "uniform vec4 u_maskRegion;\n"
            + "void main() {\n"
            + "    vec2 inside = step(0.0, v_maskCoords) * step(v_maskCoords, vec2(1.0));\n"
            + "    float mask = texture2D(u_mask, u_maskRegion.xy + v_maskCoords * u_maskRegion.zw).a * inside.x * inside.y;\n"
            + "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords) * mask;\n"
            + "}\n";

    /**
     * The shader is built on the first draw, when a GL context surely exists, and is shared by
     * every GroupMask.
     */
    private static ShaderProgram shader;
    /**
     * These scratch matrices are shared by all instances; their values are handed to the shader
     * before drawChildren runs.
     */
    private static final Matrix4 toScreen = new Matrix4();
    private static final Matrix4 toMask = new Matrix4();

    /**
     * This must be set through setMaskRegion before the group is first drawn.
     */
    private TextureRegion mask;

    /** With resize the group takes the size of the mask. */
    public void setMaskRegion(TextureRegion region, boolean resize) {
        mask = region;
        if (resize) {
            setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The group's transform is applied first so that toScreen includes its own position,
        // rotation and scale.
        if (isTransform()) applyTransform(batch, computeTransform());
        // projection x transform takes the group's coordinates to the screen; its inverse, divided by
        // the size, takes the screen to 0..1 across the mask. A group scaled to 0 shows nothing.
        toScreen.set(batch.getProjectionMatrix()).mul(batch.getTransformMatrix());
        if (toScreen.det() != 0) {
            if (shader == null) {
                shader = new ShaderProgram(VERTEX, FRAGMENT);
            }
            // With a width of 200, a point at group x 100 maps to mask x 0.5.
            toMask.setToScaling(1 / getWidth(), 1 / getHeight(), 1).mul(toScreen.inv());
            // setShader flushes the batch, so sprites queued earlier are drawn without the mask.
            ShaderProgram previous = batch.getShader();
            batch.setShader(shader);
            // The uniforms are set after setShader, which binds the program they go to.
            shader.setUniformMatrix("u_maskTrans", toMask);
            // The origin is (U, V2) and the extent is (U2 - U, V - V2), so mask y 0 is the
            // region's bottom row, since texture v grows downwards.
            shader.setUniformf("u_maskRegion", mask.getU(), mask.getV2(), mask.getU2() - mask.getU(), mask.getV() - mask.getV2());
            shader.setUniformi("u_mask", 1);
            // The mask goes on unit 1. Unit 0 is made active again so the batch binds sprite
            // textures where u_texture reads them.
            mask.getTexture().bind(1);
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            drawChildren(batch, parentAlpha);
            batch.setShader(previous);
        }
        if (isTransform()) resetTransform(batch);
    }
}
