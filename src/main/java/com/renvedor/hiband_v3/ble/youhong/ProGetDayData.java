/*
 * Collects one day's history, which arrives as a series of packets, into a single adapter built by
 * the constructor. Each packet carries a quarter index in byte 5, a BCD date, and a marker in byte
 * 6 that selects sports values (0) or sleep values (0xFF). prease adds each packet to the shared
 * adapter and returns null until a packet with index 95 or above arrives. That packet marks the
 * adapter successful and sets its date.
 */
package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.Smartband_sleepitem;
import com.renvedor.hiband_v3.model.Smartband_sportsitem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 历史单天运动数据读取
 */
public class ProGetDayData extends Protocol {
    /**
     * Shared by every instance. The constructor must run before the first reply is parsed, and a
     * new request replaces the adapter that is still being filled.
     */
    private static DataAdapter dataAdapter;

    public ProGetDayData(int i_day) {
        super(Config.COMMAND.GET_DAY_DATA);
        DATA[0] = (byte) i_day;
        dataAdapter = new DataAdapter(Config.COMMAND.GET_DAY_DATA);
        dataAdapter.DATA_sportsList = new ArrayList<>();
        dataAdapter.DATA_sleepList = new ArrayList<>();
    }


    public static DataAdapter prease(byte[] param) {

        byte type = param[0];


        if (type == Config.COMMAND.GET_DAY_DATA_FAIL) {
            dataAdapter.isSuccess = false;
            return dataAdapter;
        }
        int[] myparam = Protocol.toInt(param);
        // A value of 0xFF in byte 1 is treated as no data for the day and fails the whole
        // collection at once.
        if (myparam[1] == 0xFF) {
            dataAdapter.isSuccess = false;
            return dataAdapter;
        }
        final int ii_zong = myparam[5];

        int ii_1 = myparam[2];
        int ii_2 = myparam[3];
        int ii_3 = myparam[4];

        // The BCD date bytes are read as hex digits, so month 0x12 becomes 12 and then 11 for
        // Calendar's zero-based months. The two-digit year always gets 2000 added.
        int i_1 = Integer.parseInt(Integer.toHexString(ii_1));
        int i_2 = Integer.parseInt(Integer.toHexString(ii_2));
        int i_3 = Integer.parseInt(Integer.toHexString(ii_3));

        Calendar cal = Calendar.getInstance();
        cal.set(i_1, i_2 - 1, i_3);

        cal.add(Calendar.YEAR, 2000);
        int ii_i = myparam[6];
        int ii_j = myparam[7];
        int ii_k = myparam[8];
        int ii_l = myparam[9];
        int ii_m = myparam[10];
        int ii_n = myparam[11];
        int ii_o = myparam[12];
        int ii_p = myparam[13];
        int ii_q = myparam[14];

        //运动数据对象
        Smartband_sportsitem smartband_sportsitem = new Smartband_sportsitem();
        smartband_sportsitem.setQuarter(ii_zong);//时段序号

        if (ii_i == 0) {

            // These pairs are low byte first, unlike the three-byte fields in ProGetCurrentSports:
            // j = 0x10 and k = 0x01 give 0x0110 = 272.
            int i_jdanl = (ii_k << 8) + ii_j;
            int ii_bushu = (ii_m << 8) + ii_l;
            int i_jiliu = (ii_o << 8) + ii_n;

            //只有步数而无卡路里和距离的数据不保存
            if (ii_bushu > 0 && i_jdanl == 0 && i_jiliu == 0) {
                ii_bushu = 0;
            }

            smartband_sportsitem.setSteps(ii_bushu);
            smartband_sportsitem.setDistance(i_jiliu);
            smartband_sportsitem.setCalorie(i_jdanl);

            dataAdapter.DATA_STEPS += ii_bushu;//保存总步数
            dataAdapter.DATA_DISTANCE += i_jiliu;//保存总里程
            dataAdapter.DATA_CALORIE += i_jdanl;//保存总卡路里

        }
        // A sports item is added for every packet, so a sleep packet also leaves a sports item
        // with only its quarter set.
        dataAdapter.DATA_sportsList.add(smartband_sportsitem);


        if (ii_i == 0xff) {
            Smartband_sleepitem smartband_sleepitem = new Smartband_sleepitem();

            smartband_sleepitem.setQuarter(ii_zong);//时段序号
            smartband_sleepitem.setFF(ii_j);
            smartband_sleepitem.setGG(ii_k);
            smartband_sleepitem.setHH(ii_l);
            smartband_sleepitem.setII(ii_m);
            smartband_sleepitem.setJJ(ii_n);
            smartband_sleepitem.setKK(ii_o);
            smartband_sleepitem.setLL(ii_p);
            smartband_sleepitem.setMM(ii_q);

            dataAdapter.DATA_sleepList.add(smartband_sleepitem);

        }

        // Before that packet, every intermediate packet returns null, which DataAdapter.prease
        // passes on to its caller.
        if (ii_zong >= 95) {
            dataAdapter.isSuccess = true;
            dataAdapter.DATA_DATE = cal;
            return dataAdapter;
        }
        return null;
    }

}
