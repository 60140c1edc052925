// Stand-in for gdx-tests' base class, which no registry serves.
package com.badlogic.gdx.tests.utils;

import com.badlogic.gdx.ApplicationListener;

public abstract class GdxTest implements ApplicationListener {
	public abstract boolean needsGL20();

	@Override
	public void create() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void render() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
