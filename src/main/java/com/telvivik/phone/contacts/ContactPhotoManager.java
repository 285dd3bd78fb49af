package com.telvivik.phone.contacts;

import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.telvivik.phone.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads contact photos, by photo id or by photo Uri, into ImageViews. Photos are read and decoded
 * on a loader thread, kept in a memory cache keyed by photo id or Uri, and set on the view on the
 * main thread. Get the app-wide instance through getInstance.
 */
public class ContactPhotoManager implements ComponentCallbacks2 {
    private static final String TAG = "ContactPhotoManager";

    /** Name under which PhoneApp serves the shared instance from getSystemService. */
    private static final String CONTACT_PHOTO_SERVICE = "contactPhotos";

    /**
     * Shows a placeholder in a view that has no photo.
     */
    public static abstract class DefaultImageProvider {
        public abstract void applyDefaultImage(ImageView view, boolean hires, boolean darkTheme);
    }

    /** Used by the Uri form of loadPhoto, which takes no provider. */
    private static final DefaultImageProvider DEFAULT_AVATAR = new DefaultImageProvider() {
        @Override
        public void applyDefaultImage(ImageView view, boolean hires, boolean darkTheme) {
            view.setImageResource(R.drawable.ic_default_photo);
        }
    };

    private final ContentResolver mResolver;
    private final LruCache<Object, Bitmap> mBitmapCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Handler mLoaderHandler;

    /**
     * The latest request of each view, touched on the main thread only. A finished load is applied
     * only while its request is still the view's latest one.
     */
    private final HashMap<ImageView, Request> mPendingRequests = new HashMap<ImageView, Request>();

    private static class Request {
        final Object key;
        final boolean hires;
        final boolean darkTheme;
        final DefaultImageProvider defaultProvider;

        Request(Object key, boolean hires, boolean darkTheme, DefaultImageProvider defaultProvider) {
            this.key = key;
            this.hires = hires;
            this.darkTheme = darkTheme;
            this.defaultProvider = defaultProvider;
        }
    }

    private ContactPhotoManager(Context context) {
        mResolver = context.getContentResolver();
        // An eighth of the heap, counted in bytes of bitmap data.
        mBitmapCache = new LruCache<Object, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(Object key, Bitmap value) {
                return value.getByteCount();
            }
        };
        HandlerThread loaderThread = new HandlerThread(TAG);
        loaderThread.start();
        mLoaderHandler = new Handler(loaderThread.getLooper());
    }

    public static ContactPhotoManager createContactPhotoManager(Context context) {
        return new ContactPhotoManager(context.getApplicationContext());
    }

    /**
     * The instance that the application context serves under CONTACT_PHOTO_SERVICE.
     */
    public static ContactPhotoManager getInstance(Context context) {
        return (ContactPhotoManager) context.getApplicationContext().getSystemService(CONTACT_PHOTO_SERVICE);
    }

    /**
     * Photo id 0 means the contact has no photo, and -1 that it is not known yet; either shows
     * the provider's default image.
     */
    public void loadPhoto(ImageView view, long photoId, boolean hires, boolean darkTheme,
            DefaultImageProvider defaultProvider) {
        if (photoId <= 0) {
            mPendingRequests.remove(view);
            defaultProvider.applyDefaultImage(view, hires, darkTheme);
        } else {
            load(view, new Request(photoId, hires, darkTheme, defaultProvider));
        }
    }

    /**
     * A null Uri means the contact has no photo, and DEFAULT_AVATAR is shown.
     */
    public void loadPhoto(ImageView view, Uri photoUri, boolean hires, boolean darkTheme) {
        if (photoUri == null) {
            mPendingRequests.remove(view);
            DEFAULT_AVATAR.applyDefaultImage(view, hires, darkTheme);
        } else {
            load(view, new Request(photoUri, hires, darkTheme, DEFAULT_AVATAR));
        }
    }

    /**
     * Clears the view and drops its pending load, so a late result is not applied to it.
     */
    public void removePhoto(ImageView view) {
        mPendingRequests.remove(view);
        view.setImageDrawable(null);
    }

    /**
     * Forgets all cached photos, so later loads read the current photos again.
     */
    public void refreshCache() {
        mBitmapCache.evictAll();
    }

    /**
     * Fills the cache on the loader thread with the photos of the contacts.
     */
    public void preloadPhotosInBackground() {
        mLoaderHandler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mResolver.query(Contacts.CONTENT_URI,
                        new String[] { Contacts.PHOTO_ID },
                        Contacts.PHOTO_ID + "!=0", null, null);
                if (cursor == null) {
                    return;
                }
                try {
                    while (cursor.moveToNext()) {
                        Long photoId = cursor.getLong(0);
                        if (mBitmapCache.get(photoId) == null) {
                            Bitmap bitmap = decodePhoto(photoId);
                            if (bitmap != null) {
                                mBitmapCache.put(photoId, bitmap);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * A cached photo is set at once. Otherwise the default image shows until the loader thread
     * has the photo, and stays if there is none.
     */
    private void load(final ImageView view, final Request request) {
        Bitmap cached = mBitmapCache.get(request.key);
        if (cached != null) {
            mPendingRequests.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        request.defaultProvider.applyDefaultImage(view, request.hires, request.darkTheme);
        mPendingRequests.put(view, request);
        mLoaderHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mBitmapCache.get(request.key);
                if (bitmap == null) {
                    bitmap = decodePhoto(request.key);
                    if (bitmap != null) {
                        mBitmapCache.put(request.key, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPendingRequests.get(view) == request) {
                            mPendingRequests.remove(view);
                            if (result != null) {
                                view.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the loader thread. The key is a photo id, read from the Data row with that _id, or
     * a photo Uri, read through the ContentResolver. Returns null if there is no photo.
     */
    private Bitmap decodePhoto(Object key) {
        if (key instanceof Uri) {
            InputStream in = null;
            try {
                in = mResolver.openInputStream((Uri) key);
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w(TAG, "Cannot read photo " + key, e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // Nothing to do: the photo has been read already.
                    }
                }
            }
        }

        Cursor cursor = mResolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO },
                Data._ID + "=?", new String[] { String.valueOf(key) }, null);
        if (cursor == null) {
            return null;
        }
        try {
            byte[] bytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } finally {
            cursor.close();
        }
    }

    /**
     * Drops the cache once the process is asked to give memory back.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            mBitmapCache.evictAll();
        }
    }

    @Override
    public void onLowMemory() {
        mBitmapCache.evictAll();
    }

    /**
     * Cached bitmaps may not suit the new configuration, so they are read again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mBitmapCache.evictAll();
    }
}
