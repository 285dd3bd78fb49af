/*
 * Checks PhoneNumberFormatManager, fetched as a named system service after boot. It formats
 * numbers for display by the configured codes, and it processes numbers for dialing.
 */
package com.telvivik.phone;

import static org.junit.Assert.assertEquals;

import com.telvivik.config.ConfigManager;
import com.telvivik.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Numbers are shown and dialed as config "Hide Local Code", "Country Code" and "Area Code" say. */
@RunWith(RobolectricTestRunner.class)
public class NumberFormatTest {
    private final Device mDevice = new Device();
    private PhoneNumberFormatManager mFormat;

    @Before
    public void boot() {
        mDevice.pump();
        mFormat = (PhoneNumberFormatManager) RuntimeEnvironment.getApplication().getSystemService("PhoneNumberFormatManager");
    }

    @Test
    public void configuredCountryAndAreaCodesAreHidden() {
        // settings.conf: Hide Local Code = 1, Country Code = 49, Area Code = 30.
        assertEquals("1234567", mFormat.formatCalledNumber("+49301234567").toString());
        // The national form, 0 plus area code 30, is stripped to the same local number as the
        // international form.
        assertEquals("1234567", mFormat.formatCalledNumber("0301234567").toString());
        // Same country but area 40: the country code becomes a leading 0 and the area code stays.
        assertEquals("040123456", mFormat.formatCalledNumber("+4940123456").toString());
        // A number with another country code is left as it is.
        assertEquals("+44201234567", mFormat.formatCalledNumber("+44201234567").toString());
        ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Tele Config", "Hide Local Code", "0");
        // With Hide Local Code set to 0, nothing is stripped, and the change takes effect without
        // a pump.
        assertEquals("+49301234567", mFormat.formatCalledNumber("+49301234567").toString());
    }

    @Test
    public void dialedNumbersAreProcessed() {
        // The dash and the spaces are removed, keeping the digits in order.
        assertEquals("030123456", mFormat.dialerProcessNumber("030-123 456"));
        assertEquals("sip1:tel_200_v", mFormat.formatPredialNumber("200", 0x21, true, true));
        // formatDialedNumber takes the predial form back to the plain number 200.
        assertEquals("200", mFormat.formatDialedNumber("sip1:tel_200_v").toString());
        // A peer-to-peer call is dialed and shown with '*' between the address parts.
        assertEquals("p2p:192*168*1*2", mFormat.formatPredialNumber("192*168*1*2", 0, false, false));
        // On the way back, the p2p prefix is dropped and the dots become '*'.
        assertEquals("192*168*1*2", mFormat.formatDialedNumber("p2p:192.168.1.2").toString());
    }
}
