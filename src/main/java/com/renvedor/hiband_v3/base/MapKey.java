/*
 * Shared static constants: string keys, request codes, app package names, share result codes,
 * device names and two hex code strings. CHARSET and CacheDir are not final, so any code can
 * reassign them.
 */
package com.renvedor.hiband_v3.base;

import android.os.Environment;

public class MapKey {

    public static final String MY_VERSION = "my_version";
    public static final String UPLOAD_KEY = "upload_key";
    public static final String SHOW_UPDATE = "show_update";
    public static final String VER_DESCRIPTION = "verDescription";
    public static final String VERSION_SIZE = "version_size";
    public static final String CHECK_VERSION = "check_version";
    public static final String DFU_PATH = "dfu_path";

    /**
     * Request codes 3, 5, 6 and 8 are distinct, so returned results for birth, height, weight and
     * sex can be told apart. None of them equals BluetoothHelper.REQUEST_ENABLE_BT, which is 11.
     */
    public static final int REQUESTCODE_BIRTH = 3;
    public static final int REQUESTCODE_HEIGHT = 5;
    public static final int REQUESTCODE_WEIGHT = 6;
    public static final int REQUESTCODE_SEX = 8;
    //消息过滤
    public static final String FILTER_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
    //包名
    public static final String packagename_phone = "com.android.dialer";    //电话包名
    public static final String packagename_message = "com.android.mms";     //短信包名
    public static final String packagename_weixin = "com.tencent.mm";        //微信包名
    public static final String packagename_whatapp = "com.whatsapp";         //whatsapp包名
    //qq包名
    public static final String qq = "com.tencent.mobileqq";
    public static final String qqlite = "com.tencent.qqlite";
    public static final String qqinternal = "com.tencent.mobileqqi";
    public static final String qqtim = "com.tencent.tim";
    //facebook包名
    public static final String facebook = "com.facebook.katana";
    public static final String facebook_lite = "com.facebook.lite";
    public static final String messenger = "com.facebook.orca";
    public static final String messenger_lite = "com.facebook.mlite";

    /**
     * Share outcomes 1 to 3 are distinct values for telling the results apart.
     */
    public static final int SHARE_SUCCESS = 1;                                            // 分享成功
    public static final int SHARE_CANCEL = 2;                                            // 取消分享
    public static final int SHARE_ERROR = 3;                                            // 分享失败
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String DFUNAME = "BDE DFU";
    public static final String CUBOTV3 = "CUBOT V3";


    public static String CHARSET = "utf-8";

    /**
     * Built once when the class loads, from the external storage root plus /Cache/.
     */
    public static String CacheDir = Environment.getExternalStorageDirectory() + "/Cache/";

    /**
     * Kept as two-character hex strings, not numbers.
     */
    public static final String ON_CODE = "AA";
    public static final String OFF_CODE = "55";
}
