package com.telvivik.dsskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.telvivik.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The panel unfolds and collapses four ways, pages with its pointers, jumps to a ringing page. */
@RunWith(RobolectricTestRunner.class)
public class DssKeyPanelTest {
    @Test
    public void panelUnfoldsPagesAndCollapses() {
        Device device = new Device();
        device.pump();
        device.run("click navigation_collapse");
        assertTrue(device.run("dsskeybar isPanelShowing").contains("isPanelShowing: true"));
        ViewPager pager = (ViewPager) device.findView("functionkey");
        ViewGroup pointers = (ViewGroup) device.findView("pager_identification");
        assertEquals(5, pointers.getChildCount());

        // A key ringing on page 2 turns the collapse button into a jump to that page.
        device.run("dsskey 30 blf title=Carol number=203 line=1 status=3");
        device.run("click Ringing");
        assertEquals(1, pager.getCurrentItem());
        device.run("swipe right functionkey");
        assertEquals(0, pager.getCurrentItem());
        device.run("swipe left functionkey");
        assertEquals(1, pager.getCurrentItem());

        // A key past the five pages adds a page and its pointer.
        device.run("dsskey 150 blf title=Zed number=299 line=1 status=1");
        assertEquals(6, pointers.getChildCount());
        assertEquals(6, pager.getAdapter().getCount());

        device.run("key back");
        assertTrue(device.run("dsskeybar isPanelShowing").contains("isPanelShowing: false"));
        device.run("dsskeybar unfoldPanels");
        device.run("swipe right functionkey");
        device.run("swipe right functionkey");
        assertEquals(List.of("100", "101", "Alice", "Bob", "Pizza", "Erin Lee", "Presence"),
                Device.texts(device.foregroundWindow()));

        // A ring on a page added after a gap (page 7, the list's seventh pager) offers the jump too.
        device.run("dsskeybar unfoldPanels");
        device.run("dsskey 201 blf title=Yan number=298 line=1 status=1");
        device.run("dsskey 201 blf title=Yan number=298 line=1 status=3");
        device.run("click Ringing");
        assertEquals(6, ((ViewPager) device.findView("functionkey")).getCurrentItem());
    }
}
