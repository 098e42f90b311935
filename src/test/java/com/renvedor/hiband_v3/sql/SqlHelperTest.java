/*
 * Runs SqlHelper against the app's Robolectric database: it saves, reads and updates a User by id,
 * reads weight and goal from the stored user, and seeds and then changes the sleep window row.
 */
package com.renvedor.hiband_v3.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.model.SleepArea;
import com.renvedor.hiband_v3.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlHelperTest {

    private SqlHelper sql;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        sql = new SqlHelper(ctx);
    }

    @Test
    public void userIsSavedReadAndUpdated() {
        // A fresh test database holds no user, so both the existence check and the read by id come
        // back empty.
        assertFalse(sql.isExistUser());
        assertNull(sql.getUser(1));
        User u = new User();
        u.setuId(1);
        u.setuName("U12345");
        u.setSex(1);
        sql.saveUser(u);
        assertTrue(sql.isExistUser(1));

        User read = sql.getUser(1);
        assertEquals("U12345", read.getuName());
        assertEquals(1, read.getSex());
        // Fields never set before saving read back as null for strings and 0 for numbers.
        assertNull(read.getHeight());
        assertNull(read.getBirthday());
        assertEquals(0, read.getGoal());

        read.setHeight("1.75");
        read.setHeightInch("5.9");
        read.setWeight(70);
        read.setWeightInch(154);
        read.setBirthday("1990-05");
        read.setGoal(8);
        read.setSex(0);
        sql.updateUser(read);
        User updated = sql.getUser(1);
        assertEquals("1.75", updated.getHeight());
        assertEquals("5.9", updated.getHeightInch());
        assertEquals(70, updated.getWeight());
        assertEquals(154, updated.getWeightInch());
        assertEquals("1990-05", updated.getBirthday());
        assertEquals(8, updated.getGoal());
        assertEquals(0, updated.getSex());
        // The full-object update leaves the name it was read with in place.
        assertEquals("U12345", updated.getuName());
        assertEquals(8, sql.getGoal());
    }

    @Test
    public void weightAndPhoneComeFromTheStoredUser() {
        // getWeight finds its user through the "userid" value in the shared preferences, so that
        // value must match the saved uId.
        App.getInstance().mySharedPf.setInt("userid", 1);
        User u = new User();
        u.setuId(1);
        u.setuName("U12345");
        u.setPhone("13800138000");
        u.setWeight(70);
        sql.saveUser(u);
        assertEquals(70, sql.getWeight());
        // This two-string form stores "o1" on the user, and getUser(String) then finds the same
        // row by that value.
        sql.updateUser("openid", "o1");
        assertEquals("13800138000", sql.getUser("o1").getPhone());
    }

    @Test
    public void seededSleepWindowCarriesItsQuartersUntilChanged() {
        sql.saveSleep();
        SleepArea area = sql.getSleepArea();
        assertEquals("22:30", area.getSleepIn());
        assertEquals("07:00", area.getSleepOut());
        // Quarters count 15-minute slots from midnight: 22:30 is 22 * 4 + 2 = 90, and 07:00 is 7 *
        // 4 = 28.
        assertEquals(90, area.getInQuarter());
        assertEquals(28, area.getOutQuarter());
        assertEquals(0, area.getIsOpen());

        // The caller passes quarters that match the strings: 23:00 is 92 and 06:15 is 25.
        sql.updateSleep("23:00", "06:15", 92, 25);
        sql.updateSleepIsOpen(1);
        area = sql.getSleepArea();
        assertEquals("23:00", area.getSleepIn());
        assertEquals(92, area.getInQuarter());
        assertEquals(25, area.getOutQuarter());
        assertEquals(1, area.getIsOpen());
    }
}
