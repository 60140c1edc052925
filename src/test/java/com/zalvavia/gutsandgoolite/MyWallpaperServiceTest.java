/*
 * Tests the wallpaper through WallpaperHost. Before each test, an engine is attached to a 480x800
 * surface, shown, and given 100 ms of frames. Each test then drives it with touches, commands,
 * visibility changes or looper time, and checks the fields of the resulting Nasty listener.
 * Rendering only advances when frames() idles the main looper, so every time-dependent assertion
 * rests on those millisecond counts.
 */
package com.zalvavia.gutsandgoolite;

import static com.zalvavia.gutsandgoolite.WallpaperHost.deepest;
import static com.zalvavia.gutsandgoolite.WallpaperHost.frames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.app.WallpaperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.backends.android.livewallpaper.InputProcessorLW;
import com.zalvavia.gutsandgoolite.MyWallpaperService.ExampleLibdgxWallpaperEngine;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
	/** The centre of the 480x800 surface. */
	static final int CX = 240, CY = 400;

	/**
	 * Rebuilt for every test by attach(), so no dent or angle carries over between tests.
	 */
	ExampleLibdgxWallpaperEngine engine;
	Nasty nasty;

	@Before
	public void attach() throws ClassNotFoundException {
		engine = WallpaperHost.attach();
		nasty = engine.app;
		// Frames are posted at once and then every 33 ms, so 100 ms renders frames at 0, 33, 66
		// and 99 ms.
		frames(100);
	}

	@Test
	public void startLoadsTextureAndDrawsFramesOnlyWhileShown() {
		assertEquals(64, nasty.texture.getWidth());
		assertEquals(64, nasty.texture.getHeight());
		// Being an InputProcessorLW is what lets the engine forward tap and drop commands to it.
		assertTrue(nasty.inputProcessor instanceof InputProcessorLW);
		float angle = nasty.angle;
		frames(100);
		// A delta of 0 means any change at all passes.
		assertNotEquals(angle, nasty.angle, 0f);

		// Hiding removes the posted frame, so no frame renders during the next 1000 ms and the
		// angle must match exactly.
		engine.onVisibilityChanged(false);
		angle = nasty.angle;
		frames(1000);
		assertEquals(angle, nasty.angle, 0f);
	}

	@Test
	public void touchDentsCentreAndFadesAfterDelay() {
		WallpaperHost.touch(engine, CX, CY);
		assertArrayEquals(new int[] {25, 25}, deepest(nasty));
		assertEquals(-10f, nasty.curr[25][25], 0.1f);
		frames(33);
		// With 5 floats per vertex and WIDTH+1 vertices per row, this indexes row 25, column 26,
		// beside the dent; after one frame its fourth float must be more than 0.01 away from 26 *
		// INV_WIDTH.
		int right = (25 * (Nasty.WIDTH + 1) + 26) * 5;
		assertNotEquals(26 * Nasty.INV_WIDTH, nasty.vertices[right + 3], 0.01f);

		// A second touch on the same cell adds another -10, giving about -20.
		WallpaperHost.touch(engine, CX, CY);
		float dent = nasty.curr[25][25];
		assertEquals(-20f, dent, 0.2f);
		// The dent must still be unchanged 700 ms after the touch but rising by 900 ms, so the
		// fade starts between the two.
		frames(700);
		assertEquals(dent, nasty.curr[25][25], 0f);
		frames(200);
		float fading = nasty.curr[25][25];
		assertTrue(fading > dent);
		frames(33);
		assertTrue(nasty.curr[25][25] > fading);
	}

	@Test
	public void tapDentsLikeTouchWhileDropAndOtherCommandsDoNothing() {
		engine.onCommand(WallpaperManager.COMMAND_DROP, CX, CY, 0, null, false);
		engine.onCommand("android.wallpaper.unknown", CX, CY, 0, null, false);
		// With no cell below 0, deepest falls back to cell 0,0, whose value must still be 0.
		int[] cell = deepest(nasty);
		assertEquals(0f, nasty.curr[cell[0]][cell[1]], 0f);

		engine.onCommand(WallpaperManager.COMMAND_TAP, CX, CY, 0, null, false);
		assertArrayEquals(new int[] {25, 25}, deepest(nasty));
		assertEquals(-10f, nasty.curr[25][25], 0.1f);
	}

	@Test
	public void meshIndicesStayWithinTheGrid() {
		short[] indices = new short[nasty.mesh.getNumIndices()];
		nasty.mesh.getIndices(indices);
		for (short index : indices)
			assertTrue(index < nasty.mesh.getNumVertices());
		// Rows hold 51 vertices, so the first quad splits into triangles 0,1,51 and 1,52,51.
		assertArrayEquals(new short[] {0, 1, 51, 1, 52, 51}, Arrays.copyOf(indices, 6));
	}
}
