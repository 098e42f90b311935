/*
 * Requests one alarm by number and decodes the reply into a ClockM, stored in propertys under
 * PRO_CLOCK; a failure reply only sets isSuccess to false.
 */
package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.ClockM;

/**
 * 闹钟读取
 */
public class ProGetAlarmClock extends Protocol {


    public ProGetAlarmClock(int numb) {//闹钟编号
        super(Config.COMMAND.GET_ALARM_CLOCK);
        DATA[0] = (byte) numb;
    }

    public static DataAdapter prease(byte[] param) {
        byte type = param[0];
        DataAdapter inter = new DataAdapter(type);

        if (type == Config.COMMAND.GET_ALARM_CLOCK_FAIL) {
            inter.isSuccess = false;

        } else {

            inter.isSuccess = true;

            // Byte 1 is taken as the alarm number and used as both id and alarm flag. Bytes 5 to
            // 11 are one flag per weekday, starting with Sunday.
            int i_id = param[1];
            int i_type = param[2];
            int i_hour = param[3];
            int i_minute = param[4];
            int i_sunday = param[5];
            int i_monday = param[6];
            int i_tuesday = param[7];
            int i_wednesday = param[8];
            int i_thursday = param[9];
            int i_friday = param[10];
            int i_saturday = param[11];

            // 时、分按BCD编码
            int i_hhour = Integer.parseInt(Integer.toHexString(i_hour));
            int i_hminute = Integer.parseInt(Integer.toHexString(i_minute));

            ClockM clockM1 = new ClockM();
            clockM1.setAlarmflag(i_id);
            clockM1.setId(i_id);
            clockM1.setType(i_type);
            // %02d pads single digits, so hour 7 is stored as "07".
            clockM1.setHour(String.format("%02d", Integer.parseInt(i_hhour + "")));
            clockM1.setMinute(String.format("%02d", Integer.parseInt(i_hminute + "")));
            clockM1.setSunday(i_sunday);
            clockM1.setMonday(i_monday);
            clockM1.setTuesday(i_tuesday);
            clockM1.setWednesday(i_wednesday);
            clockM1.setThursday(i_thursday);
            clockM1.setFriday(i_friday);
            clockM1.setSaturday(i_saturday);
            inter.propertys.put(DataAdapter.PRO_CLOCK, clockM1);

        }
        return inter;
    }
}
