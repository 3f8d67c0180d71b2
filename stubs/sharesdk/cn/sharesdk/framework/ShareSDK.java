// Stand-in for ShareSDK (not served by Maven Central): only the members WeBrowser calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.List;

public final class ShareSDK {

    private static final List<String> NAMES = Arrays.asList(Email.NAME, ShortMessage.NAME,
            Wechat.NAME, WechatMoments.NAME, QQ.NAME, WechatFavorite.NAME);

    /**
     * Empty in this stub; ShareSDK sets itself up here.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /** The platform of that name, or null for a name it doesn't know. */
    public static Platform getPlatform(Context context, String name) {
        return NAMES.contains(name) ? new Platform(context, name) : null;
    }
}
