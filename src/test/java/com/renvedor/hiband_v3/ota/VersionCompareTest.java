package com.renvedor.hiband_v3.ota;

import com.tencent.open.utils.SystemUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** SystemUtils.compareVersion decides whether a firmware is newer (MainActivity, UpdateActivity). */
public class VersionCompareTest {

    @Test
    public void segmentsCompareAsNumbers() {
        assertEquals(1, SystemUtils.compareVersion("1.0.10", "1.0.9"));
        assertEquals(-1, SystemUtils.compareVersion("1.0.9", "1.0.10"));
        assertEquals(1, SystemUtils.compareVersion("2.0", "1.9.99"));
        assertEquals(0, SystemUtils.compareVersion("1.0.92", "1.0.92"));
    }

    @Test
    public void shorterVersionCountsMissingSegmentsAsZero() {
        assertEquals(-1, SystemUtils.compareVersion("1.0", "1.0.1"));
        assertEquals(1, SystemUtils.compareVersion("1.0.1", "1.0"));
        assertEquals(0, SystemUtils.compareVersion("1.0", "1.0.0"));
    }

    @Test
    public void emptyVersionIsOlderThanAny() {
        // MainActivity compares an offer against a stored version that defaults to ""
        assertEquals(1, SystemUtils.compareVersion("1.0.93", ""));
        assertEquals(-1, SystemUtils.compareVersion("", "1.0.92"));
        assertEquals(0, SystemUtils.compareVersion("", null));
    }
}
