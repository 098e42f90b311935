/*
 * Feeds band replies, built with FrameRulesTest's bytes and frame helpers, into DataAdapter.prease
 * and checks the decoded fields. A wrong length or checksum gives a failed adapter with what 0,
 * and an unknown code gives null. Replies that span several packets (day totals, day detail,
 * half-hour heart, heart session) give null until their last packet. They then return one adapter
 * holding the joined result. Before feeding such packets, each test first builds the matching
 * request object (ProGetDaySports, ProGetDayData, ProGetHeartHalf, ProGetLove) without using it.
 */
package com.renvedor.hiband_v3.ble.youhong;

import static com.renvedor.hiband_v3.ble.youhong.FrameRulesTest.bytes;
import static com.renvedor.hiband_v3.ble.youhong.FrameRulesTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.model.SitClock;
import com.renvedor.hiband_v3.model.Smartband_loveitem;
import com.renvedor.hiband_v3.model.Smartband_sleepitem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Band replies through DataAdapter.prease, with the example frames of the notes where given.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {

    /**
     * Calendar months start at 0, so 1 is added to compare with the month as written.
     */
    private static void assertDay(Calendar c, int year, int month, int day) {
        assertEquals(year, c.get(Calendar.YEAR));
        assertEquals(month, c.get(Calendar.MONTH) + 1);
        assertEquals(day, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void badLengthOrChecksumGivesAFailedAdapterAndAnUnknownCodeGivesNull() {
        // null, 15 and 17 bytes all give a non-null adapter with what 0 and isSuccess false, never
        // null.
        for (byte[] bad : new byte[][]{null, new byte[15], new byte[17]}) {
            DataAdapter a = DataAdapter.prease(bad);
            assertEquals(0, a.what);
            assertFalse(a.isSuccess);
        }
        byte[] badCrc = frame(0x69, 0x48);
        // Flipping the low bit makes the stored checksum differ from the sum of bytes 0 to 14.
        badCrc[15] ^= 1;
        DataAdapter a = DataAdapter.prease(badCrc);
        assertEquals(0, a.what);
        assertFalse(a.isSuccess);

        // The checksum is valid but the code is unknown, so callers must handle null as well as a
        // failed adapter.
        assertNull(DataAdapter.prease(frame(0x11)));
    }

    @Test
    public void failureCodeIsCommandOr0x80() {
        new ProGetDaySports(0);
        new ProGetDayData(0);
        new ProGetHeartHalf(0);
        new ProGetLove(0);
        // Each command is checked twice, once as a success frame and once with bit 7 set; 0x07
        // becomes 0x87.
        int[] commands = {0x01, 0x02, 0x07, 0x0B, 0x0F, 0x23, 0x24, 0x25, 0x26, 0x27, 0x35, 0x37,
                0x40, 0x43, 0x4D, 0x5B, 0x60, 0x68, 0x69, 0x6A, 0x6B, 0x6E};
        for (int c : commands) {
            // 0x69 gets 72 because a heart value of 0 yields null.
            DataAdapter ok = DataAdapter.prease(frame(c, c == 0x69 ? 72 : 0));
            DataAdapter fail = DataAdapter.prease(frame(c | 0x80));
            assertNotNull("fail " + Integer.toHexString(c), fail);
            assertFalse("fail " + Integer.toHexString(c), fail.isSuccess);
            // Multi-packet commands are skipped, since one zero packet does not complete them; ok
            // may also be null.
            if (ok != null && c != 0x07 && c != 0x43 && c != 0x6E && c != 0x6B) {
                assertTrue("ok " + Integer.toHexString(c), ok.isSuccess);
            }
        }
        // fixed tags reach their screens on failure too; the others carry the failure code
        assertEquals(15, DataAdapter.prease(frame(0x8F)).what);
        assertEquals(37, DataAdapter.prease(frame(0xA5)).what);
        assertEquals(38, DataAdapter.prease(frame(0xA6)).what);
        assertEquals(55, DataAdapter.prease(frame(0xB7)).what);
        assertEquals(0x23, DataAdapter.prease(frame(0xA3)).what);
        assertNotEquals(0x35, DataAdapter.prease(frame(0xB5)).what);
    }

    /**
     * Byte 1 numbers the packet, 0 then 1. The date bytes 0x24, 0x05, 0x17 read as 2024-05-17.
     * Values are big-endian pairs: steps 0x1F40 = 8000 and calories 0x0140 = 320 in the first
     * packet, then distance 0x15E0 = 5600, sports time 0x004B = 75 and sleep 0x01A4 = 420 in the
     * second.
     */
    @Test
    public void dayTotalsComeInTwoPackets() {
        new ProGetDaySports(0);
        byte[] p0 = bytes(0x07, 0x00, 0x00, 0x24, 0x05, 0x17, 0x00, 0x1F, 0x40, 0, 0, 0, 0, 0x01, 0x40, 0xE7);
        byte[] p1 = bytes(0x07, 0x01, 0x00, 0x24, 0x05, 0x17, 0x00, 0x15, 0xE0, 0x00, 0x4B, 0x01, 0xA4, 0, 0, 0x2D);
        assertNull(DataAdapter.prease(p0));
        DataAdapter a = DataAdapter.prease(p1);
        assertEquals(7, a.what);
        assertTrue(a.isSuccess);
        assertEquals(8000, a.DATA_STEPS);
        assertEquals(320, a.DATA_CALORIE);
        assertEquals(5600, a.DATA_DISTANCE);
        assertEquals(75, a.DATA_SPORTS_TIME);
        assertEquals(420, a.DATA_SLEEPS_TIME);
        assertDay(a.DATA_DATE, 2024, 5, 17);

        // a day without data: year 0 in both packets
        new ProGetDaySports(1);
        // The steps bytes still say 8000, but a zero year fails the reply and zeroes its steps and
        // distance.
        assertNull(DataAdapter.prease(frame(0x07, 0x00, 0x00, 0, 0, 0, 0, 0x1F, 0x40)));
        DataAdapter none = DataAdapter.prease(frame(0x07, 0x01, 0x00, 0, 0, 0, 0, 0x15, 0xE0));
        assertFalse(none.isSuccess);
        assertEquals(0, none.DATA_STEPS);
        assertEquals(0, none.DATA_DISTANCE);
    }

    /**
     * Byte 5 is the quarter and byte 6 0xFF marks a sleep slot. Quarters 0 to 27 therefore give 28
     * sleep items, and every quarter still gives one of the 96 sport items.
     */
    @Test
    public void dayDetailCollects96SlotsAndAnsweresOnlyAfterTheLast() {
        new ProGetDayData(0);
        DataAdapter a = null;
        for (int q = 0; q < 96; q++) {
            byte[] f;
            if (q < 28) {
                // sleep slot: FF then eight values
                f = frame(0x43, 0x00, 0x24, 0x05, 0x17, q, 0xFF, q == 10 ? 1 : 0, 2, 0, 0, 0, 0, 0, 0);
            } else if (q == 40) {
                // 1000 steps, 30 kcal, 700 m, little-endian
                f = frame(0x43, 0x00, 0x24, 0x05, 0x17, q, 0x00, 30, 0, 0xE8, 0x03, 0xBC, 0x02);
            } else if (q == 41) {
                // steps without calories and distance are dropped
                f = frame(0x43, 0x00, 0x24, 0x05, 0x17, q, 0x00, 0, 0, 50, 0, 0, 0);
            } else {
                // A quarter with no values after the step marker.
                f = frame(0x43, 0x00, 0x24, 0x05, 0x17, q, 0x00);
            }
            // Only the packet for quarter 95 returns the adapter.
            a = DataAdapter.prease(f);
            if (q < 95) {
                assertNull(a);
            }
        }
        assertEquals(67, a.what);
        assertTrue(a.isSuccess);
        assertDay(a.DATA_DATE, 2024, 5, 17);
        assertEquals(96, a.DATA_sportsList.size());
        // The day totals come only from quarter 40, because quarter 41's 50 steps without calories
        // or distance count as 0.
        assertEquals(1000, a.DATA_STEPS);
        assertEquals(30, a.DATA_CALORIE);
        assertEquals(700, a.DATA_DISTANCE);
        assertEquals(1000, a.DATA_sportsList.get(40).getSteps());
        assertEquals(0, a.DATA_sportsList.get(41).getSteps());
        assertEquals(28, a.DATA_sleepList.size());
        Smartband_sleepitem s = a.DATA_sleepList.get(10);
        assertEquals(10, s.getQuarter());
        // FF and GG are the two values after the 0xFF marker, 1 and 2 in quarter 10.
        assertEquals(1, s.getFF());
        assertEquals(2, s.getGG());

        // "no data" for the day answers at once
        new ProGetDayData(1);
        // 0xFF in byte 1 means no data; its checksum is 0x43 + 0xFF = 0x142, whose low byte is
        // 0x42.
        DataAdapter none = DataAdapter.prease(bytes(0x43, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x42));
        assertEquals(67, none.what);
        assertFalse(none.isSuccess);
    }

    /**
     * Live steps are big-endian: 0x04D2 = 1234 steps, 0x32 = 50 kcal, 0x0384 = 900 m and 0x0A = 10
     * minutes. Live heart rate is the single byte 0x48 = 72.
     */
    @Test
    public void liveStepsAndLiveHeartRate() {
        DataAdapter steps = DataAdapter.prease(bytes(0x09, 0x00, 0x04, 0xD2, 0, 0, 0, 0x00, 0x00, 0x32, 0x00, 0x03, 0x84, 0x00, 0x0A, 0xA2));
        assertEquals(9, steps.what);
        assertEquals(1234, steps.DATA_STEPS);
        assertEquals(50, steps.DATA_CALORIE);
        assertEquals(900, steps.DATA_DISTANCE);
        assertEquals(10, steps.DATA_SPORTS_TIME);

        DataAdapter heart = DataAdapter.prease(bytes(0x69, 0x48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xB1));
        assertEquals(0x69, heart.what);
        assertEquals(72, heart.DATA_LOVE);
        // 0 and 255 are "no value"
        assertNull(DataAdapter.prease(frame(0x69, 0)));
        assertNull(DataAdapter.prease(frame(0x69, 0xFF)));
        // 200 stays a reading; only 0 and 255 are dropped.
        assertEquals(200, DataAdapter.prease(frame(0x69, 200)).DATA_LOVE);
    }

    /**
     * Packet 0 holds the date and 10 values, and packets 1 to 3 hold 13 each, giving 10 + 13 + 13
     * + 13 = 49 values. The last value, 200, is stored as 0.
     */
    @Test
    public void halfHourHeartJoinsValuesAndZeroesTheLastOne() {
        new ProGetHeartHalf(0);
        assertNull(DataAdapter.prease(frame(0x6E, 0x00, 0x24, 0x05, 0x17, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69)));
        assertNull(DataAdapter.prease(frame(0x6E, 0x01, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        assertNull(DataAdapter.prease(frame(0x6E, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        DataAdapter a = DataAdapter.prease(frame(0x6E, 0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 90, 200));
        assertEquals(0x6E, a.what);
        assertTrue(a.isSuccess);
        assertDay(a.DATA_DATE, 2024, 5, 17);
        String items = a.smartband_love_half.getItemsArray();
        assertTrue(items.startsWith("60;61;62;63;64;65;66;67;68;69;70;0;"));
        assertTrue(items.endsWith(";90;0;"));
        // split drops the trailing empty string after the final ";", so the length is the count of
        // values.
        assertEquals(49, items.split(";").length);
        // the forced 0 drops the 200 from the maximum
        assertEquals(90, a.smartband_love_half.getLoveMax());

        new ProGetHeartHalf(1);
        // 0xFF in byte 1 means no data for that day.
        assertFalse(DataAdapter.prease(frame(0x6E, 0xFF)).isSuccess);
    }

    /**
     * The alarm frame carries flag, type, hour and minute digits kept as strings, then seven day
     * flags from Sunday to Saturday (0,1,1,1,1,1,0). The sit frame gives hours 0x09 and 0x18 as 9
     * and 18 and interval 0x3C = 60. Its day byte is 0x3E = 0b0111110: bit 0 Sunday is off, bits 1
     * to 5 Monday to Friday are on and bit 6 Saturday is off.
     */
    @Test
    public void alarmSitAndVersionReads() {
        DataAdapter alarm = DataAdapter.prease(frame(0x24, 0x01, 0x01, 0x07, 0x30, 0, 1, 1, 1, 1, 1, 0));
        assertTrue(alarm.isSuccess);
        ClockM clock = (ClockM) alarm.propertys.get(DataAdapter.PRO_CLOCK);
        assertEquals(1, clock.getAlarmflag());
        assertEquals(1, clock.getType());
        assertEquals("07", clock.getHour());
        assertEquals("30", clock.getMinute());
        assertEquals(0, clock.getSunday());
        assertEquals(1, clock.getMonday());
        assertEquals(1, clock.getFriday());
        assertEquals(0, clock.getSaturday());

        DataAdapter sit = DataAdapter.prease(frame(0x26, 0x09, 0x00, 0x18, 0x00, 0x3E, 0x3C));
        assertEquals(38, sit.what);
        SitClock sc = (SitClock) sit.propertys.get(DataAdapter.PRO_SIT_CLOCK);
        assertEquals(9, sc.getStartHour());
        assertEquals(18, sc.getEndHour());
        assertEquals(60, sc.getCircle());
        assertEquals(0, sc.getSunday());
        assertEquals(1, sc.getMonday());
        assertEquals(1, sc.getFriday());
        assertEquals(0, sc.getSaturday());

        // The version is read as characters from byte 1, stopping at the zero padding.
        DataAdapter version = DataAdapter.prease(bytes(0x27, 'V', '1', '.', '0', '.', '9', 0, 0, 0, 0, 0, 0, 0, 0, 0x73));
        assertEquals("V1.0.9", version.DATA_SOFTEWARE_VERSION);
    }

    @Test
    public void settingsReportsAndEchoes() {
        // 0x35 report (type 0): heart on, 24 h, imperial, love off, love1 on
        DataAdapter s = DataAdapter.prease(frame(0x35, 0, 1, 1, 1, 0, 1));
        assertEquals(0x35, s.what);
        assertEquals(0, s.typej);
        assertEquals(1, s.tog_heart);
        assertEquals(1, s.unit_time);
        assertEquals(1, s.unit_inch);
        assertEquals(0, s.tog_love);
        assertEquals(1, s.tog_love1);
        // the echo of a set has type 1, which the settings receivers skip
        assertEquals(1, DataAdapter.prease(frame(0x35, 1, 0)).typej);

        DataAdapter unit = DataAdapter.prease(frame(0x0F));
        assertEquals(15, unit.what);
        assertTrue(unit.isSuccess);

        DataAdapter heart = DataAdapter.prease(frame(0x68, 1, 150, 1));
        assertEquals(104, heart.what);
        assertEquals(150, heart.heartV);
        assertEquals(1, heart.isHeart);

        // 0x40 and 0x60 are reported as 64 and 96; bytes 1 to 5 of the ANCS frame set phone,
        // message, WeChat, Facebook and WhatsApp in that order.
        assertEquals(64, DataAdapter.prease(frame(0x40)).what);
        assertEquals(0x6A, DataAdapter.prease(frame(0x6A)).what);

        DataAdapter ancs = DataAdapter.prease(frame(0x60, 1, 0, 1, 1, 0, 0, 1, 0));
        assertEquals(96, ancs.what);
        assertEquals(1, ancs.ancs.getPhoneEnable());
        assertEquals(0, ancs.ancs.getMesEnable());
        assertEquals(1, ancs.ancs.getWechatEnable());
        assertEquals(1, ancs.ancs.getFacebookEnable());
        assertEquals(0, ancs.ancs.getWhatappEnable());

        assertEquals(0, DataAdapter.prease(frame(0x5B)).DATA_PHOTO_FLAG);
        DataAdapter shutter = DataAdapter.prease(frame(0x5B, 1));
        assertEquals(0x5B, shutter.what);
        assertEquals(1, shutter.DATA_PHOTO_FLAG);
    }

    /**
     * Packet 0 holds the date and five big-endian zone times: 0x0258 = 600, 0x012C = 300, 0x0078 =
     * 120, 0x003C = 60 and 0. The later packets hold readings of four bytes each, hour, minute,
     * second and value, so 08:00:00 is 28800 seconds.
     */
    @Test
    public void heartSessionReadCollectsReadingsAndZones() {
        new ProGetLove(0);
        // zones in seconds: meditation 600, warm-up 300, fat burn 120, cardio 60, extreme 0
        assertNull(DataAdapter.prease(frame(0x6B, 0x00, 0x24, 0x05, 0x17, 0x02, 0x58, 0x01, 0x2C, 0x00, 0x78, 0x00, 0x3C, 0, 0)));
        assertNull(DataAdapter.prease(frame(0x6B, 0x01, 0x08, 0x00, 0x00, 70, 0x08, 0x00, 0x01, 80, 0x08, 0x00, 0x02, 90)));
        // last packet with one empty slot
        DataAdapter a = DataAdapter.prease(frame(0x6B, 0x03, 0x08, 0x00, 0x03, 100, 0x08, 0x00, 0x04, 60, 0, 0, 0, 0));
        assertEquals(0x6B, a.what);
        assertTrue(a.isSuccess);
        assertDay(a.DATA_DATE, 2024, 5, 17);
        assertEquals(5, a.smartband_loveItems.size());
        Smartband_loveitem first = a.smartband_loveItems.get(0);
        assertEquals(8 * 3600, first.getSeconds());
        assertEquals(70, first.getLove());
        assertEquals(8 * 3600 + 4, a.smartband_loveItems.get(4).getSeconds());
        assertEquals(600, a.jixs);
        assertEquals(300, a.rss);
        assertEquals(120, a.zfs);
        assertEquals(60, a.xfs);
        assertEquals(0, a.jxs);
        // Five readings, 70, 80, 90, 100 and 60, give a maximum of 100, a minimum of 60 and an
        // average of 400 / 5 = 80.
        assertEquals(5, a.smartband_love.getTimesMeasure());
        assertEquals(100, a.smartband_love.getLoveMax());
        assertEquals(60, a.smartband_love.getLoveMin());
        assertEquals(80, a.smartband_love.getLoveAvg());
        assertEquals(600, a.smartband_love.getJixs());
        assertDay(a.smartband_love.getDate(), 2024, 5, 17);

        new ProGetLove(1);
        assertFalse(DataAdapter.prease(frame(0x6B, 0xFF)).isSuccess);
    }
}
