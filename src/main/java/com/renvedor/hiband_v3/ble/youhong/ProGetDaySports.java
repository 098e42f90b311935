/*
 * Reads one day's summary, which the band sends as two packets. The first packet holds the date,
 * total steps and total calories; a later one holds distance, sports time and sleep time. The
 * constructor creates a fresh shared adapter and clears the step and calorie fields. prease keeps
 * packet 0's totals in those statics and merges them with the later packet's values into the
 * adapter.
 */
package com.renvedor.hiband_v3.ble.youhong;

import android.util.Log;

import java.util.Calendar;

/**
 * 单天运动数据读取
 */
public class ProGetDaySports extends Protocol {
    /**
     * Static, so all instances share one pending result; building a second request before the
     * first reply finishes resets it.
     */
    private static DataAdapter dataAdapter;
    private static int steps;
    private static int calorie;

    public ProGetDaySports(int i_day) {
        super(Config.COMMAND.GET_DAY_SPORTS);
        DATA[0] = (byte) i_day;

        dataAdapter = new DataAdapter(Config.COMMAND.GET_DAY_SPORTS);
        steps = 0;
        calorie = 0;

    }

    public static DataAdapter prease(byte[] param) {
        byte type = param[0];

        // A failure reply returns the adapter unchanged, with isSuccess still false from
        // construction.
        if (type == Config.COMMAND.GET_DAY_SPORTS_FAIL) {
            dataAdapter.isSuccess = false;
            return dataAdapter;
        } else {
            int[] myparam = Protocol.toInt(param);

            // Byte 1 is the packet index. Packet 0 stores the date and totals and returns null;
            // any later packet returns the finished adapter, a failed one unless packet 0 was valid.
            int i_deshu = myparam[1];
            int i_year = myparam[3];
            int i_month = myparam[4];
            int i_day = myparam[5];
            //年份为0时数据无效
            if (i_year == 0) {
                dataAdapter.DATA_STEPS = 0;//总步数
                dataAdapter.DATA_CALORIE = 0;//卡路里
                dataAdapter.DATA_DISTANCE = 0;//距离
                dataAdapter.DATA_SPORTS_TIME = 0;//运动时间
                dataAdapter.isSuccess = false;
                return i_deshu == 0 ? null : dataAdapter;
            }
            int i_1 = Integer.parseInt(Integer.toHexString(i_year));
            int i_2 = Integer.parseInt(Integer.toHexString(i_month));
            int i_3 = Integer.parseInt(Integer.toHexString(i_day));
            Calendar cal = Calendar.getInstance();
            cal.set(i_1, i_2 - 1, i_3);

            // Only years below 100 get 2000 added, so a two-digit BCD year gains its century while
            // a larger value is kept as is.
            if (cal.get(Calendar.YEAR) < 100)
                cal.add(Calendar.YEAR, 2000);

            if (i_deshu == 0) {//第一条数据，保存其总步数和总热量
                Log.e("BLE", (cal.get(Calendar.DAY_OF_MONTH)) + "号 ==" + "第一条");
                int a_1 = myparam[6];
                int a_2 = myparam[7];
                int a_3 = myparam[8];
                // Steps are in bytes 6 to 8 and calories in bytes 12 to 14, each high byte first;
                // for example, bytes 0, 39 and 16 give 10000.
                int i_bushu = (a_1 << 16) + (a_2 << 8) + a_3;


                int zz_1 = myparam[12];
                int zz_2 = myparam[13];
                int zz_3 = myparam[14];
                int i_zdanl = (zz_1 << 16) + (zz_2 << 8) + zz_3;

                dataAdapter.DATA_DATE = cal;

                steps = i_bushu;
                calorie = i_zdanl;

                return null;

            } else {//后续数据

                int a_1 = myparam[6];
                int a_2 = myparam[7];
                int a_3 = myparam[8];
                // In later packets, bytes 6 to 8 hold distance, so the offsets that carry steps in
                // packet 0 carry a different value here.
                int distance = (a_1 << 16) + (a_2 << 8) + a_3;

                int b_1 = myparam[9];
                int b_2 = myparam[10];
                int sportsTime = (b_1 << 8) + b_2;//运动时间

                int c_1 = myparam[11];
                int c_2 = myparam[12];
                int sleepTime = (c_1 << 8) + c_2;

                // Totals come from packet 0; without a valid one (no date) the reply has failed.
                if (dataAdapter.DATA_DATE == null) {
                    return dataAdapter;
                }
                dataAdapter.isSuccess = true;

                dataAdapter.DATA_STEPS = steps;//总步数
                dataAdapter.DATA_CALORIE = calorie;//卡路里
                dataAdapter.DATA_DISTANCE = distance;//距离
                dataAdapter.DATA_SPORTS_TIME = sportsTime;//运动时间
                dataAdapter.DATA_SLEEPS_TIME = sleepTime;//睡眠时间

                return dataAdapter;
            }


        }
    }
}
