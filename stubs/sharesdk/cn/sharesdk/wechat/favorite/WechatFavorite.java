// Stand-in for ShareSDK's WechatFavorite platform: its name and share parameters.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public final class WechatFavorite {

    public static final String NAME = "WechatFavorite";

    public static class ShareParams extends Platform.ShareParams {
    }
}
