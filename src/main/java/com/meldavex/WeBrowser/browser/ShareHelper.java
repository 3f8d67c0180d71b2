/*
 * Parses a JSON share request holding ityp, logo, title, desc and url. Type 21 copies the title
 * and url to the clipboard. Types 18, 19, 22, 23, 24 and 37 build ShareSDK parameters for e-mail,
 * SMS, WeChat, Moments, QQ or WeChat Favorite and call share. The context is kept in a static
 * field so that ToastHandler can later show ShareListener errors through showMessage, and each
 * share call overwrites it.
 */
package com.meldavex.WeBrowser.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareHelper
{
	static Context context = null;
	/**
	 * Created when the class first loads, so it binds to that thread's Looper. Callbacks from
	 * other threads post to it through showMessage to raise toasts.
	 */
	static Handler handler = new ToastHandler();
	
	public static void share(Context context, String json)
	{
		ShareHelper.context = context;
		try
		{			
			JSONObject jo = new JSONObject(json);
			// {ityp:..., logo:..., title:..., desc:..., url:...}
			int type = jo.getInt("ityp");
			String icon = jo.getString("logo");
			// Title and desc arrive URL-encoded and are decoded with the platform default charset.
			// Logo and url are used as given.
			String title = URLDecoder.decode(jo.getString("title"));
			String url = jo.getString("url");
			String desc = URLDecoder.decode(jo.getString("desc"));
			String platform = null;
			if(type == 21)
			{
				copyToClipboard(context, title + " " + url);
				Toast.makeText(context, "分享内容已经复制，可以在记事本或其它编辑内容的地方粘贴", Toast.LENGTH_LONG).show();
			}
			else if(type == 18 || type == 19 || type == 22 || type == 23 || type == 24 || type == 37)
			{
				// Maps the accepted codes to platform names: 18 e-mail, 19 SMS, 22 WeChat, 23
				// Moments, 24 QQ, and the remaining 37 WeChat Favorite.
				platform = (type == 18 ? Email.NAME : 
					       (type == 19 ? ShortMessage.NAME :
							(type == 22 ? Wechat.NAME :
							 (type == 23 ? WechatMoments.NAME : 
							  (type == 24 ? QQ.NAME : WechatFavorite.NAME)))));
				Platform.ShareParams sp = null;
				Platform plat = ShareSDK.getPlatform(context, platform);
				// Share by e-mail or SMS
				if(type < 20)
				{
					// Types 18 and 19 are the only accepted codes below 20, so both get plain
					// params whose text is the title plus the URL.
					sp = new Platform.ShareParams();
					sp.setText(title + " " + url);
					sp.setTitle(title);
				}
				// Share to WeChat
				else if(type == 22)
				{
					// The WeChat variants share a web page card, with url as the link and logo as
					// the image.
					Wechat.ShareParams wc = new Wechat.ShareParams();
					wc.shareType = Platform.SHARE_WEBPAGE; //WebPage
					wc.url = url;
					wc.imageUrl = icon;
					wc.text = title + " " + url;
					wc.title = title;
					sp = wc;
				}
				// Share to Moments
				else if(type == 23)
				{
					WechatMoments.ShareParams wm = new WechatMoments.ShareParams();
					wm.shareType = Platform.SHARE_WEBPAGE; //WebPage
					wm.url = url;
					wm.imageUrl = icon;					
					wm.text = title + " " + url;
					wm.title = title;
					sp = wm;
				}
				// Share to QQ
				else if(type == 24)
				{
					// QQ params set no shareType; the link goes in titleUrl instead.
					QQ.ShareParams qq = new QQ.ShareParams();
					qq.imageUrl = icon;
					qq.text = title + " " + url;
					qq.titleUrl = url;
					qq.title = title;
					sp = qq;
				}
				// Share to Favorite
				else if(type == 37)
				{
					WechatFavorite.ShareParams wf = new WechatFavorite.ShareParams();
					wf.shareType = Platform.SHARE_WEBPAGE; //WebPage
					wf.url = url;
					wf.imageUrl = icon;					
					wf.text = title + " " + url;
					wf.title = title;
					sp = wf;
				}
				// If ShareSDK returns no platform for the name, nothing is shared and no message
				// is shown.
				if(plat != null)
				{
					plat.setPlatformActionListener(new ShareListener());
					// 执行图文分享 
					plat.share(sp);
				}
			}
			else
			{
				Toast.makeText(context, "Unknown!", Toast.LENGTH_LONG).show();
			}
		}
		catch(JSONException je)
		{
	    	// Missing keys or a non-integer ityp also land here, because getInt and getString
	    	// throw JSONException.
	    	Toast.makeText(context, "Json parse error: " + je.toString(), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Wraps the text in a what-2000 message so the toast is shown on the handler's thread rather
	 * than on the caller's.
	 */
	static void showMessage(String msg)
	{		
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("msg", msg);
		m.setData(b);
		m.what = 2000;
		handler.sendMessage(m);
	}
	
	
	
	@SuppressWarnings("deprecation")
	private static boolean copyToClipboard(Context context, String text)
	{
		try {
			ClipboardManager clipboard =
					(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			return true;
		} 
		catch (Exception e)
		{
			return false;
		}
	}
	
}
