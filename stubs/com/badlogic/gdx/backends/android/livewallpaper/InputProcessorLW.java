// Stand-in for the libGDX live-wallpaper backend, which no registry serves.
package com.badlogic.gdx.backends.android.livewallpaper;

import com.badlogic.gdx.InputProcessor;

/** An input processor that also hears the wallpaper's tap and drop commands. */
public interface InputProcessorLW extends InputProcessor {
	boolean touchMoved(int x, int y);

	void touchDrop(int x, int y);

	void touchTap(int x, int y);

	@Override
	default boolean mouseMoved(int x, int y) {
		return touchMoved(x, y);
	}
}
