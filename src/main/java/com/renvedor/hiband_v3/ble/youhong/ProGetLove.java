package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.model.Smartband_loveitem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 读取追心率: the heart readings of a day (day offset, 0 = today) and its time per heart zone.
 */
public class ProGetLove extends Protocol {
    /**
     * Built up across the packets of one reply and reset only by the constructor, so prease needs
     * a constructor call first.
     */
    private static DataAdapter dataAdapter;

    // Layout: byte 1 is the packet type.
    // 0x00 first: BCD YY MM DD in bytes 2-4, then seconds per zone as BE16 in bytes 5-14, in the
    //      order jixs (meditation), rss (warm-up), zfs (fat burn), xfs (cardio), jxs (extreme).
    // 0x01 middle / 0x03 last: three readings "hh mm ss bpm" (BCD time) in bytes 2-13; bpm 0 is an
    //      empty slot. 0xFF: the day has no data.
    public ProGetLove(int day) {
        super(Config.COMMAND.GET_LOVE);
        DATA[0] = (byte) day;
        dataAdapter = new DataAdapter(Config.COMMAND.GET_LOVE);
        dataAdapter.smartband_love = new Smartband_love();
        dataAdapter.smartband_loveItems = new ArrayList<Smartband_loveitem>();
    }

    public static DataAdapter prease(byte[] send) {
        if (send[0] == Config.COMMAND.GET_LOVE_FAIL) {
            dataAdapter.isSuccess = false;
            return dataAdapter;
        }
        int[] data = Protocol.toInt(send);
        int type = data[1];
        if (type == 0xFF) {
            dataAdapter.isSuccess = false;
            return dataAdapter;
        }

        if (type == 0x00) {
            int year = Integer.parseInt(Integer.toHexString(data[2]));
            int monthOfYear = Integer.parseInt(Integer.toHexString(data[3]));
            int dayOfMonth = Integer.parseInt(Integer.toHexString(data[4]));
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear - 1, dayOfMonth);
            c.add(Calendar.YEAR, 2000);
            dataAdapter.DATA_DATE = c;

            dataAdapter.jixs = (data[5] << 8) + data[6];
            dataAdapter.rss = (data[7] << 8) + data[8];
            dataAdapter.zfs = (data[9] << 8) + data[10];
            dataAdapter.xfs = (data[11] << 8) + data[12];
            dataAdapter.jxs = (data[13] << 8) + data[14];
            return null;
        }

        for (int i = 2; i <= 11; i += 4) {
            int love = data[i + 3];
            if (love == 0) {
                continue;
            }
            int hour = Integer.parseInt(Integer.toHexString(data[i]));
            int minute = Integer.parseInt(Integer.toHexString(data[i + 1]));
            int second = Integer.parseInt(Integer.toHexString(data[i + 2]));
            dataAdapter.smartband_loveItems.add(
                    new Smartband_loveitem(hour * 3600 + minute * 60 + second, love));
        }

        if (type != 0x03) {
            return null;
        }

        // 末包: totals over all readings
        int max = 0;
        int min = 0;
        int sum = 0;
        for (Smartband_loveitem item : dataAdapter.smartband_loveItems) {
            max = Math.max(max, item.getLove());
            min = min == 0 ? item.getLove() : Math.min(min, item.getLove());
            sum += item.getLove();
        }
        int count = dataAdapter.smartband_loveItems.size();
        Smartband_love love = dataAdapter.smartband_love;
        love.setDate(dataAdapter.DATA_DATE);
        love.setTimesMeasure(count);
        love.setLoveMax(max);
        love.setLoveMin(min);
        love.setLoveAvg(count == 0 ? 0 : sum / count);
        love.setJixs(dataAdapter.jixs);
        love.setRss(dataAdapter.rss);
        love.setZfs(dataAdapter.zfs);
        love.setXfs(dataAdapter.xfs);
        love.setJxs(dataAdapter.jxs);
        dataAdapter.isSuccess = true;
        return dataAdapter;
    }
}
