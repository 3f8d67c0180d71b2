// Stand-in for ShareSDK's Email platform: its name.
package cn.sharesdk.system.email;

public final class Email {

    public static final String NAME = "Email";
}
