package com.renvedor.hiband_v3.ble.youhong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvedor.hiband_v3.model.Ancs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The 16-byte frame the app writes: command, 14 data bytes, checksum (sum of bytes 0..14).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    /** 15 bytes plus a checksum computed here, padded with zeros. */
    static byte[] frame(int... v) {
        byte[] b = new byte[16];
        int sum = 0;
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        for (int i = 0; i < 15; i++) {
            sum += b[i] & 0xFF;
        }
        b[15] = (byte) sum;
        return b;
    }

    @Test
    public void checksumIsTheLowByteOfTheSumAndCheckCrcAgreesWithIt() {
        // the example frames of the notes, checksums as given there
        byte[] day0 = bytes(0x07, 0x00, 0x00, 0x24, 0x05, 0x17, 0x00, 0x1F, 0x40, 0, 0, 0, 0, 0x01, 0x40, 0xE7);
        byte[] day1 = bytes(0x07, 0x01, 0x00, 0x24, 0x05, 0x17, 0x00, 0x15, 0xE0, 0x00, 0x4B, 0x01, 0xA4, 0, 0, 0x2D);
        assertTrue(Protocol.checkCRC(day0));
        assertTrue(Protocol.checkCRC(day1));
        byte[] bad = day1.clone();
        bad[15]++;
        assertFalse(Protocol.checkCRC(bad));

        // a sum above 255 wraps: 0x5A + 0x55 + 0xAA = 0x159 -> 0x59
        assertArrayEquals(bytes(0x5A, 0x55, 0xAA, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x59),
                new ProFindBracelet().create());
        // a command with no data: the checksum is the command itself
        assertArrayEquals(frame(0x69), new ProSetLove().create());
        assertArrayEquals(frame(0x6A), new ProStopLove().create());
    }

    @Test
    public void timesAndAlarmsGoOutAsBcd() {
        Calendar c = new GregorianCalendar(2024, Calendar.MAY, 17, 21, 45, 9);
        assertArrayEquals(frame(0x01, 0x24, 0x05, 0x17, 0x21, 0x45, 0x09), new ProSetTime(c).create());

        // alarm 1 on at 07:30, Monday to Friday (the example frame of the notes)
        byte[] alarm = new ProSetAlarmClock(new String[]{"1", "1", "07", "30", "0", "1", "1", "1", "1", "1", "0", "0"}).create();
        assertArrayEquals(bytes(0x23, 0x01, 0x01, 0x07, 0x30, 0x00, 0x01, 0x01, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0x61), alarm);

        // sedentary 9-18 h, Monday to Friday as bits 1..5, every 60 min
        byte[] sit = new ProSetSportTime(new int[]{9, 0, 18, 0, 0, 1, 1, 1, 1, 1, 0, 60}).create();
        assertArrayEquals(frame(0x25, 0x09, 0x00, 0x18, 0x00, 0x3E, 0x3C), sit);
        assertEquals((byte) 0xC0, sit[15]);
    }

    @Test
    public void settingFramesCarryTheirArgumentsInOrder() {
        assertArrayEquals(frame(0x40, 90, 28), new ProSetSleepArea(90, 28).create());
        assertArrayEquals(frame(0x68, 1, 150, 1), new ProSetHeartMax(1, 150, 1).create());
        assertArrayEquals(frame(0x35, 1, 0), new ProSet24Moni(1, 0).create());
        assertArrayEquals(frame(0x0F, 1), new ProSetUnitInch(1).create());
        assertArrayEquals(frame(0x6B, 0), new ProGetLove(0).create());

        Ancs ancs = new Ancs(1, 0, 1, 1, 0, 0, 1, 0);
        assertArrayEquals(frame(0x60, 1, 0, 1, 1, 0, 0, 1, 0, 0), new ProSetANCS(ancs, 0).create());

        // 1 leaves camera mode (OFF_CODE 55), anything else enters it (ON_CODE AA)
        assertArrayEquals(frame(0x5B, 0x55), new ProSetTakePhoto(1).create());
        assertArrayEquals(frame(0x5B, 0xAA), new ProSetTakePhoto(0).create());
    }
}
