package com.renvedor.hiband_v3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class MyNumberFormatTest {

    @Test
    public void tobigIntIsNeverBelowInputNorZero() {
        float[] inputs = {0f, 0.4f, 5f, 5.1f, 99f, 100f, 112f, 1000f, 8800f, 9100f, 10000f, 10000.5f, 123456f};
        for (float f : inputs) {
            int max = MyNumberFormat.tobigInt(f);
            assertTrue(f + " -> " + max, max >= f);
            assertTrue(f + " -> " + max, max != 0);
        }
        assertEquals(10000, MyNumberFormat.tobigInt(8800f));
        assertEquals(10000, MyNumberFormat.tobigInt(10000f));
        assertEquals(150, MyNumberFormat.tobigInt(112f));
    }

    @Test
    public void decimalTextsUseAPointInACommaLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("6.50", MyNumberFormat.decim(6.5));
            assertEquals("0.00", MyNumberFormat.decim(0));
            assertEquals("1.23", MyNumberFormat.toDistance(1.234f));
            assertEquals("05", MyNumberFormat.intTo2(5));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
