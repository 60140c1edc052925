// Stand-in for the libGDX live-wallpaper backend, which no registry serves. There is no GL device
// here: Gdx.gl takes every call and answers 0, false or null.
package com.badlogic.gdx.backends.android.livewallpaper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class AndroidApplicationLW implements InvocationHandler {
	static {
		GdxNativesLoader.load();
	}

	final Context context;
	ApplicationListener listener;
	boolean useGL20, created;
	int width, height;
	InputProcessor processor;
	GL10 gl;

	public AndroidApplicationLW(Context context) {
		this.context = context;
	}

	public void initialize(ApplicationListener listener, boolean useGL20) {
		this.listener = listener;
		this.useGL20 = useGL20;
		Gdx.files = new AndroidFiles(context.getAssets());
		Gdx.gl = Gdx.gl10 = gl = proxy(GL10.class);
		Gdx.graphics = proxy(Graphics.class);
		Gdx.input = proxy(Input.class);
	}

	/** The surface's size: creates the listener on the first, then resizes it. */
	public void onSurfaceChanged(int width, int height) {
		this.width = width;
		this.height = height;
		if (!created) listener.create();
		created = true;
		listener.resize(width, height);
	}

	/** One frame. */
	public void render() {
		listener.render();
	}

	/** Disposes the listener if it was created. */
	public void dispose() {
		if (created) listener.dispose();
	}

	private <T> T proxy(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "getWidth": return width;
		case "getHeight": return height;
		case "getGL10": case "getGLCommon": return gl;
		case "isGL20Available": return useGL20;
		case "getInputProcessor": return processor;
		case "setInputProcessor": processor = (InputProcessor) args[0]; return null;
		}
		Class<?> type = method.getReturnType();
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
