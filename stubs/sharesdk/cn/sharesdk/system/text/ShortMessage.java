// Stand-in for ShareSDK's ShortMessage platform: its name.
package cn.sharesdk.system.text;

public final class ShortMessage {

    public static final String NAME = "ShortMessage";
}
