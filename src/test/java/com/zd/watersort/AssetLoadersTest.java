/*
 * Tests the AssetManager set up by AssetsUtil.init on its own: a Spine skeleton with its atlas, a
 * particle effect with its image, and the low-end phone textures. Each test calls init itself, and
 * the shared teardown disposes the assets and clears the low-end flag so that the next test starts
 * from full-size loading.
 */
package com.zd.watersort;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MyParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.util.AssetsUtil;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;

/** The AssetManager with the loaders AssetsUtil registers, without the game around it. */
public class AssetLoadersTest extends GameTest {

	@After
	public void disposeAssets() {
		// Without this the next init would share assets already loaded here.
		AssetsUtil.dispose();
		AssetsUtil.isPoorPhone = false;
	}

	@Test
	public void skeletonLoadsWithItsAtlasAndPlaysANamedAnimation() {
		AssetsUtil.init();
		// Loading the skeleton must load its atlas as a dependency, which the next assertion
		// checks.
		BaseAnimation animation = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/anniu.json"));
		assertTrue(AssetsUtil.assetManager.isLoaded("animation/anniu.atlas", TextureAtlas.class));
		animation.setAnimation(0, "blue_big", false);
		animation.act(0.25f);
		// Two steps of 0.25 s add up to the 0.5 s track time asserted below.
		animation.act(0.25f);
		AnimationState.TrackEntry track = animation.getState().getCurrent(0);
		assertEquals("blue_big", track.getAnimation().getName());
		assertEquals(0.5f, track.getTrackTime(), 1e-6f);
	}

	@Test
	public void particleEffectLoadsItsImageFromItsOwnFolderAndEmits() {
		AssetsUtil.init();
		MyParticleEffect effect = AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian");
		ParticleEmitter emitter = effect.getEmitters().first();
		assertFalse(emitter.getSprites().isEmpty());
		effect.start();
		// After 0.2 s of updates the started emitter must have live particles.
		effect.update(0.2f);
		assertTrue(emitter.getActiveCount() > 0);
	}

	@Test
	public void lowEndPhoneTexturesAreStoredAtHalfSizeButMeasureFullSize() {
		AssetsUtil.isPoorPhone = true;
		AssetsUtil.sdk_version = 17;
		AssetsUtil.init();
		Texture mask = AssetsUtil.loadImageAndReturn("layer/bottle1_4_color.png");
		// The texture measures the full 120x392 even though it is uploaded at 60x196, half size on
		// each side, as the GL check shows.
		assertEquals(120, mask.getWidth());
		assertEquals(392, mask.getHeight());
		verify(Gdx.gl).glTexImage2D(anyInt(), eq(0), anyInt(), eq(60), eq(196), anyInt(), anyInt(), anyInt(), any());

		AssetsUtil.assetManager.load("atlas/containerAtlas.atlas", TextureAtlas.class);
		AssetsUtil.assetManager.finishLoading();
		TextureAtlas.AtlasRegion bottle = AssetsUtil.assetManager.get("atlas/containerAtlas.atlas", TextureAtlas.class).findRegion("bottle1_4");
		assertEquals(120, bottle.getRegionWidth());
		assertEquals(392, bottle.getRegionHeight());
		// U2 is 120/1024, so region coordinates are divided by the full 1024 page width, not the
		// 512 actually uploaded.
		assertEquals(120 / 1024f, bottle.getU2(), 1e-6f);
		verify(Gdx.gl).glTexImage2D(anyInt(), eq(0), anyInt(), eq(512), eq(368), anyInt(), anyInt(), anyInt(), any());
	}
}
