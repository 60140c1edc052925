// Stand-in for the libGDX live-wallpaper backend, which no registry serves: joins Android's
// wallpaper engine callbacks to an AndroidApplicationLW.
package com.eightbitmage.gdxlw;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.livewallpaper.AndroidApplicationLW;
import com.badlogic.gdx.backends.android.livewallpaper.InputProcessorLW;

public abstract class LibdgxWallpaperService extends WallpaperService {

	public class LibdgxWallpaperEngine extends WallpaperService.Engine {
		static final int FRAME_MILLIS = 33;

		final LibdgxWallpaperService service;
		final Handler handler = new Handler(Looper.getMainLooper());
		AndroidApplicationLW app;
		ApplicationListener wallpaperListener;
		boolean paused;

		/**
		 * In this stub, frames are posted to the main looper every 33 ms, so tests drive them by
		 * idling that looper; the real backend renders on its own GL thread.
		 */
		final Runnable frame = new Runnable() {
			@Override
			public void run() {
				app.render();
				handler.postDelayed(this, FRAME_MILLIS);
			}
		};

		public LibdgxWallpaperEngine(LibdgxWallpaperService service) {
			this.service = service;
		}

		protected void initialize(AndroidApplicationLW androidApplicationLW) {
		}

		public void setWallpaperListener(ApplicationListener listener) {
			wallpaperListener = listener;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			app = new AndroidApplicationLW(service);
			initialize(app);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			app.onSurfaceChanged(width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			handler.removeCallbacks(frame);
			if (visible) {
				if (paused) wallpaperListener.resume();
				paused = false;
				handler.post(frame);
			} else {
				paused = true;
				wallpaperListener.pause();
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			InputProcessor processor = Gdx.input.getInputProcessor();
			int x = (int) event.getX(), y = (int) event.getY();
			int pointer = event.getPointerId(event.getActionIndex());
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: processor.touchDown(x, y, pointer, Buttons.LEFT); break;
			case MotionEvent.ACTION_MOVE: processor.touchDragged(x, y, pointer); break;
			case MotionEvent.ACTION_UP: processor.touchUp(x, y, pointer, Buttons.LEFT); break;
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (Gdx.input.getInputProcessor() instanceof InputProcessorLW) {
				InputProcessorLW processor = (InputProcessorLW) Gdx.input.getInputProcessor();
				if (WallpaperManager.COMMAND_TAP.equals(action)) processor.touchTap(x, y);
				if (WallpaperManager.COMMAND_DROP.equals(action)) processor.touchDrop(x, y);
			}
			return null;
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(frame);
			app.dispose();
		}
	}
}
