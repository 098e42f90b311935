/*
 * Holds the decoded result of one 16-byte reply from the band and turns raw replies into it.
 * prease rejects a frame that is not exactly 16 bytes or fails Protocol.checkCRC. It then
 * dispatches on byte 0, a Config.COMMAND request or failure code, to that command's own static
 * prease. Each parser fills only the fields its command uses: flat public fields for numbers,
 * lists for per-period items, and propertys for objects. A null result means the code has no case
 * here, or that a multi-packet parser is still waiting for packets.
 */
package com.renvedor.hiband_v3.ble.youhong;

import com.renvedor.hiband_v3.model.Ancs;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.model.Smartband_love_half;
import com.renvedor.hiband_v3.model.Smartband_loveitem;
import com.renvedor.hiband_v3.model.Smartband_sleepitem;
import com.renvedor.hiband_v3.model.Smartband_sportsitem;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据转换
 */
public class DataAdapter implements Serializable {



    /**
     * Byte 0 of the reply, that is, the command or failure code. Only the one-argument constructor
     * sets it, so an adapter rejected for length or CRC keeps 0.
     */
    public byte what;//请求的类型

    //以下属性为数据属性
    public boolean isSuccess;//请求是否成功
    public String message;//失败请求提示消息
    public String INFO;
    /**
     * The parser of the matching command fills these totals; they stay 0 for other commands.
     * ProGetDayData adds each quarter into them, while ProGetDaySports and ProGetCurrentSports
     * assign them once.
     */
    public int DATA_STEPS;//总步数
    public int DATA_CALORIE;//总卡路里
    public int DATA_DISTANCE;//总距离
    public int DATA_SPORTS_TIME;//运动时间
    public int DATA_SLEEPS_TIME;//睡眠时间
    public int DATA_END_SLEEP;//睡眠结束时间
    public int DATA_START_SLEEP;//睡眠开始时间
    public int DATA_PHOTO_FLAG;//拍照结果标识
    public int DATA_LOVE;//实时心率

    /**
     * These lists stay null unless a parser creates them. ProGetDayData builds both in its
     * constructor, then appends one sports item per packet and one sleep item per sleep packet.
     */
    public List<Smartband_sportsitem> DATA_sportsList;//日运动对象集合
    public List<Smartband_sleepitem> DATA_sleepList;//日睡眠对象集合
    public String DATA_SOFTEWARE_VERSION;
    /**
     * Day the data belongs to, built from BCD date bytes. ProGetDaySports also reads null here as
     * the sign that its first packet never arrived.
     */
    public Calendar DATA_DATE;

    public int GOAL_STEPS;
    public int POWER;
    public int isHeart;
    public int heartV;
    public int rss;
    public int unit_time;
    public int unit_inch;
    public int zfs;
    public int jixs;
    public int xfs;
    public int jxs;
    public int tog_heart;
    public int tog_love;
    public int tog_love1;
    public int typej;

    public Smartband_love_half smartband_love_half;
    public Smartband_love smartband_love;
    public List<Smartband_loveitem> smartband_loveItems;
    public Ancs ancs;

    //以下属性为非数据属性
    //以下常量为属性名
    public static final String PRO_SLEEP_DATA = "PRO_SLEEP_DATA";//睡眠数据
    public static final String PRO_SIT_CLOCK = "PRO_SIT_CLOCK";//久坐时间
    public static final String PRO_CLOCK = "PRO_CLOCK";
    public static final String PRO_UNIT_TIME = "PRO_UNIT_TIME"; // 职业时间

    /**
     * Holds parsed objects that have no field of their own, keyed by the PRO_ names above.
     * ProGetAlarmClock stores a ClockM under PRO_CLOCK, so readers must cast the value they get
     * back.
     */
    public Map<String, Object> propertys;

    /**
     * Creates the map eagerly so parsers can put into propertys without a null check.
     */
    public DataAdapter() {
        propertys = new HashMap<String, Object>();
    }

