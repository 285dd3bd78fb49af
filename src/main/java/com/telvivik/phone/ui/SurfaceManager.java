/*
 * Keeps one instance per id in a static map and passes surface lifecycle events to `UIManager` as
 * the remote or local surface. `surfaceChanged` and `surfaceDestroyed` act only when the surface
 * is the one recorded by `surfaceCreated`; ids other than `REMOTE` and `LOCAL` only record the
 * surface.
 */
package com.telvivik.phone.ui;

import android.view.Surface;

import com.telvivik.phone.UIManager;

import java.util.HashMap;
import java.util.Map;

public class SurfaceManager {
	public static final int REMOTE = 0;
	public static final int LOCAL = 1;
	
	private int mId;
	private Surface mSurface;
	
	/**
	 * Instances are created on first request and never removed from this map.
	 */
	private static Map<Integer, SurfaceManager> sInstanceMap
			= new HashMap<Integer, SurfaceManager>();
	
	private SurfaceManager(int id) {
		mId = id;
	}
	
	public static SurfaceManager get(int id) {
		SurfaceManager instance = sInstanceMap.get(id);
		if(instance == null) {
			instance = new SurfaceManager(id);
			sInstanceMap.put(id, instance);
		}
		
		return instance;
	}
	
	public void surfaceCreated(Surface surface) {
		mSurface = surface;
		if(mId == REMOTE) {
			UIManager.getDefault().setRemoteSurface(
					surface);
		}else if(mId == LOCAL){
			UIManager.getDefault().setLocalSurface(
					surface);
		}
	}
	
	public void surfaceChanged(Surface surface) {
		if (mSurface == surface) {
			if(mId == REMOTE) {
				UIManager.getDefault().setRemoteSurface(
						surface);
			}else if(mId == LOCAL){
				UIManager.getDefault().setLocalSurface(
						surface);
			}
		}
	}
	
	public void surfaceDestroyed(Surface surface) {
		// Surfaces are compared by reference, so destroying an older surface after a newer one was
		// created leaves `UIManager` unchanged.
		if (mSurface == surface) {
			if(mId == REMOTE) {
				UIManager.getDefault().setRemoteSurface(
						null);
			}else if(mId == LOCAL){
				UIManager.getDefault().setLocalSurface(
						null);
			}
		}
	}
}
