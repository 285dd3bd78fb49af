/*
 * Part of the device stand-in: the surface behind a SurfaceView, which the platform creates while
 * the view shows in a window, resizes with the view and destroys when the view hides. Robolectric's
 * own shadow gives no surface and never calls the holder's callbacks. Here each view has a Surface
 * of its own, and Device.pump tells the callbacks (created, changed, destroyed) as the view shows,
 * changes size or hides. robolectric.properties names it.
 */
package com.telvivik.device;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Implements(SurfaceView.class)
public class DeviceSurfaceViewShadow extends ShadowSurfaceView {
    /** The views whose surface exists, in the order it was created. */
    private static final Set<DeviceSurfaceViewShadow> sCreated = new LinkedHashSet<>();

    @RealObject
    private SurfaceView mView;
    private final Holder mHolder = new Holder();
    private int mWidth;
    private int mHeight;

    private static class Holder extends FakeSurfaceHolder {
        private final Surface mSurface = new Surface();

        @Override
        public Surface getSurface() {
            return mSurface;
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    /** Creates, resizes and destroys the surfaces of the views in these windows; true if any changed. */
    static boolean sync(List<View> windows) {
        List<DeviceSurfaceViewShadow> shown = new ArrayList<>();
        for (View root : windows) {
            collect(root, shown);
        }
        boolean changed = false;
        for (DeviceSurfaceViewShadow view : new ArrayList<>(sCreated)) {
            if (!shown.contains(view)) {
                sCreated.remove(view);
                for (SurfaceHolder.Callback callback : new ArrayList<>(view.mHolder.getCallbacks())) {
                    callback.surfaceDestroyed(view.mHolder);
                }
                changed = true;
            }
        }
        for (DeviceSurfaceViewShadow view : shown) {
            boolean created = sCreated.add(view);
            boolean resized = view.mWidth != view.mView.getWidth() || view.mHeight != view.mView.getHeight();
            view.mWidth = view.mView.getWidth();
            view.mHeight = view.mView.getHeight();
            for (SurfaceHolder.Callback callback : new ArrayList<>(view.mHolder.getCallbacks())) {
                if (created) {
                    callback.surfaceCreated(view.mHolder);
                }
                if (created || resized) {
                    callback.surfaceChanged(view.mHolder, 0, view.mWidth, view.mHeight);
                }
            }
            changed |= created || resized;
        }
        return changed;
    }

    private static void collect(View view, List<DeviceSurfaceViewShadow> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SurfaceView && view.getWidth() > 0 && view.getHeight() > 0
                && Shadow.extract(view) instanceof DeviceSurfaceViewShadow) {
            shown.add((DeviceSurfaceViewShadow) Shadow.extract(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), shown);
            }
        }
    }
}
