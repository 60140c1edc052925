/*
 * Holds one touch record: grid position, the time it was created or last reused, the delay before
 * damping starts, a count of damped cells and its height snapshot.
 */
package com.zalvavia.gutsandgoolite;

import android.os.SystemClock;

public class Pinched {
	public long lastTime = 0L;
	public int x = 0;
	public int y = 0;
	public int delay = 0;
	public int updated = 0;
	public float[][] verts;
	
	public Pinched(int _x, int _y, int _delay, float[][] _verts){
	
		this.x = _x;
		this.y = _y;
		this.delay = _delay;
		this.verts = _verts;
		this.lastTime = SystemClock.elapsedRealtime();
		this.updated = 0;
		
	}
	
	/**
	 * Reuses the slot for a new touch, restarting its clock and its count.
	 */
	public void updatePinched(int _x, int _y, int _delay, float[][] _verts){
		
		this.x = _x;
		this.y = _y;
		this.delay = _delay;
		this.verts = _verts;
		this.lastTime = SystemClock.elapsedRealtime();
		this.updated = 0;
		
	}	
}
