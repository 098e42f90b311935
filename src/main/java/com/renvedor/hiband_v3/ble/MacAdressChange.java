/*
 * Adds or subtracts one from a colon-separated MAC address by reading its twelve hex digits as one
 * number. The result is split into a low 32-bit and a high 16-bit half, and each half is
 * re-padded. The halves are then re-joined as XX:XX:XX:XX:XX:XX in upper case.
 */
package com.renvedor.hiband_v3.ble;

import android.annotation.SuppressLint;

public class MacAdressChange {

    /**
     * hexing and hexing2 hold the low 32 and high 16 bits from the most recent call, and each call
     * overwrites them.
     */
    public static int hexing;

    public static int hexing2;

    /**
     * 格式 XX:XX:XX:XX:XX:XX
     **/
    @SuppressLint("DefaultLocale")
    public static String macAdressAdd(String dBlueToothAddress) {
        String AdressHex = dBlueToothAddress.replace(":", "");//去除mac地址但号所有数据为连续数据
        System.out.println(AdressHex);

        long hexLong = (StringtoHex(AdressHex));//获取表示转换后hex数据的long类型数
        // Example: AA:BB:CC:DD:EE:FF parses to 0xAABBCCDDEEFF, and plus one gives 0xAABBCCDDEF00.
        // The halves are ccddef00 and aabb, so the result is AA:BB:CC:DD:EF:00. FF:FF:FF:FF:FF:FF
        // wraps to 00:00:00:00:00:00 because the carry lands outside the 16-bit mask.
        hexLong = hexLong + 1;
        hexing = (int) (hexLong & 0xFFFFFFFF);
        hexing2 = (int) ((hexLong >> 32) & 0xFFFF);

        String str2 = Integer.toHexString(hexing);
        String str3 = Integer.toHexString(hexing2);
        // toHexString drops leading zeros, so the halves are left-padded to 8 and 4 digits to keep
        // exactly 12.
        for (int i = str2.length(); i < 8; i++) {
            str2 = "0" + str2;
        }
        for (int j = str3.length(); j < 4; j++) {
            str3 = "0" + str3;
        }
        AdressHex = str3 + str2;//增1结束后的mac地址数据
        String bLutToothAdress = "";
        for (int i = 0; i < 6; i++) {
            String RemainedAdd0 = AdressHex.substring(i * 2 + 0, i * 2 + 2);
            bLutToothAdress += RemainedAdd0 + ":";
        }
        // Six groups of three characters make 18, and cutting to 17 drops the trailing colon.
        bLutToothAdress = bLutToothAdress.substring(0, 17).toUpperCase();
        return bLutToothAdress;
    }

    public static String macAdressReduce(String dBlueToothAddress) {
        String AdressHex = dBlueToothAddress.replace(":", "");//去除mac地址但号所有数据为连续数据
        System.out.println(AdressHex);
        long hexLong = (StringtoHex(AdressHex));//获取表示转换后hex数据的long类型数
        // Going below zero wraps: 00:00:00:00:00:00 gives -1, whose low and masked high bits are
        // all ones, so the result is FF:FF:FF:FF:FF:FF.
        hexLong = hexLong - 1;
        hexing = (int) (hexLong & 0xFFFFFFFF);
        hexing2 = (int) ((hexLong >> 32) & 0xFFFF);//hexing高位低位转换
        String str2 = Integer.toHexString(hexing);
        String str3 = Integer.toHexString(hexing2);//再转换成16进制字符串
        for (int i = str2.length(); i < 8; i++) {
            str2 = "0" + str2;
        }
        for (int j = str3.length(); j < 4; j++) {
            str3 = "0" + str3;
        }
        AdressHex = str3 + str2;//减一后的mac地址数据，连续数据
        String bLutToothAdress = "";
        for (int i = 0; i < 6; i++) {
            String RemainedAdd0 = AdressHex.substring(i * 2 + 0, i * 2 + 2);
            bLutToothAdress += RemainedAdd0 + ":";
        }
        bLutToothAdress = bLutToothAdress.substring(0, 17).toUpperCase();//减1后的真实的mac地址
        return bLutToothAdress;
    }

    public static long StringtoHex(String _str) {

        long _temp = 0L;
        int _len = _str.length();
        for (int i = 0; i < _len; i++) {
            // Each character adds four bits at the bottom. With more than 16 digits, the earliest
            // ones are shifted out of the long.
            _temp = _temp << 4;
            char _chr = _str.charAt(i);
            long _temp2 = chartoInt(_chr);
            _temp = _temp | _temp2;
        }

        return _temp;
    }

    public static long chartoInt(char chr) {

        // Characters outside 0-9, a-f and A-F return 0xFFFF.
        long _temp = 0xFFFF;

        if (chr < '0') {
        } else {
            if (chr <= '9') {
                _temp = chr - '0';
            } else if (chr <= 'f' && chr >= 'a') {
                _temp = chr - 'a' + 10;
            } else if (chr <= 'F' && chr >= 'A') {
                _temp = chr - 'A' + 10;
            }
        }
        return _temp;
    }


}
