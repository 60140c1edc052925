/*
 * Serves as shared helpers for MyWallpaperServiceTest and as a test of its own. attach() makes the
 * engine calls in the system's order. frames() is the only way rendering advances: each delayed
 * frame on the main looper runs only once idleFor moves Robolectric's clock past it. deepest()
 * finds a dent by scanning the whole grid, and print() copes with a Nasty that is not built yet or
 * has no grid.
 */
package com.zalvavia.gutsandgoolite;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalvavia.gutsandgoolite.MyWallpaperService.ExampleLibdgxWallpaperEngine;

/**
 * Plays the system's part that Robolectric leaves out: finds the wallpaper as the picker does,
 * attaches an engine to a 480x800 surface, touches it, and prints what it holds after each step.
 * Run it with: mvn -B test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	/** An engine of the wallpaper, created on a 480x800 surface and shown. */
	static ExampleLibdgxWallpaperEngine attach() throws ClassNotFoundException {
		// An assumption failure marks the caller's test as skipped, not failed, and it happens
		// before any native library is loaded.
		Assume.assumeFalse("libGDX 0.9.9 ships its desktop natives for x86 only",
				System.getProperty("os.arch").matches("aarch64|arm.*"));
		// Takes the first service that answers the wallpaper intent; with none declared, get(0)
		// throws.
		String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0).serviceInfo.name;
		Service service = Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
		System.out.println("set up " + name);
		// The cast throws ClassCastException if the service creates any other kind of engine.
		ExampleLibdgxWallpaperEngine engine = (ExampleLibdgxWallpaperEngine) ((WallpaperService) service).onCreateEngine();
		print("onCreateEngine", engine);
		// The listener is only created at the first onSurfaceChanged, and no frame is scheduled
		// until visibility turns on, so these steps must stay in this order.
		engine.onCreate(null);
		print("onCreate", engine);
		engine.onSurfaceCreated(null);
		print("onSurfaceCreated", engine);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 480, 800);
		print("onSurfaceChanged 480x800", engine);
		engine.onVisibilityChanged(true);
		print("shown", engine);
		return engine;
	}

	static void frames(long millis) {
		// Each frame re-posts itself, so every repeat that falls due inside the window also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(WallpaperService.Engine engine, float x, float y) {
		// A DOWN then an UP at the same point with a single pointer, which gets pointer id 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The cell of the deepest dent. */
	static int[] deepest(Nasty nasty) {
		// Only a strictly smaller value replaces the current cell, so ties keep the first in
		// x-then-y order and an untouched grid gives 0,0; both loops use <=, covering WIDTH+1 by
		// HEIGHT+1 cells.
		int[] cell = {0, 0};
		for (int x = 0; x <= Nasty.WIDTH; x++)
			for (int y = 0; y <= Nasty.HEIGHT; y++)
				if (nasty.curr[x][y] < nasty.curr[cell[0]][cell[1]]) cell = new int[] {x, y};
		return cell;
	}

	static void print(String step, ExampleLibdgxWallpaperEngine engine) {
		Nasty nasty = engine.app;
		// app is null until onCreate, and curr stays null until the surface first changes.
		if (nasty == null || nasty.curr == null) {
			System.out.println(step + (nasty == null ? ": no Nasty yet" : ": Nasty waits for a surface"));
			return;
		}
		int[] cell = deepest(nasty);
		System.out.printf("%s: texture %dx%d, deepest dent %.2f at cell %d,%d%n", step, nasty.texture.getWidth(),
				nasty.texture.getHeight(), nasty.curr[cell[0]][cell[1]], cell[0], cell[1]);
	}

	/**
	 * Runs with the other tests but asserts nothing; it only prints the state after each step.
	 */
	@Test
	public void run() throws ClassNotFoundException {
		ExampleLibdgxWallpaperEngine engine = attach();
		frames(500);
		print("500 ms of frames", engine);
		touch(engine, 240, 400);
		print("touched the centre", engine);
		engine.onCommand(WallpaperManager.COMMAND_TAP, 120, 200, 0, null, false);
		print("tapped at 120,200", engine);
		frames(2000);
		print("2 s of frames", engine);
		engine.onVisibilityChanged(false);
		print("hidden", engine);
		// Printing after destroy still reads the fields left behind.
		engine.onDestroy();
		print("destroyed", engine);
	}
}
