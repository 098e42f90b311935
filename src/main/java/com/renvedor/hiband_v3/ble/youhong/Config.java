/*
 * Holds the identifiers of the band's BLE protocol: the GATT service and characteristic UUIDs, and
 * the one-byte codes that begin every request and reply frame. DataAdapter.prease matches the
 * first byte of each reply against COMMAND to choose a parser, so every code here must stay
 * distinct. Each failure code is a request or success code with its top bit set, as with 0x01 and
 * 0x81.
 */
package com.renvedor.hiband_v3.ble.youhong;

import java.util.UUID;

public final class Config {

    /**
     * All of these UUIDs sit on the standard Bluetooth base UUID, so only their first block
     * differs; CCC is the standard client characteristic configuration descriptor.
     */
    public static final class UUIDS {
        //DIS_UUID，固件版本号服务UUID
        public static final UUID DIS_UUID = UUID
                .fromString("0000180a-0000-1000-8000-00805f9b34fb");
        //固件版本号UUID
        public static final UUID FIRMWARE_REVISON_UUID = UUID
                .fromString("00002a26-0000-1000-8000-00805f9b34fb");
        //自定义UUID
        public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");//和其余相同
        /**
         * Vendor service with short id 0xFFF0; the send and receive characteristics below use
         * 0xFFF6 and 0xFFF7 on the same base.
         */
        public static final UUID YH_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
        public static final UUID YH_SEND_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
        public static final UUID YH_RECEIVE_UUID = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");

    }

    public static final int SaveMaxDays = 9;// 最多保存9天的运动数据

    /**
     * Command bytes placed in byte 0 of each 16-byte frame. Codes of 0x80 and above need a (byte)
     * cast because Java bytes are signed, so 0x81 is stored as -127. A switch on result[0] still
     * matches, because both sides hold the same byte value.
     */
    public static final class COMMAND {
        //设置设备时间
        public static final byte SET_DEVICE_TIME = 0x01;
        public static final byte SET_DEVICE_TIME_FAIL = (byte) 0x81;

        //设置用户信息
        public static final byte SET_USER_INFO = 0x02;
        public static final byte SET_USER_INFO_FAIL = (byte) 0x82;

        //删除单天数据
        public static final byte DELETE_DAY_DATA = 0x04;
        public static final byte DELETE_DAY_DATA_FAIL = (byte) 0x84;

        /**
         * DataAdapter.prease has no case for this pair, nor for DELETE_DAY_DATA, STOP_STEP or
         * QUERY_DATA_DISTRIBUTED, so replies that start with any of them parse to null.
         */
        public static final byte SET_DEVICE_ID = 0x05;
        public static final byte SET_DEVICE_ID_FAIL = (byte) 0x85;

        //单天运动数据
        public static final byte GET_DAY_SPORTS = 0x07;
        public static final byte GET_DAY_SPORTS_FAIL = (byte) 0x87;

        //获取电量
        public static final byte GET_DEVICE_POWER = 0x13;
        public static final byte GET_DEVICE_POWER_FAIL = (byte) 0x93;
        //开始计步
        public static final byte BOOT_STEP = 0x09;
        /**
         * Replies carrying BOOT_STEP or this code are decoded by ProGetRealTimeSports, not by
         * ProGetCurrentSports.
         */
        public static final byte BOOT_STEP_FAIL = (byte) 0x89;
        //停止计步
        public static final byte STOP_STEP = 0x0A;
        public static final byte STOP_STEP_FAIL = (byte) 0x8A;
        //设置目标步数累计运动
        public static final byte SET_TARGET_STEP = 0x0B;
        public static final byte SET_TARGET_STEP_FAIL = (byte) 0x8B;
        //英制单位
        public static final byte SET_UNIT_INCH = 0x0F;
        public static final byte SET_UNIT_INCH_FAIL = (byte) 0x8F;
        /**
         * ProGetAlarmClock reads GET_ALARM_CLOCK replies as follows: the alarm number, a type, the
         * hour and minute in BCD, then one flag byte per weekday, Sunday first.
         */
        public static final byte SET_ALARM_CLOCK = 0x23;
        public static final byte SET_ALARM_CLOCK_FAIL = (byte) 0xA3;
        public static final byte GET_ALARM_CLOCK = 0x24;
        public static final byte GET_ALARM_CLOCK_FAIL = (byte) 0xA4;
        public static final byte SET_SPORT_TIME = 0x25;
        public static final byte SET_SPORT_TIME_FAIL = (byte) 0xA5;
        public static final byte GET_SPORT_TIME = 0x26;
        public static final byte GET_SPORT_TIME_FAIL = (byte) 0xA6;
        public static final byte GET_SOFTEWARE_VERSION = 0x27;
        public static final byte GET_SOFTEWARE_VERSION_FAIL = (byte) 0xA7;
        //手机绑定流程第1条指令
        public static final byte SET_BAND = 0x20;
        /**
         * The bind request is sent with SET_BAND (0x20), but its replies arrive as
         * SET_BAND_SUCCESS (0x21) or as one of two failure codes. 0xA0 is 0x20 with the top bit
         * set, and 0xA1 is 0x21 with it set. DataAdapter.prease sends all three to ProSetBand and
         * has no case for 0x20.
         */
        public static final byte SET_BAND_FAIL1 = (byte) 0xA0;
        public static final byte SET_BAND_FAIL2 = (byte) 0xA1;
        public static final byte SET_BAND_SUCCESS = 0x21;
        //拍照指令
        public static final byte SET_TAKE_PHOTO = 0x5B;
        public static final byte SET_TAKE_PHOTO_FAIL = (byte) 0xDB;
        //找手环
        public static final byte FIND_BRACELET = 0x5A;
        public static final byte FIND_BRACELET_FAIL = (byte) 0xDA;
        //设置预警值
        public static final byte SET_PRE = 0x33;
        public static final byte SET_PRE_FAIL = (byte) 0xB3;

