// Stand-in for ShareSDK's entry point: keeps the app context and hands out the WeChat platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** @return the platform of that name, or null for a name this stand-in does not know */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        }
        return null;
    }
}
