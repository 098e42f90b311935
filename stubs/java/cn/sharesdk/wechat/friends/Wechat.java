// Stand-in for ShareSDK's WeChat (friends) platform: shares go to the WeChat app.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    protected String getAppPackage() {
        return "com.tencent.mm";
    }
}