        //24小时心率检测
        public static final byte SET_24_monitor = 0x35;
        public static final byte SET_24_monitor_FAIL = (byte) 0xB5;
        //单位
        public static final byte SET_UNIT_TIME = 0x37;
        public static final byte SET_UNIT_TIME_FAIL = (byte) 0xB7;

        /**
         * Read counterpart of SET_UNIT_TIME, one code higher; the alarm and sport-time pairs
         * follow the same pattern.
         */
        public static final byte GET_UNIT_TIME = 0x38;
        public static final byte GET_UNIT_TIME_FAIL = (byte) 0xB8;
        //睡眠时间段
        public static final byte SET_SLEEP_TIME = 0x40;
        public static final byte SET_SLEEP_TIME_FAIL = (byte) 0xC0;

        public static final byte GET_USER_INFO = 0x42;
        public static final byte GET_USER_INFO_FAIL = (byte) 0xC2;
        //读取历史运动数据
        public static final byte GET_DAY_DATA = 0x43;
        public static final byte GET_DAY_DATA_FAIL = (byte) 0xC3;
        //实时运动
        public static final byte GET_CURRENT_SPORTS = 0x48;
        public static final byte GET_CURRENT_SPORTS_FAIL = (byte) 0xC8;
        //读取目标计步
        public static final byte GET_TARGET_STEP = 0x4B;
        public static final byte GET_TARGET_STEP_FAIL = (byte) 0xCB;
        //基本运动数据信息 历史天天查询
        public static final byte QUERY_DATA_DISTRIBUTED = 0x46;
        public static final byte QUERY_DATA_DISTRIBUTED_FAIL = (byte) 0xC6;
        //设备推送消息
        public static final byte SET_PUSH_MES = 0x4D;
        public static final byte SET_PUSH_MES_FAIL = (byte) 0xCD;
        //获取睡眠时间
        public static final byte GET_SLEEP_TIME = 0x4E;
        public static final byte GET_SLEEP_TIME_FAIL = (byte) 0xCE;

        //获取心率值
        public static final byte GET_HEART_HALF = 0x6E;
        public static final byte GET_HEART_HALF_FAIL = (byte) 0xEE;
        //舒张压设置
        public static final byte SET_HEART_MAX = 0x68;
        public static final byte SET_HEART_MAX_FAIL = (byte) 0xE8;
        //追心率设置
        public static final byte SET_LOVE = 0x69;
        public static final byte SET_LOVE_FAIL = (byte) 0xE9;
        //停止追心率设置
        public static final byte STOP_LOVE = 0x6A;
        public static final byte STOP_LOVE_FAIL = (byte) 0xEA;
        //读取追心率
        public static final byte GET_LOVE = 0x6B;
        public static final byte GET_LOVE_FAIL = (byte) 0xEB;
        //ANSC开关
        public static final byte SET_ANCS = 0x60;
        public static final byte SET_ANCS_FAIL = (byte) 0xe0;
    }
}
