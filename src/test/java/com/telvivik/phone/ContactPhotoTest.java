package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telvivik.device.Device;
import com.telvivik.phone.contacts.ContactPhotoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: a contact's photo is loaded by its id; the default image shows when there is none. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoTest {
    private static final int GREEN = 0xff2e7d32;
    private static final int GREY = 0xff9e9e9e;

    @Test
    public void photoByIdOrTheDefaultImage() {
        Device device = new Device();
        device.pump();
        Application app = RuntimeEnvironment.getApplication();
        ContactPhotoManager photos = ContactPhotoManager.getInstance(app);
        ContactPhotoManager.DefaultImageProvider placeholder = new ContactPhotoManager.DefaultImageProvider() {
            @Override
            public void applyDefaultImage(ImageView view, boolean hires, boolean darkTheme) {
                view.setImageResource(R.drawable.ic_default_photo);
            }
        };
        ImageView alice = new ImageView(app);
        ImageView lost = new ImageView(app);
        ImageView none = new ImageView(app);
        photos.loadPhoto(alice, 11, false, true, placeholder);
        photos.loadPhoto(lost, 13, false, true, placeholder);
        photos.loadPhoto(none, 0, false, true, placeholder);
        device.pump();
        assertEquals(GREEN, centre(alice));
        assertEquals(GREY, centre(lost));
        assertEquals(GREY, centre(none));
    }

    private static int centre(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(24, 24);
    }
}
