package com.renvedor.hiband_v3.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySharedPfTest {

    @Test
    public void defaultsAndRemoval() {
        MySharedPf pf = MySharedPf.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, pf.getInt("versionCode"));
        assertNull(pf.getString("deviceAddress"));

        pf.setString("deviceAddress", "AA:BB:CC:DD:EE:FF");
        assertEquals("AA:BB:CC:DD:EE:FF", pf.getString("deviceAddress"));
        pf.setString("deviceAddress", null);
        assertNull(pf.getString("deviceAddress"));
    }
}
