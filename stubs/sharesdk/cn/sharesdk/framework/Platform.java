// Stand-in for ShareSDK's Platform: hands the shared text to the system's own apps.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** E-mail and SMS go to ACTION_SENDTO, the WeChat and QQ platforms to ACTION_SEND text/plain. */
    public void share(ShareParams sp) {
        Intent intent;
        if (Email.NAME.equals(name)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
            intent.putExtra(Intent.EXTRA_TEXT, sp.text);
        } else if (ShortMessage.NAME.equals(name)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", sp.text);
        } else {
            // WeChat and QQ get a plain-text chooser here, whereas ShareSDK shares through their
            // own SDKs and uses imageUrl, url and shareType.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
            intent.putExtra(Intent.EXTRA_TEXT, sp.text);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        // Completion is reported with empty data as soon as an app opens, unlike ShareSDK, which
        // reports when the platform answers.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public int shareType;
        public String text;
        public String title;
        public String titleUrl;
        public String url;
        public String imageUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
