/*
 * Builds two days of quarter-hour sleep slots, stores each as a Jackson JSON string in a
 * SmartbandData, then runs SmartbandData.CalculateSleep on the 17th with the 16th as the day
 * before. Each test fills the shared yesterday and today lists, then calls calculate(). The tests
 * then check the totals, start and end times and the segment list that the call writes back into
 * the day record as JSON.
 */
package com.renvedor.hiband_v3.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * SmartbandData.CalculateSleep: a night runs from 18:00 of the day before to 17:45 of the day.
 * A sleep slot with no 1-value and at most one 2-value is light, other slots are deep, four or
 * more 1-values end a run; runs shorter than three slots are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculateSleepTest {

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * When this list is empty, calculate() passes null as the day before, so a test that only
     * fills today runs the one-day path.
     */
    private final List<Smartband_sleepitem> yesterday = new ArrayList<Smartband_sleepitem>();
    private final List<Smartband_sleepitem> today = new ArrayList<Smartband_sleepitem>();

    /**
     * The quarter is the slot index within the day, 15 minutes each, so quarter 88 is 22:00 (88 *
     * 15 = 1320 minutes). Values fill FF to MM in order, and any field not given stays 0 because a
     * new int array is zeroed. More than eight values makes arraycopy throw.
     */
    private static Smartband_sleepitem slot(int quarter, int... values) {
        int[] v = new int[8];
        System.arraycopy(values, 0, v, 0, values.length);
        Smartband_sleepitem s = new Smartband_sleepitem();
        s.setQuarter(quarter);
        s.setFF(v[0]);
        s.setGG(v[1]);
        s.setHH(v[2]);
        s.setII(v[3]);
        s.setJJ(v[4]);
        s.setKK(v[5]);
        s.setLL(v[6]);
        s.setMM(v[7]);
        return s;
    }

    /**
     * Each slot holds (0, 2): no 1-value and a single 2-value, which makes it light. The bounds
     * are inclusive, so light(list, 88, 95) adds eight slots covering 22:00 to 24:00.
     */
    private static void light(List<Smartband_sleepitem> list, int from, int to) {
        for (int q = from; q <= to; q++) {
            list.add(slot(q, 0, 2));
        }
    }

    /**
     * Each slot holds (1, 2, 2): the 1-value keeps it from being light, and with fewer than four
     * 1-values it does not end a run.
     */
    private static void deep(List<Smartband_sleepitem> list, int from, int to) {
        for (int q = from; q <= to; q++) {
            list.add(slot(q, 1, 2, 2));
        }
    }

    /**
     * The date is midnight of the given May day.
     */
    private SmartbandData day(int dayOfMonth, List<Smartband_sleepitem> slots) throws Exception {
        SmartbandData d = new SmartbandData();
        d.setDate(new GregorianCalendar(2024, Calendar.MAY, dayOfMonth));
        d.setSleepJsonArray(mapper.writeValueAsString(slots));
        return d;
    }

    /**
     * The result is written into d itself, which is why d is returned rather than a value from
     * CalculateSleep.
     */
    private SmartbandData calculate() throws Exception {
        SmartbandData d = day(17, today);
        SmartbandData.CalculateSleep(d, yesterday.isEmpty() ? null : day(16, yesterday));
        return d;
    }

    private List<Smartband_sleepCalitem> segments(SmartbandData d) throws Exception {
        // A parametric ArrayList type makes Jackson build Smartband_sleepCalitem objects instead
        // of maps.
        JavaType t = mapper.getTypeFactory().constructParametricType(ArrayList.class, Smartband_sleepCalitem.class);
        return mapper.readValue(d.getSleepCalJsonArray(), t);
    }

    private static void assertSegment(Smartband_sleepCalitem s, int quality, String start, String end) {
        assertEquals(quality, s.getSleepQualityAvg());
        assertEquals(start, s.getTimeStart());
        assertEquals(end, s.getTimeEnd());
    }

    @Test
    public void aNightAcrossMidnightWithOneWake() throws Exception {
        yesterday.add(slot(40, 0));          // before 18:00: not this night
        light(yesterday, 88, 95);            // 22:00-24:00
        light(today, 0, 3);                  // 00:00-01:00
        deep(today, 4, 7);                   // 01:00-02:00
        light(today, 8, 11);                 // 02:00-03:00
        light(today, 14, 27);                // awake 03:00-03:30, then 03:30-07:00
        light(today, 80, 85);                // after 18:00: next night

        SmartbandData d = calculate();

        // Deep is 4 slots * 15 = 60. Light is 180 (22:00 to 01:00, 12 slots), plus 60, plus 210
        // (14 slots). The gap at quarters 12-13 gives 30 minutes awake and one wake. The sleep
        // total of 510 leaves that gap out.
        assertEquals(60, d.getSleepDeepMinutes());
        assertEquals(180 + 60 + 210, d.getSleepLightMinutes());
        assertEquals(510, d.getSleepMinutes());
        assertEquals(30, d.getSleepWakeMinures());
        assertEquals(1, d.getWakeTimes());
        assertEquals("2024-05-16 22:00:00", d.getSleepStartTime());
        assertEquals("2024-05-17 07:00:00", d.getSleepEndTime());
        List<Smartband_sleepCalitem> s = segments(d);
        assertEquals(5, s.size());
        assertSegment(s.get(0), 2, "2024-05-16 22:00:00", "2024-05-17 01:00:00");
        assertSegment(s.get(1), 1, "2024-05-17 01:00:00", "2024-05-17 02:00:00");
        assertSegment(s.get(2), 2, "2024-05-17 02:00:00", "2024-05-17 03:00:00");
        // The wake gap becomes its own segment with quality 3, between the light segments on
        // either side.
        assertSegment(s.get(3), 3, "2024-05-17 03:00:00", "2024-05-17 03:30:00");
        assertSegment(s.get(4), 2, "2024-05-17 03:30:00", "2024-05-17 07:00:00");
    }

    @Test
    public void shortRunsAndRunsCutByMovementAreDropped() throws Exception {
        // Quarters 4-5 form a two-slot run, under the three-slot minimum.
        light(today, 4, 5);                  // two slots, then a gap: dropped
        light(today, 10, 15);                // 02:30-04:00, ends at a slot with four 1-values
        // Quarter 16 follows quarter 15 directly, so the 02:30-04:00 run is lost with it.
        today.add(slot(16, 1, 1, 1, 1));     // adjacent: the run before it is dropped too
        light(today, 17, 20);                // 04:15-05:15
        // Quarter 21 is empty, so the 04:15-05:15 run ends before this slot and survives.
        today.add(slot(22, 1, 1, 1, 1, 1));  // after a gap: the run before it is kept
        light(today, 24, 25);                // two slots at the end: dropped

        SmartbandData d = calculate();

        List<Smartband_sleepCalitem> s = segments(d);
        assertEquals(1, s.size());
        assertSegment(s.get(0), 2, "2024-05-17 04:15:00", "2024-05-17 05:15:00");
        assertEquals(60, d.getSleepLightMinutes());
        assertEquals(0, d.getWakeTimes());
    }

    @Test
    public void leadingDeepIsIgnoredAndTwoHoursOfDeepAbandonTheNight() throws Exception {
        // Quarters 0-2 are deep and open the night; none of their 45 minutes is counted, and sleep
        // starts at the first light slot.
        deep(today, 0, 2);                   // first segment deep: not counted
        light(today, 3, 8);                  // 00:45-02:15
        SmartbandData d = calculate();
        assertEquals(0, d.getSleepDeepMinutes());
        assertEquals(90, d.getSleepMinutes());
        assertEquals("2024-05-17 00:45:00", d.getSleepStartTime());
        assertEquals(1, segments(d).size());

        today.clear();
        light(today, 0, 3);
        // Eight deep slots * 15 = 120 minutes. At that amount the whole night is discarded: no
        // minutes, no start time and no segment JSON.
        deep(today, 4, 11);                  // 120 minutes of deep sleep
        SmartbandData suspicious = calculate();
        assertEquals(0, suspicious.getSleepMinutes());
        assertNull(suspicious.getSleepStartTime());
        assertNull(suspicious.getSleepCalJsonArray());
    }
}
