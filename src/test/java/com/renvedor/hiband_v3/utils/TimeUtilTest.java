package com.renvedor.hiband_v3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtilTest {
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    private static Calendar at(TimeZone zone, int y, int m, int d, int h, int min) {
        Calendar c = new GregorianCalendar(zone);
        c.clear();
        c.set(y, m - 1, d, h, min, 0);
        return c;
    }

    private static Calendar at(int y, int m, int d, int h, int min) {
        return at(TimeZone.getDefault(), y, m, d, h, min);
    }

    @Test
    public void formatsKeepAsciiDigitsAndPinnedPatterns() {
        // a locale with its own digits must not leak into database keys
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        Calendar c = at(2024, 3, 5, 7, 8);
        c.set(Calendar.SECOND, 9);

        assertEquals("2024-03-05", TimeUtil.format(c, "yyyy-MM-dd"));
        assertEquals("2024-03-05 23:59:59", TimeUtil.format(c, "yyyy-MM-dd 23:59:59"));
        assertEquals("03.05", TimeUtil.format(c, "MM.dd"));
        assertEquals("2024-03-05 07:08:09", TimeUtil.format(c));
        assertEquals("2024-03-05 07:08:09", TimeUtil.formatt(c.getTimeInMillis()));
        assertEquals("07:08:09", TimeUtil.format(c.getTimeInMillis()));
        assertEquals(c.getTimeInMillis(), TimeUtil.prease(TimeUtil.format(c)).getTimeInMillis());
        assertEquals(5, TimeUtil.prease("2024-03-05", "yyyy-MM-dd").get(Calendar.DAY_OF_MONTH));
        assertEquals("07:08", TimeUtil.format("2024-03-05 07:08:09", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        assertEquals("2024-03", TimeUtil.format("2024-03-05 07:08:09", "yyyy-MM-dd HH:mm:ss", "yyyy-MM"));
        assertEquals("23:59", TimeUtil.secondToString(86399));
    }

    @Test
    public void compareDayCountsCalendarDaysAcrossDstAndMonthEnds() {
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        // clocks go forward on 31 March 2024 and back on 27 October 2024
        assertEquals(1, TimeUtil.compareDay(at(berlin, 2024, 4, 1, 0, 30), at(berlin, 2024, 3, 31, 23, 30)));
        assertEquals(30, TimeUtil.compareDay(at(berlin, 2024, 3, 31, 0, 0), at(berlin, 2024, 3, 1, 0, 0)));
        assertEquals(30, TimeUtil.compareDay(at(berlin, 2024, 10, 31, 0, 0), at(berlin, 2024, 10, 1, 0, 0)));
        assertEquals(28, TimeUtil.compareDay(at(berlin, 2024, 2, 29, 9, 0), at(berlin, 2024, 2, 1, 9, 0)));
        assertEquals(1, TimeUtil.compareDay(at(2025, 1, 1, 0, 10), at(2024, 12, 31, 23, 50)));
        assertEquals(-1, TimeUtil.compareDay(at(2024, 12, 31, 23, 50), at(2025, 1, 1, 0, 10)));
        assertEquals(0, TimeUtil.compareDay(at(2024, 5, 2, 0, 0), at(2024, 5, 2, 23, 59)));
    }

    @Test
    public void weekRunsSundayToSaturdayOnAMondayFirstCalendar() {
        Calendar wednesday = Calendar.getInstance(Locale.CHINA);
        wednesday.setFirstDayOfWeek(Calendar.MONDAY);
        wednesday.clear();
        wednesday.set(2024, Calendar.MARCH, 6);

        Calendar sunday = TimeUtil.getSunday(wednesday);
        Calendar saturday = TimeUtil.getSaturday(wednesday);
        assertEquals("2024-03-03", TimeUtil.format(sunday, "yyyy-MM-dd"));
        assertEquals("2024-03-09", TimeUtil.format(saturday, "yyyy-MM-dd"));
        assertNotSame(wednesday, sunday);
        assertEquals("2024-03-06", TimeUtil.format(wednesday, "yyyy-MM-dd"));

        Calendar sundayItself = (Calendar) wednesday.clone();
        sundayItself.set(2024, Calendar.MARCH, 10);
        assertEquals("2024-03-10", TimeUtil.format(TimeUtil.getSunday(sundayItself), "yyyy-MM-dd"));
        assertEquals("2024-03-16", TimeUtil.format(TimeUtil.getSaturday(sundayItself), "yyyy-MM-dd"));

        Calendar friday = (Calendar) wednesday.clone();
        friday.set(2024, Calendar.MARCH, 1);
        assertEquals("2024-02-25", TimeUtil.format(TimeUtil.getSunday(friday), "yyyy-MM-dd"));
    }

    @Test
    public void compareMinutesAndMonth() {
        assertEquals(75, TimeUtil.compareMinutes("2024-03-05 23:45:00", "2024-03-05 22:30:00"));
        assertEquals(90, TimeUtil.compareMinutes("2024-03-06 01:15:00", "2024-03-05 23:45:00"));
        assertEquals(-90, TimeUtil.compareMinutes("2024-03-05 23:45:00", "2024-03-06 01:15:00"));
        assertEquals(90, TimeUtil.compareMinutes(at(2024, 3, 6, 1, 15), at(2024, 3, 5, 23, 45)));

        assertTrue(TimeUtil.compareMonth("2024-03-31 23:59:59", "2024-03-01 00:00:00"));
        assertFalse(TimeUtil.compareMonth("2025-03-01 10:00:00", "2024-03-01 10:00:00"));
    }

    @Test
    public void durationTexts() {
        long ms = ((25 * 60 + 3) * 60 + 4) * 1000L;
        assertEquals("25:03:04", TimeUtil.timesToString(ms));
        assertEquals("100:00:00", TimeUtil.timesToString(100 * 3600 * 1000L));
        assertEquals("00:00:59", TimeUtil.secndToString2(59999));

        // SleepFrag/HistorySleepActivity parse both parts of "H:M" back
        for (int minutes : new int[]{0, 59, 60, 120, 125, 1439, 1500}) {
            String[] parts = SysUtil.minutesToString(minutes).split(":");
            assertEquals(minutes, Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]));
        }
        assertEquals("2:0", SysUtil.minutesToString(120));
    }
}
