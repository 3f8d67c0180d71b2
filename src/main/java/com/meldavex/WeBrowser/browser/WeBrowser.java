/*
 * Hosts a WebView whose settings, server address, session id and footer menus come from string
 * resources, with a saved preference able to replace the server address. onCreate configures the
 * view, exposes JavaScriptInterface as "androidBridge", opens either a pushed page or the home
 * page on a new thread, and starts PushService when it is not found among running services.
 * Version checks, download failures, splash timing and double-back exit are reported as numeric
 * messages (1001–1005) sent to the shared handler. Footer buttons set selectedMenu, which
 * onPrepareOptionsMenu reads and then resets to 0.
 */
package com.meldavex.WeBrowser.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WeBrowser extends Activity implements View.OnClickListener {

	/**
	 * Lets the static helpers, such as hideSplash, reach this instance as an Activity.
	 */
	final Activity activity = this;
	WebView webView;
	String serverHost = "";
	private String versionCode = "";
	private String sid = null;
	boolean splashDone = false;
	boolean sdkReady = false;
	boolean exitPending = false;
	boolean updateAvailable = false;
	int pagesLoaded = 0;
	/**
	 * Non-null only when a no_footBar resource exists; it hides the footer and stops footer
	 * buttons and footer menus from being built.
	 */
	String noFootBar = null;
	Thread loaderThread = null;
	TextView progressText = null;

	BrowserWebClient webClient = null;
	Animation fadeOutAnim = null;
	private Animation splashAnim;
	DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue for the APK download.
	 */
	long downloadId;

	private LinearLayout footBar;
	private Button[] menuButtons;
	/**
	 * 0 means no footer button was chosen; otherwise it is the 1-based button index that selects
	 * the menu_<n> resource group.
	 */
	private int selectedMenu;

	/**
	 * Shared target for the numeric status messages and for delayed tasks such as ExitTask.
	 */
	Handler handler = new BrowserHandler(this);

	HttpFetcher httpFetcher;

	/**
	 * Registered only in downloadApk, which is why onDestroy has to tolerate unregistering a
	 * receiver that was never registered.
	 */
	BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

	/**
	 * Requires "attachment", then filename=, then a name running to the end of the header; the \1
	 * backreference makes the closing quote match the opening one. Group 2 holds the bare name, so
	 * attachment; filename="image16.jpg" yields image16.jpg.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile(
			"attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
			Pattern.CASE_INSENSITIVE);

	/** 根据url、Content-Disposition与mimeType解析下载文件名 */
	public static final String resolveFileName(final String url,
			final String contentDisposition, final String mimeType) {
		/* 取文件名:先从contentDisposition中取,再从url中取 */
		// contentDisposition格式:attachment; filename="image16.jpg"
		String filename = null;
		// The header name takes priority; any directory part is cut at the last slash, so
		// "dir/a.jpg" gives last=4 and "a.jpg", while a name with no slash gives last=0 and is
		// left unchanged.
		if (contentDisposition != null) {
			filename = parseContentDispositionName(contentDisposition);
			if (filename != null) {
				final int last = filename.lastIndexOf('/') + 1;
				if (last > 0) {
					filename = filename.substring(last);
				}
			}
		}

		if (filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				final int queryIndex = decodedUrl.indexOf('?');
				if (queryIndex > 0) {
					decodedUrl = decodedUrl.substring(0, queryIndex);
				}
				if (!decodedUrl.endsWith("/")) {
					final int last = decodedUrl.lastIndexOf('/') + 1;
					if (last > 0) {
						filename = decodedUrl.substring(last);
					}
				}
			}
		}
		if (filename == null) {
			filename = "downloadfile";
		}
		/* 取后缀名:从mimeType或原文件名中取,形如.jpg,.apk等 */
		String ext = null;
		// Splits at the first dot, so for "a.tar.gz" the base is "a" and the kept extension is
		// ".tar.gz".
		final int index = filename.indexOf('.');
		// With no dot, the extension comes from the MIME type. Unmapped text types fall back to
		// .txt, text/html to .html, and anything else (including a null MIME type) to .bin.
		if (index < 0) { // 没带后缀名,就取mimeType的
			if (mimeType != null) {
				ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(
						mimeType);
				if (ext != null) {
					ext = "." + ext;
				}
			}
			if (ext == null) {
				if (mimeType != null
						&& mimeType.toLowerCase().startsWith("text/")) {
					if (mimeType.equalsIgnoreCase("text/html")) {
						ext = ".html";
					} else {
						ext = ".txt";
					}
				} else {
					ext = ".bin";
				}
			}
		} else {// 原来有带后缀名,但需处理类型改变的情况
			if (mimeType != null) {
				final int lastDotIndex = filename.lastIndexOf('.');
				final String typeFromExt = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(
								filename.substring(lastDotIndex + 1));
				// Replaces the extension only when both the extension and the MIME type are known
				// and disagree; "report.txt" served as application/pdf becomes "report.pdf". If
				// the MIME type has no mapped extension, the original one is kept.
				if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
					ext = MimeTypeMap.getSingleton()
							.getExtensionFromMimeType(mimeType);
					if (ext != null) {
						ext = "." + ext;
					}
				}
			}
			if (ext == null) {
				ext = filename.substring(index);
			}
			filename = filename.substring(0, index);
		}

		return filename + ext;
	}

	public static void log(String str) {
		Log.d("WEBROWSER", str);
	}

	/** 将以单字节字符表示的UTF-8字节还原后按UTF-8重新解码 */
	static String unicodeToUtf8(String str) {
		log("Unicode2Utf8");
		byte[] bytes = str.getBytes();
		byte[] buffer = new byte[bytes.length];
		int i, j = 0;
		for (i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 255;
			if (c < 128) { // ASCII码
				buffer[j++] = (byte) c;
			} else if (i + 1 < bytes.length) { // 读入带多个字节的字符
				int d = bytes[i + 1] & 255;
				// C2/C3开头的双字节序列还原为一个字节
				if (c == 194 && (d >= 128 && d <= (128 + 63))) {
					buffer[j++] = (byte) d;
					i++;
				} else if (c == 195 && (d >= 128 && d <= (128 + 63))) {
					buffer[j++] = (byte) (d + 64);
					i++;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		// Keeps only the j bytes actually written, since each two-byte pair shrinks to a single
		// byte.
		byte[] tmpbuffer = new byte[j];
		System.arraycopy(buffer, 0, tmpbuffer, 0, j);
		// If decoding throws, the method returns the input string unchanged.
		try {
			str = new String(tmpbuffer, "UTF-8");
		} catch (Exception e) {
		}
		return str;
	}

	static void loginMain() {
		log("LoginMain");
	}

	static Animation clearFadeOutAnim(WeBrowser browser) {
		browser.fadeOutAnim = null;
		return null;
	}

	/**
	 * 创建底边栏菜单条目
	 */
	final void buildMenuButtons() {
		// Reads the button count from menu_0_0 and button labels from menu_0_<i>_n for i from 1. A
		// missing label leaves a null slot at index i-1, and equal layout weights share the footer
		// width evenly.
		log("addmenu0");
		footBar = (LinearLayout) findViewById(R.id.footBar);
		final int menuCount = getMenuCount(0);
		menuButtons = new Button[menuCount];
		for (int i = 1; i < menuCount + 1; i++) {
			final String menuName = getMenuString(0, i, "n");
			if (menuName == null) {
				continue;
			}
			menuButtons[i - 1] = new Button(this);
			menuButtons[i - 1].setText(menuName);
			menuButtons[i - 1].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			footBar.addView(menuButtons[i - 1]);
		}
		for (int j = 0; j < menuButtons.length; j++) {
			if (menuButtons[j] != null) {
				menuButtons[j].setOnClickListener(this);
			}
		}
	}

	/**
	 * 取strings.xml配置项<br>
	 * 键名以_u或_url结尾时,值拼接为"http://"+serverHost+"/"+sid+"/"+值
	 */
	private String getConfigString(String name) {
		log("getString");
		String result = null;
		Resources res = getResources();
		final int id = res.getIdentifier(name, "string", getPackageName());
		if (id > 0) {
			result = res.getString(id);
			if (result != null
					&& (name.indexOf("_u") == name.length() - 2 || name
							.indexOf("_url") == name.length() - 4)) {
				result = "http://" + serverHost + "/" + sid + "/" + result;
			}
		}
		return result;
	}

	/**
	 * 处理返回键逻辑
	 */
	final void handleBack() {
		// With no history left, exit is scheduled as an ExitTask 5 seconds later rather than
		// happening at once.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			handler.postDelayed(new ExitTask(this), 5000);
		}
	}

	/**
	 * 拉取URL指定内容串
	 */
	private static String fetchText(String str) {
		// Blocks while it reads the whole body. Lines are joined with no separators, any exception
		// yields null, and the connection is disconnected in every case.
		String result = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(str);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			InputStream in = urlConnection.getInputStream(); // in是从url中取得的字节流
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in), 10240); // 把字节流放到缓冲区里
			String line = null;
			result = "";
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				} else {
					result += line;
				}
			}
			in.close();
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	/** 隐藏启动画面,有新版本时弹出升级对话框 */
	static void hideSplash(WeBrowser browser) {
		// updateAvailable is cleared before the dialog is shown so the upgrade prompt appears
		// once. The splashDone guard means footer buttons are built only on the first call.
		log("hiddenSplash");
		if (browser.updateAvailable) {
			browser.updateAvailable = false;
			log("showUpdataDialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(browser);
			builder.setTitle("版本升级");
			builder.setMessage("最新版本发布，建议立即更新");
			builder.setPositiveButton("确定", new ConfirmClickListener(browser));
			builder.setNegativeButton("取消", new CancelClickListener(browser));
			builder.create().show();
		}
		// Message 1004 is delivered 3 seconds after the splash is hidden.
		Message msg = new Message();
		msg.what = 1004;
		browser.handler.sendMessageDelayed(msg, 3000);
		browser.activity.setTitle(R.string.app_name);
		browser.progressText.setText("");
		if (browser.noFootBar == null && !browser.splashDone) {
			browser.buildMenuButtons();
		}
		browser.splashDone = true;
	}

	/**
	 * 取指定URL的HTTP响应头返回码
	 */
	static int getResponseStatus(String str) {
		// Sends a HEAD request with 10-second connect and read timeouts; an IOException leaves the
		// default of 500, so an unreachable host looks like a server error.
		log("getRespStatus");
		int status = 500;
		try {
			final HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			final HttpUriRequest request = new HttpHead(str);
			final HttpResponse res = new DefaultHttpClient(params)
					.execute(request);
			status = res.getStatusLine().getStatusCode();
		} catch (IOException e) {
		}
		return status;
	}

	/**
	 * 在新线程中打开指定URL的页面
	 */
	private void openHomePage(String url) {
		// UrlCheckTask runs on a new thread, so callers such as onCreate return without waiting
		// for the page.
		log("openHomePage");
		new Thread(new UrlCheckTask(this, url)).start();
	}

	private static String parseContentDispositionName(String disp) {
		try {
			// find() rather than matches(), so text may come before "attachment"; only the end of
			// the header is anchored.
			final Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(disp);
			if (m.find()) {
				return m.group(2);
			}
		} catch (final IllegalStateException ex) {
		}
		return null;
	}

	/** 比较服务端与客户端的版本号，如果二者不一致,则发消息提示更新 */
	public final void checkVersion() {
		// sid is read straight from the resource here, which bypasses the URL-prefixing in
		// getConfigString.
		sid = getResources().getString(R.string.webrowser_sid);
		String str = "http://" + serverHost + "/" + sid
				+ "/webrowserapkver" + "/WeBrowser";

		// Blocking network call, so this method blocks its caller until the fetch finishes or
		// fails.
		String serverVerStr = fetchText(str);

		if (serverVerStr != null) {
			// Expects '{', ':' and '}' in that order and takes the text between the first ':' and
			// the first '}'; a body such as {ver:12} yields "12".
			int l = serverVerStr.indexOf("{");
			int m = serverVerStr.indexOf(":");
			int n = serverVerStr.indexOf("}");
			if (l >= 0 && m > l && n > m) {
				String serverVerCode = serverVerStr.substring(m + 1, n);
				// 版本号差异判断,发消息提示
				if ("-1".equals(serverVerCode)
						|| versionCode.equals(serverVerCode)) {
					log("LoginMain");
					return;
				} else {
					Message msg1 = new Message();
					msg1.what = 1001;
					// 不一致,发消息触发更新
					handler.sendMessage(msg1);
					return;
				}
			}
		}

		// Reached when the fetch failed or the body lacked the expected braces and colon, and
		// reported as 1002.
		Message msg2 = new Message();
		msg2.what = 1002;
		handler.sendMessage(msg2);
		return;
	}

	/** 安装指定apk */
	protected final void installApk(File file) {
		log("installApk");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载apk并安装
	 */
	protected final void downloadApk() {
		log("downLoadApk");
		String tmpServer = serverHost.replace(".", "");
		tmpServer = tmpServer.replace(":", "");
		try {
			// The completion receiver is registered before the request is enqueued, so the
			// broadcast for this download cannot arrive while no receiver is listening.
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			String apkUrl = "http://" + serverHost + "/" + sid
					+ "/images/cd/Webrowser-" + tmpServer + "-" + sid + ".apk";
			Toast.makeText(this, "下载中...,完成后自动安装", Toast.LENGTH_LONG).show();
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(apkUrl));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			// Roaming downloads are refused, while Wi-Fi and mobile data are both allowed.
			request.setAllowedOverRoaming(false);
			String mimeString = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(
							MimeTypeMap.getFileExtensionFromUrl(apkUrl));
			request.setMimeType(mimeString);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// sdcard的目录下的download文件夹
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "Webrowser-" + tmpServer
							+ ".apk");
			request.setTitle("Webrowser.apk");
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			downloadId = downloadManager.enqueue(request);
		} catch (Exception ex) {
			// 指定url无效或sdcard异常等导致下载失败
			Message msg = new Message();
			msg.what = 1003;
			handler.sendMessage(msg);
			ex.printStackTrace();
		}
	}

	/**
	 * 弹出通知对话框
	 */
	public final void showAlert(String msg) {
		log("showAlert");
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DismissClickListener(this))
				.show();
	}

	/**
	 * 支付activity退出时处理界面提示信息,无返回数据时返回我的订单页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data, request code 191 opens the order-list page; any other request code
		// is simply ignored.
		if (data == null) {
			if (requestCode == 191) {
				// 跳转到我的订单页面
				openHomePage("http://" + serverHost + "/" + sid
						+ "/SC_orderlist");
			}
			return;
		}
		// pay_result "1", "0" and "-1" map to success, failure and cancelled; any other value is
		// shown after the unknown-result prefix.
		String msg = data.getExtras().getString("pay_result");
		if (msg.equalsIgnoreCase("1")) {
			msg = "支付成功！";
		} else if (msg.equalsIgnoreCase("0")) {
			msg = "支付失败！";
		} else if (msg.equalsIgnoreCase("-1")) {
			msg = "你已取消了本次订单的支付！";
		} else {
			msg = "未知返回！" + msg;
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/** 任一menu按钮点击响应,保存所选menu index,弹出功能菜单 */
	public void onClick(View v) {
		log("onClick");
		// Converts the clicked button to a 1-based index before opening the options menu, whose
		// preparation reads selectedMenu and then resets it.
		for (int i = 0; i < menuButtons.length; i++) {
			if (v == menuButtons[i]) {
				this.selectedMenu = i + 1;
			}
		}
		openOptionsMenu();
	}

	/** 切换横屏/竖屏切换时调用 */
	public void onConfigurationChanged(Configuration newConfig) {
		log("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/** 入口,装载webView,读取服务器地址,加载推送页面或首页,启动推送服务 */
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		// ShareSDK start-up errors are swallowed, so the browser still opens without it.
		try {
			ShareSDK.initSDK(this);
		} catch (Exception e) {
		}
		serverHost = getResources().getString(R.string.server3g);
		versionCode = getResources().getString(R.string.versionCode);
		super.onCreate(savedInstanceState);
		final String configServerUrl = getConfigString("server3g");
		// 读取服务器地址
		log("loadDat");
		// A server address saved in the shareDat preferences overrides the resource value, which
		// is used only as the default.
		serverHost = getSharedPreferences("shareDat", MODE_PRIVATE).getString(
				"server3g", configServerUrl); // 服务器地址
		// 启用标题栏进度条
		requestWindowFeature(Window.FEATURE_PROGRESS);

		final String noHeadBar = getConfigString("no_headBar");
		if (noHeadBar != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.main);
		// webrowser_sid does not end in "_u" or "_url", so sid stays the raw resource value.
		sid = getConfigString("webrowser_sid");
		httpFetcher = new HttpFetcher(this);

		progressText = (TextView) findViewById(R.id.progresstxt);

		if (noHeadBar != null) {
			findViewById(R.id.headBar).setVisibility(View.GONE);
		}
		noFootBar = getConfigString("no_footBar");
		if (noFootBar != null) {
			findViewById(R.id.footBar).setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.webView);
		final String versionName = getConfigString("versionName");
		String ua = webView.getSettings().getUserAgentString();
		// Appends the browser name and configured version to the stock user agent.
		ua = ua + " Timewe WeBrowser " + versionName;
		webView.getSettings().setUserAgentString(ua);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.requestFocusFromTouch();
		webView.setBackgroundColor(Color.TRANSPARENT);// 透明背景
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webClient = new BrowserWebClient(this);
		webView.setDownloadListener(webClient);
		webView.setWebViewClient(webClient);
		final LinearLayout bgImage = (LinearLayout) findViewById(R.id.splashscreen);
		// 获取启动画面配置项值
		getConfigString("no_nostartimage");
		// 渐隐消失动画
		fadeOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.alpha_gone);
		// 渐显过程动画
		splashAnim = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		// 开启渐显动画
		bgImage.startAnimation(splashAnim);
		// Page scripts can call SendJson on this object through window.androidBridge.
		webView.addJavascriptInterface(new JavaScriptInterface(this, this),
				"androidBridge");
		log("isNewOrPushin");
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		boolean hasPushLoaded = false;
		boolean hasResourceLoaded = false;
		log("isNetOK");
		NetworkInfo activeNetInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		boolean isNetOK = activeNetInfo != null
				&& activeNetInfo.isConnectedOrConnecting();
		if (isNetOK) {
			if (data != null) {
				// 忽略本次已处理过的推送信息,离开本页面后再进此页也不会加载推送的页面
				if (data.getString("pushbundleused") == null) {
					// This local sid comes from the push extras and shadows the field inside this
					// block.
					String sid = data.getString("sid");
					String page = data.getString("page");// 推送内容的page
					String url = data.getString("url");// 推送内容的url,与上二者择一,只接受本服务器的页面
					if (url != null && !url.startsWith("http://" + serverHost + "/")) {
						url = null;
					}
					intent.putExtra("pushbundleused", "true");
					if ((sid != null && page != null) || url != null) {
						if (url == null) {
							url = "http://" + serverHost + "/" + sid
									+ "/_webrowser_page" + page + ".wml";
						}
						openHomePage(url);
						hasPushLoaded = true;
					}
				} else {
					hasPushLoaded = true;// 离开后再进,该Intent中依旧有pushbundleused.用以防多次加载初页
				}
			}
			if (!hasPushLoaded) {
				// An empty server address cannot form a URL, so the user is asked to set one
				// instead.
				if ("".equals(serverHost)) {
					showAlert("请先访问菜单指定移动OA服务地址");
				} else {
					openHomePage("http://" + serverHost + "/" + sid
							+ "/_webrowser_page3.wml");
				}
				hasResourceLoaded = true;
			}
		} else {
			// Offline: because the new WebView has no history, handleBack schedules an exit 5
			// seconds later.
			Toast.makeText(this, "请在连网后开启应用 ！", Toast.LENGTH_LONG).show();
			handleBack();
			hasResourceLoaded = true;
		}
		// Only the home-page and offline paths reach this check, so a launch that opens a pushed
		// page does not start PushService here.
		if (hasResourceLoaded) {
			// 检测PushService.class是否启动
			final String className = getClass().getName();
			// The service class name is derived from this class's package, so
			// com.meldavex.WeBrowser.browser.WeBrowser gives
			// com.meldavex.WeBrowser.browser.PushService.
			String servicename = className.substring(0, className
					.lastIndexOf(".WeBrowser"))
					+ ".PushService";
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> list = activityManager
					.getRunningServices(30);
			boolean isRunning = false;
			for (int i = 0; i < list.size(); i++) {
				if (servicename.equals(list.get(i).service
						.getClassName())) {
					isRunning = true;
					break;
				}
			}
			if (!isRunning) {
				final Intent i = new Intent(this, PushService.class);
				final Bundle bundle = new Bundle();
				bundle.putString("sid", sid);
				bundle.putString("svr", serverHost);
				i.putExtras(bundle);
				startService(i);
			}
		}
	}

	/** 清空功能菜单 */
	public boolean onCreateOptionsMenu(Menu menu) {
		log("onCreateOptionsMenu");
		// Items are rebuilt on each opening by onPrepareOptionsMenu.
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(downloadReceiver);
		} catch (IllegalArgumentException e) {// 未曾注册
		}
		ShareSDK.stopSDK(this);
	}

	/** 处理返回键事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key keeps the system from also handling it.
		boolean result = true;// 默认true,可防止重复处理事件
		log("onKeyDown");
		// 按系统返回键退出
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				log("twiceClkExitInf");
				// 需两次点击返回才退出
				if (!exitPending) {
					exitPending = true;
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_LONG).show();
					Message msg1 = new Message();
					msg1.what = 1005;
					handler.sendMessageDelayed(msg1, 2000);
				} else {
					finish();
					System.exit(0);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 功能选择后,组0执行内置功能,其余组加载对应菜单项的URL
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		log("onOptionsItemSelected");
		// Group 0 holds built-in actions: 1 reload, 2 exit the process, 3 go forward, 4 finish.
		// Other groups are footer submenus, and menu_<group>_<item>_u supplies their absolute URL.
		if (item.getGroupId() == 0) {
			switch (item.getItemId()) {
			case 1:
				webView.reload();
				break;
			case 2:
				finish();
				System.exit(0);
				break;
			case 3:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			case 4:
				finish();
				break;
			default:
				break;
			}
		} else {
			webView.loadUrl(getMenuString(item.getGroupId(), item.getItemId(),
					"u"));
		}
		return super.onOptionsItemSelected(item);
	}

	/** 未选底栏菜单时显示刷新/退出,否则按所选菜单类型跳转URL或创建子菜单 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		log("onPrepareOptionsMenu");
		menu.clear();
		// With no footer button chosen, for example after the hardware menu key, only refresh and
		// exit are offered.
		if (selectedMenu == 0) {
			menu.add(0, 1, 1, "刷新");
			menu.add(0, 2, 2, "退出");
		} else if (noFootBar == null) {
			// Type "u" loads the button's URL directly and adds no items. Type "m" builds a
			// submenu from menu_<n>_0 and menu_<n>_<i>_n, using group n so that a selection takes
			// the URL branch.
			String menuType = getMenuString(0, selectedMenu, "t");
			if (menuType != null) {
				if ("u".equals(menuType)) {
					webView.loadUrl(getMenuString(0, selectedMenu, "u"));
				} else if ("m".equals(menuType)) {
					int itemCount = getMenuCount(selectedMenu);
					for (int i = 1; i < itemCount + 1; i++) {
						String itemName = getMenuString(selectedMenu, i, "n");
						if (itemName != null) {
							menu.add(selectedMenu, i, i, itemName);
						}
					}
				}
			}
		}
		// Reset so the next opening that does not come from a footer button falls back to refresh
		// and exit.
		selectedMenu = 0;
		return super.onPrepareOptionsMenu(menu);
	}

	private int getMenuCount(int menuIdx) {
		log("rIntField");
		int result = 0;
		try {
			// A missing or non-numeric count resource gives 0, so callers loop zero times.
			result = Integer.parseInt(getMenuString(menuIdx, 0, null));
		} catch (Exception e) {

		}
		return result;
	}

	/** 从strings.xml取指定功能的指定字段值 */
	private String getMenuString(int menuIndex, int itemIndex, String field) {
		// (0,2,"n") reads menu_0_2_n and (3,0,null) reads menu_3_0. Field "u" makes the key end in
		// "_u", so getConfigString returns a full server URL.
		log("rStringField");
		String result = null;
		String key;
		try {
			if (field == null) {
				key = "menu_" + menuIndex + "_" + itemIndex;
			} else {
				key = "menu_" + menuIndex + "_" + itemIndex + "_" + field;
			}
			result = getConfigString(key);
			log(key + "<|||||||||---|||||||||||||||||||||||||||||||||||||||||||>"
					+ result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void onResume() {
		log("onResume");
		super.onResume();
	}

}