    /**
     * Command parsers use this constructor so every parsed reply records its code.
     */
    public DataAdapter(byte what) {
        this();
        this.what = what;
    }

    /*
     * 数据解析,返回请求实体
     */
    public static DataAdapter prease(byte[] result) {
        // Returns a failed adapter for malformed input, the command parser's result for a known
        // code, or null. Parsers for multi-packet replies return the same shared adapter across
        // packets, and null until the last packet arrives.
        DataAdapter inter;
        // Every frame is exactly 16 bytes. Null, shorter and longer arrays all become a failed
        // adapter with what left at 0, instead of reaching the parsers, which index up to byte 14
        // without bounds checks.
        if (result == null || result.length != 16) {
            inter = new DataAdapter();
            inter.isSuccess = false;
            return inter;
        }

        // Because of the length check above, checkCRC is only ever given 16-byte arrays. A
        // corrupted frame is reported as failed with no command code.
        if (!Protocol.checkCRC(result)) {
            inter = new DataAdapter();
            inter.isSuccess = false;
            return inter;
        }

        // Each success code shares one case with its failure code, so the parser tells them apart
        // itself by comparing byte 0 with its _FAIL constant, as ProFindBracelet does.
        switch (result[0]) {
            case Config.COMMAND.SET_DEVICE_TIME:
            case Config.COMMAND.SET_DEVICE_TIME_FAIL:
                inter = ProSetTime.prease(result);
                break;
            case Config.COMMAND.SET_USER_INFO:
            case Config.COMMAND.SET_USER_INFO_FAIL:
                inter = ProSetInfoo.prease(result);
                break;
            case Config.COMMAND.GET_DAY_SPORTS:
            case Config.COMMAND.GET_DAY_SPORTS_FAIL:
                inter = ProGetDaySports.prease(result);
                break;
            case Config.COMMAND.SET_TARGET_STEP:
            case Config.COMMAND.SET_TARGET_STEP_FAIL:
                inter = ProSetGoalStepp.prease(result);
                break;
            case Config.COMMAND.GET_DEVICE_POWER:
            case Config.COMMAND.GET_DEVICE_POWER_FAIL:
                inter = ProGetPower.prease(result);
                break;
            // BOOT_STEP replies go to ProGetRealTimeSports, while GET_CURRENT_SPORTS replies go to
            // ProGetCurrentSports further down.
            case Config.COMMAND.BOOT_STEP:
            case Config.COMMAND.BOOT_STEP_FAIL:
                inter = ProGetRealTimeSports.prease(result);
                break;
            case Config.COMMAND.SET_UNIT_INCH:
            case Config.COMMAND.SET_UNIT_INCH_FAIL:
                inter = ProSetUnitInch.prease(result);
                break;
            case Config.COMMAND.SET_BAND_SUCCESS:
            case Config.COMMAND.SET_BAND_FAIL1:
            case Config.COMMAND.SET_BAND_FAIL2:
                inter = ProSetBand.prease(result);
                break;

            case Config.COMMAND.SET_ALARM_CLOCK:
            case Config.COMMAND.SET_ALARM_CLOCK_FAIL:
                inter = ProSetAlarmClock.prease(result);
                break;
            case Config.COMMAND.GET_ALARM_CLOCK:
            case Config.COMMAND.GET_ALARM_CLOCK_FAIL:
                inter = ProGetAlarmClock.prease(result);
                break;
            case Config.COMMAND.SET_SPORT_TIME:
            case Config.COMMAND.SET_SPORT_TIME_FAIL:
                inter = ProSetSportTime.prease(result);
                break;
            case Config.COMMAND.GET_SPORT_TIME:
            case Config.COMMAND.GET_SPORT_TIME_FAIL:
                inter = ProGetSportTime.prease(result);
                break;
            case Config.COMMAND.GET_SOFTEWARE_VERSION:
            case Config.COMMAND.GET_SOFTEWARE_VERSION_FAIL:
                inter = ProGetHardWareVersion.prease(result);
                break;

            //拍照功能
            case Config.COMMAND.SET_TAKE_PHOTO:
            case Config.COMMAND.SET_TAKE_PHOTO_FAIL:
                inter = ProSetTakePhoto.prease(result);
                break;
            case Config.COMMAND.FIND_BRACELET:
            case Config.COMMAND.FIND_BRACELET_FAIL:
                inter = ProFindBracelet.prease(result);
                break;
            case Config.COMMAND.SET_PRE:
            case Config.COMMAND.SET_PRE_FAIL:
                inter = ProSetPre.prease(result);
                break;
            case Config.COMMAND.SET_24_monitor:
            case Config.COMMAND.SET_24_monitor_FAIL:
                inter = ProSet24Moni.prease(result);
                break;

            case Config.COMMAND.SET_UNIT_TIME:
            case Config.COMMAND.SET_UNIT_TIME_FAIL:
                inter = ProSetUnitTime.prease(result);
                break;
            case Config.COMMAND.GET_UNIT_TIME:
            case Config.COMMAND.GET_UNIT_TIME_FAIL:
                inter = ProGetUnitTime.prease(result);
                break;
            case Config.COMMAND.SET_SLEEP_TIME:
            case Config.COMMAND.SET_SLEEP_TIME_FAIL:
                inter = ProSetSleepArea.prease(result);
                break;
            case Config.COMMAND.GET_USER_INFO:
            case Config.COMMAND.GET_USER_INFO_FAIL:
                inter = ProGetInfo.prease(result);
                break;
            case Config.COMMAND.GET_DAY_DATA:
            case Config.COMMAND.GET_DAY_DATA_FAIL:
                inter = ProGetDayData.prease(result);
                break;
            case Config.COMMAND.GET_CURRENT_SPORTS:
            case Config.COMMAND.GET_CURRENT_SPORTS_FAIL:
                inter = ProGetCurrentSports.prease(result);
                break;
            case Config.COMMAND.GET_TARGET_STEP:
            case Config.COMMAND.GET_TARGET_STEP_FAIL:
                inter = ProGetGoalStep.prease(result);
                break;

            case Config.COMMAND.SET_PUSH_MES:
            case Config.COMMAND.SET_PUSH_MES_FAIL:
                inter = ProPushMes.prease(result);
                break;
            case Config.COMMAND.GET_SLEEP_TIME:
            case Config.COMMAND.GET_SLEEP_TIME_FAIL:
                inter = ProGetSleepTime.prease(result);
                break;
            case Config.COMMAND.GET_HEART_HALF:
            case Config.COMMAND.GET_HEART_HALF_FAIL:
                inter = ProGetHeartHalf.prease(result);
                break;
            case Config.COMMAND.SET_HEART_MAX:
            case Config.COMMAND.SET_HEART_MAX_FAIL:
                inter = ProSetHeartMax.prease(result);
                break;
            case Config.COMMAND.SET_LOVE:
            case Config.COMMAND.SET_LOVE_FAIL:
                inter = ProSetLove.prease(result);
                break;
            case Config.COMMAND.STOP_LOVE:
            case Config.COMMAND.STOP_LOVE_FAIL:
                inter = ProStopLove.prease(result);
                break;
            case Config.COMMAND.GET_LOVE:
            case Config.COMMAND.GET_LOVE_FAIL:
                inter = ProGetLove.prease(result);
                break;
            case Config.COMMAND.SET_ANCS:
            case Config.COMMAND.SET_ANCS_FAIL:
                inter = ProSetANCS.prease(result);
                break;

            // Unknown codes, including codes defined in Config that have no case here, return
            // null. Callers must null-check the result before reading isSuccess.
            default://未知命令不返回结果
                inter = null;
        }

        return inter;
    }

}
