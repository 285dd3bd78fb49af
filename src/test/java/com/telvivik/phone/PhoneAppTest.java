package com.telvivik.phone;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    @Test
    public void manifestApplicationIsCreated() {
        PhoneApp app = (PhoneApp) RuntimeEnvironment.getApplication();
        assertSame(app, PhoneApp.getInstance());
    }
}
