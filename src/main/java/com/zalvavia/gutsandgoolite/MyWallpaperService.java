/*
 * Supplies the live wallpaper engine; each engine, when initialized, creates a Nasty renderer,
 * registers it as the wallpaper listener and starts the application with it.
 */
package com.zalvavia.gutsandgoolite;

import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.backends.android.livewallpaper.AndroidApplicationLW;
import com.eightbitmage.gdxlw.LibdgxWallpaperService;

public class MyWallpaperService extends LibdgxWallpaperService {
	@Override
	public WallpaperService.Engine onCreateEngine() {
        return new ExampleLibdgxWallpaperEngine(this);
    }
 
 
    /**
     * The app field keeps the renderer this engine created, so the listener and the application
     * get the same object.
     */
    public class ExampleLibdgxWallpaperEngine extends LibdgxWallpaperEngine {
 
        Nasty app;
 
        public ExampleLibdgxWallpaperEngine(LibdgxWallpaperService wallpaperService) {
            super(wallpaperService);
        }
 
        @Override
        protected void initialize(AndroidApplicationLW androidApplicationLW) {
            app = new Nasty();
            setWallpaperListener(app);
            androidApplicationLW.initialize(app, false);
        }
    }
}
