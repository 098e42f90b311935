/*
 * Requests the band's live activity counts and decodes the reply into steps, calories, distance
 * and sports time. Each value is a big-endian field of three or two bytes.
 */
package com.renvedor.hiband_v3.ble.youhong;

/**
 * 实时运动数据读取
 */
public class ProGetCurrentSports extends Protocol {
    /**
     * Last parsed steps and calories, shared by all instances. The constructor clears them, and
     * prease overwrites them and then copies them into the adapter.
     */
    private static int steps;
    private static int calorie;

    public ProGetCurrentSports() {
        super(Config.COMMAND.GET_CURRENT_SPORTS);
        steps = 0;
        calorie = 0;
    }


    public static DataAdapter prease(byte[] param) {

        byte type = param[0];

        DataAdapter inter = new DataAdapter(type);

        if (type == Config.COMMAND.GET_CURRENT_SPORTS_FAIL) {
            inter.isSuccess = false;

        } else {
            inter.isSuccess = true;

            int[] myparam = Protocol.toInt(param);

            int a_1 = myparam[1];
            int a_2 = myparam[2];
            int a_3 = myparam[3];
            // Bytes 1 to 3, high byte first: values 0, 39 and 16 give 0 + 9984 + 16 = 10000 steps.
            // Bytes 4 to 6 are skipped.
            int i_steps = (a_1 << 16) + (a_2 << 8) + a_3;

            int b_1 = myparam[7];
            int b_2 = myparam[8];
            int b_3 = myparam[9];
            int i_calorie = (b_1 << 16) + (b_2 << 8) + b_3;

            int c_1 = myparam[10];
            int c_2 = myparam[11];
            int c_3 = myparam[12];
            int i_distance = (c_1 << 16) + (c_2 << 8) + c_3;

            int d_1 = myparam[13];
            int d_2 = myparam[14];
            int i_sportsTime = (d_1 << 8) + d_2;

            steps = i_steps;
            calorie = i_calorie;

            inter.DATA_STEPS = steps;//步数
            inter.DATA_CALORIE = calorie;//卡路里
            inter.DATA_DISTANCE = i_distance;//距离
            inter.DATA_SPORTS_TIME = i_sportsTime;//运动时间

        }

        return inter;
    }
}
