/*
 * Keeps a stack of surfaces per id, and the top of the stack is the active surface. That surface
 * reaches `UIManager` on `surfaceChanged`, not on `surfaceCreated`. Destroying the top surface
 * hands the next one down, or null, to `UIManager`. Creating a surface under one id removes it
 * from every other id's stack. `INVALID` ignores every call, `LOCAL` goes to `setLocalSurface`,
 * and any other id goes to `setSurface(id, ...)`.
 */
package com.telvivik.phone.ui;

import android.util.Log;
import android.view.Surface;

import com.telvivik.phone.UIManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 *	This class is manage surface resoure.
 *
 */
public class SurfacePolicy {
	private static final String TAG = "SurfacePolicy";
	private static final boolean DEBUG = true;
	
	public static final int LOCAL = -1;
	public static final int INVALID = -2;
	
	private int mId;
	private Stack<Surface> mSurfaceStack
			= new Stack<Surface>();
	
	private static Map<Integer, SurfacePolicy> sInstanceMap
			= new HashMap<Integer, SurfacePolicy>();
	
	private SurfacePolicy(int id) {
		mId = id;
	}
	
	public static SurfacePolicy get(int id) {
		SurfacePolicy instance = sInstanceMap.get(id);
		if(instance == null) {
			instance = new SurfacePolicy(id);
			sInstanceMap.put(id, instance);
		}
		
		return instance;
	}
	
	public void surfaceCreated(Surface surface) {
		if(mId == INVALID) {
			return;
		}
		Surface topSurface = mSurfaceStack.empty() ?
				null : mSurfaceStack.peek();
		// Only a repeat of the current top is skipped, so a surface deeper in the stack can be
		// pushed a second time.
		if(topSurface != surface) {
			mSurfaceStack.push(surface);
		}
		
		// Example: if surface S is on the `LOCAL` stack and is then created under id 3, `LOCAL`
		// runs `surfaceDestroyed(S)`; if S was its top, `LOCAL` falls back to its next surface or
		// null.
		releaseSurfaceFromOtherManager(surface);
	}
	
	public void surfaceChanged(Surface surface) {
		if(mId == INVALID) {
			return;
		}
		if(mSurfaceStack.empty()) return;
		Surface topSurface = mSurfaceStack.peek();
		if(topSurface == surface) {
			setSurfaceToUIS(surface);
			logD(String.format("surfaceChanged(%d), surface=%s",
					mId, surface));
		}
	}
	
	public void surfaceDestroyed(Surface surface) {
		if(mId == INVALID) {
			return;
		}

		if(mSurfaceStack.empty()) return;
		Surface topSurface = mSurfaceStack.peek();
		if(topSurface == surface) {
			mSurfaceStack.pop();
			
			Surface nextSurface = mSurfaceStack.empty() ?
					null : mSurfaceStack.peek();
			setSurfaceToUIS(nextSurface);
			logD(String.format("surfaceDestroyed(%d), surface=%s",
					mId, nextSurface));
		}else {
			// A surface that is not on top is dropped silently (first occurrence only), because
			// the active surface does not change.
			mSurfaceStack.remove(surface);
		}
	}
	
	private void setSurfaceToUIS(Surface surface) {
		if(mId == LOCAL) {
			UIManager.getDefault().setLocalSurface(surface);
		}else {
			UIManager.getDefault().setSurface(mId, surface);
		}
	}
	
	private void releaseSurfaceFromOtherManager(Surface surface) {
		Object[] managers = sInstanceMap.values().toArray();
		for(int i = 0; i < managers.length; i++) {
			SurfacePolicy manager = (SurfacePolicy) managers[i];
			if(manager != this) {
				if(manager.mSurfaceStack.contains(surface)) {
					logD("releaseSurfaceFromOtherManager id = " + manager.mId);
					manager.surfaceDestroyed(surface);
				}
			}
		}
	}
	
	private void logD(String msg) {
		if(DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
