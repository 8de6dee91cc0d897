/*
 * Runs a Cocos2d-x game screen and lets game code reach Android ads, analytics, web overlays,
 * review prompts, URLs and file saving through static methods. onCreate stores the instance in the
 * static activity field, builds overlay layouts on top of the GL view, and sets up the ad
 * controllers and the rating dialog. Later static calls use that field and mostly post their work
 * to the UI thread with runOnUiThread. Web overlays are tracked in mWebViews by tag and stacked in
 * mWebViewRoot. The declared native methods pass the back key, rating rewards, quit requests and
 * ad-failure fallbacks back into the game.
 */
package com.branevan.majika.story.karin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amoad.AMoAdLogger;
import com.amoad.AMoAdLoggerListener;
import com.amoad.AMoAdNativeFailureListener;
import com.amoad.AMoAdNativeViewManager;
import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.appvador.ad.AdListener;
import com.appvador.ad.AdResult;
import com.appvador.ad.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import jp.ART.android.ArtAdManager;
import jp.ART.android.ArtLtvManager;
import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.live_aid.aid.AdController;

import net.app_c.cloud.plugin.c2dx.AppCCloudActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;


/**
 * Implements AdListener because createAppvador registers this activity as the listener of each
 * AdView it builds.
 */
public class MajikaStory extends AppCCloudActivity implements AdListener
{
	private static final String TAG = "MajikaStory::";
	/**
	 * Assigned in onCreate; every static method dereferences it, so any static call made before
	 * onCreate throws NullPointerException.
	 */
	static MajikaStory		activity;
	
	/**
	 * Non-null from createAppvador until stopAppvador stops the view and clears the field.
	 */
	private static AdView		mAdView;
	/**
	 * Rebuilt on every createAppvador call; stopAppvador dereferences it, so stopping before the
	 * first start fails.
	 */
	private static RelativeLayout 		mAppvadorRelativeLayoutView;
	/**
	 * Created once, on the first createAppvador call, then reused as the container for each new ad
	 * layout.
	 */
	private static FrameLayout	mAppvadorFrameLayoutView;
	private static String AppvadorID = "";
	
    // ========== アプリ依存 ここから ==========
	private static String GA_PROPERTY_ID = ""; // GoogleAnalyticsのトラッキングID stringで値を貰うようにした
	private static String APPLIPROMOTION_APP_ID = ""; // AppliPromotionのアプリキー
	
    // ========== ART用 ==========
	private static ArtAdManager artAdManager;
	
    // ========== Amoad用 ==========
	private static final String AMOAD_SID = "管理画面から発行されるネイティブ(APP)のメイン画像テキスト型のsidを設定してください";
	private static final String AMOAD_TAG = "ad-01";
	/**
	 * Called last in onCreate, once activity is set. It prepares the native ad for AMOAD_SID, then
	 * places the created ad view in a horizontal black row above the existing content.
	 */
	private static void setupAmoad() {
    // The logger listener and the failure listener below have empty bodies, so log lines and load
    // failures are dropped and the row stays as built.
    AMoAdLogger.getInstance().setEnabled(true);
    AMoAdLogger.getInstance().addAMoAdLoggerListener(new AMoAdLoggerListener() {
      @Override
      public void onLog(int level, String tag, String msg, Throwable tr) {
      }
    });
		
		
		
		AMoAdNativeViewManager.getInstance(activity).prepareAd(AMOAD_SID, true, true);
		
		
	    // save layout
	    FrameLayout fl = new FrameLayout(activity);
	    // addContentView stacks the frame over the current content instead of replacing it, so the
	    // GL view stays underneath.
	    activity.addContentView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    
	    mAmoadViewRoot = new LinearLayout(activity);
		mAmoadViewRoot.setBackgroundColor(Color.BLACK);
		mAmoadViewRoot.setOrientation(LinearLayout.HORIZONTAL);
		mAmoadViewRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fl.addView(mAmoadViewRoot);
		View adView = AMoAdNativeViewManager.getInstance(activity).createView(AMOAD_SID, AMOAD_TAG, R.layout.amoadsdk_img_text, new AMoAdNativeFailureListener() {
			@Override
			public void onFailure(String sid, String tag, View view) {
				
			}
		});
		mAmoadViewRoot.addView(adView);
	}
	/**
	 * Only assigned in setupAmoad; a static field may be declared after the method that uses it.
	 */
	private static LinearLayout	mAmoadViewRoot;
	
	
	// ========== ここから共通のソースコード ==========

    // GAに必要な変数定義
	public enum TrackerName {
	  	APP_TRACKER,    // Tracker used only in this app.
	  	GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
	  	ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}
	/**
	 * Lazy cache holding at most one Tracker per TrackerName; only getTracker touches it, under
	 * its lock.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Builds a tracker on the first request for a name and returns the cached one after that.
	 * APP_TRACKER uses the tracking ID from string resources; the others use XML configs.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

          // Re-read from resources each time a tracker is built, which overwrites the static
          // default.
          GA_PROPERTY_ID = this.getString(R.string.ga_trackingId);

	      Tracker t; 
	      if (trackerId == TrackerName.APP_TRACKER) {
	    	  t = analytics.newTracker(GA_PROPERTY_ID);
	      }
	      else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	    	  t = analytics.newTracker(R.xml.global_tracker);	    	  
	      }
	      else {
	    	  t = analytics.newTracker(R.xml.ecommerce_tracker);	    	  
	      }

	      t.enableAdvertisingIdCollection(true);
	      mTrackers.put(trackerId, t);
	    }
	    return mTrackers.get(trackerId);
	}
	
	// C++からcallされるので staticにする必要がある
    public static void sendGA(String screenName) {
    	
    	// setScreenName stays on the shared tracker, so hits sent later carry this name until the
    	// next call; each call sends one screen-view hit.
    	Tracker t = activity.getTracker(TrackerName.APP_TRACKER);
    	t.setScreenName(screenName);
    	t.send(new HitBuilders.AppViewBuilder().build());
    }
    
    public static final String onLaunchFromMessage = "onLaunchFromMessage"; 


    // AID
    private static AdController aidAdController = null;
    /**
     * Created in onCreate only when null, so an activity recreated in the same process keeps the
     * first instances.
     */
    private static AdController aidTextAdController = null;

    // GameFeat広告表示
    private static GameFeatAppController gfAppController = null;

	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: activity and mWebViews must be set before setupAmoad or any static call
		// from the game uses them.
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		FileUtil.setContext(this);

        // 広告表示ようにScreenサイズ取る
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// The reported width becomes windowWidht, the basis of every web overlay scale factor.
		Log.d(TAG, "disp:width:" + disp.getWidth() + ":disp:height:" + disp.getHeight());

		activity = this;
		
		// Replaced on each onCreate, so tags registered by an earlier instance are forgotten.
		mWebViews = new ConcurrentHashMap<Integer, WebView>( );
		windowWidht = disp.getWidth();
		windowHeight = disp.getHeight();
		int cp = ViewGroup.LayoutParams.WRAP_CONTENT;
	    FrameLayout fl = new FrameLayout(activity);
	    activity.addContentView(fl, new ViewGroup.LayoutParams(cp, cp));
	    
		mWebViewRoot = new LinearLayout(activity);
		mWebViewRoot.setBackgroundColor(Color.BLACK);
		mWebViewRoot.setOrientation(LinearLayout.VERTICAL);
		mWebViewRoot.setLayoutParams(new ViewGroup.LayoutParams(cp, cp));
		// mWebViewRoot is a vertical column; the ServiceRequest methods rely on this to overlap
		// views with negative margins.
		fl.addView(mWebViewRoot);
	    
		// AID　start
		// Media Codeの発行と、AndroidManifest.xmlでのAID関係設定が必要です
		try {
			// metaData is null when the manifest declares no meta-data, so getString throws; the
			// catch then leaves the controller null, and later null checks skip preloading and
			// dialogs.
			ApplicationInfo meta_info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			
			String aid_media_code = meta_info.metaData.getString("aid_media_code");
			
			if(aidAdController == null){
				// 画像広告
				aidAdController = new AdController(aid_media_code, activity) {
					@Override
					protected void dialogQuitButtonWasClicked(Dialog dialog,
					View view) {
						Log.i(TAG, "dialogQuitButtonWasClicked()");
						cocosEnd();
					}
				};
			}
		} catch (Exception e) {
			Log.w(TAG, "MajikaStory::[AID]Exception in onCreate");
			e.printStackTrace();
		}
		
		// AID - テキスト広告作成
		try {
			ApplicationInfo meta_info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			
			String aid_text_media_code = meta_info.metaData.getString("aid_text_media_code");
			if(aidTextAdController == null){
				// テキスト広告
				aidTextAdController = new AdController(aid_text_media_code, activity);
				// Plain-text style; showAdWall shows this controller as the on-demand dialog.
				aidTextAdController.setCreativeStyle(AdController.CreativeStyle.PLAIN_TEXT);
			}
		} catch (Exception e) {
			Log.w(TAG, "MajikaStory::[AID text]Exception in onCreate");
			e.printStackTrace();
		}
		// AIDここまで	

		// AMoAd アプリ起動ログインタスタル
		AMoAdSdk.initAdsInfo(this);
		AMoAdSdk.sendUUID(this);

		// GF
		gfAppController = new GameFeatAppController();
		
		// Rate
		AppRate.with(this)
				.setInstallDays(0)
		        .setLaunchTimes(3)
		        .setRemindInterval(1)
				.setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
					@Override
					public void onClickButton(int which) {
						Log.d(TAG, Integer.toString(which));
						// Only the positive button grants one ticket; any other button value is
						// just logged.
						if(which == DialogInterface.BUTTON_POSITIVE){
							addTicket(1);
						}
					}
				});

		// Must follow the assignment of activity, which setupAmoad uses for every view it creates.
		setupAmoad();
	}

	// onNewIntent
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onResume would keep returning the launch intent instead
		// of the newest one.
		setIntent(intent);
	}

	// onStart
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
		
		// ちょっとエレガントではないが。。。
		gfAppController.activateGF(activity, false, false, true);

	}

	// onResume
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		
		// Processes the current intent on every resume, so the same intent is handled again until
		// a new one replaces it.
		KonectNotificationsAPI.processIntent(this.getIntent());

		// AID広告読み込み
		if (null != aidAdController) {
			// Preloading starts here and stops in onPause, so ads only load while the activity is
			// in the foreground.
			aidAdController.startPreloading();
		}
		if(null != aidTextAdController){
			aidTextAdController.startPreloading();
		}
	}

	// onPause
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause()");
		
		// AID広告読み込み停止
		if (null != aidAdController) {
			aidAdController.stopPreloading();
		}
		if(null != aidTextAdController){
			aidTextAdController.stopPreloading();
		}
		super.onPause();
		
	}

	// onDestroy
	@Override
	protected void onDestroy() {
		Log.i(TAG, "--> onDestroy()");
		
        super.onDestroy();
    }
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() { 
		Log.d(TAG, "onCreateView()");
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this); 
	    // TestCpp should create stencil buffer 
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); 
	    return glSurfaceView; 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = false;
	    // onKeyDown already runs on the UI thread, so runOnUiThread calls keyBackEvent at once;
	    // returning true keeps the default back behavior from finishing the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	keyBackEvent();
				}
			});
	    	ret = true;
	    }
	    else {
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	// Native呼出
	public native void keyBackEvent();
	/**
	 * Called from the rating dialog listener with a count of 1.
	 */
	public native void addTicket(int _count);
	
	/**
	 * Called from the AID dialog quit button.
	 */
	public native void cocosEnd();
	/**
	 * Called with true when an Appvador ad fails to load, after that ad is stopped.
	 */
	public native void showIMobileBanner(boolean isShow);
	// ここまで共通のソースコード


	// ================= Cocos2dxのための処理================

	static int windowWidht = 0;
	static int windowHeight = 0;
	static ConcurrentHashMap<Integer, WebView>	mWebViews;
	static LinearLayout	mWebViewRoot;
	/**
	 * Design width of the layout the game passes in; scale = windowWidht / 320, so a 1080 px
	 * screen gives 3.375.
	 */
	static float WEB_VIEW_CONTENT_SIZE = 320.0f;
	/**
	 * The float arguments are truncated before scaling: left 10.7 becomes 10, then 33 px at scale
	 * 3.375.
	 */
	public static void ServiceRequestLocalLeft(String load_file, float left, float top, float width, float height, final int tag_id) {
		Log.d(TAG, "ServiceRequestLocalLeft:"+tag_id);
        final int l_left = (int)left;
        final int l_top = (int)top;
        final int l_width = (int)width;
        final int l_height = (int)height;
		activity.runOnUiThread(new Runnable(){
			public void run(){
				//WebViewの追加
				final WebView v = new WebView(activity);
				v.setBackgroundColor(Color.TRANSPARENT);
				v.getSettings().setJavaScriptEnabled(true);
                v.setHorizontalScrollBarEnabled(false);
                v.setVerticalScrollBarEnabled(false);  

				v.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d(TAG, "shouldOverrideUrlLoading:"+url);
						boolean ret = true;
						String host = Uri.parse(url).getHost();
						if (url.length() >= 9 && url.substring(0,9).equals("native://")) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("native","http")));
							activity.startActivity( browserIntent);
						}
						else if (url.length() >= 10 && url.substring(0,10).equals("natives://")) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("natives","https")));
							activity.startActivity( browserIntent);
						}
						// popurLinkがi-mobileの場合
						else if (host != null && host.endsWith("i-mobile.co.jp")) {
							Intent defaultDrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(defaultDrowser);
						}
						else {
							ret = false;
						}
						return ret;
					}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description,
							String failingUrl) {
						// Failed pages are replaced by a blank page.
						Log.d(TAG, "onReceivedErrorCode:" + errorCode);
				    	// 使う端末側で、とくに追加リソースなしで、アイコンが出てきてしまったので
						// とりあえず白紙に。
						view.loadUrl("about:blank");
					}
				});
				
				// 提示のWEB_VIEW_CONTENT_SIZEと実際のディスプレイピクセル幅のスケール
				float scale = windowWidht / WEB_VIEW_CONTENT_SIZE;

				// With scale 3.375, a 300 x 250 request becomes 1012 x 843 px, since the cast
				// truncates 1012.5 and 843.75.
				final int v_width = (int)(l_width * scale);
				final int v_height = (int)(l_height * scale);
				final int v_top = (int)(l_top * scale);
				final int v_left = (int)(l_left * scale);
				Log.d(TAG, "windowWidht:" + windowWidht);
				Log.d(TAG, "windowHeight:" + windowHeight);
				
				Log.d(TAG, "l_width:" + l_width);
				Log.d(TAG, "l_height:" + l_height);

				Log.d(TAG, "v_width:" + v_width);
				Log.d(TAG, "v_height:" + v_height);
				Log.d(TAG, "v_top:" + v_top);
				Log.d(TAG, "v_left:" + v_left);
				
				Log.d(TAG, "load url:" + load_file);
				v.loadUrl(load_file);

		        // ServiceExist and ServiceRemove look views up by this key.
		        mWebViews.put(tag_id, v);
				
		        // 前のやつより下に配置。そして一個しか表示しないように
		        View last_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount() - 1);
	    		// getChildAt returns null on an empty column. A bottom margin of minus the
	    		// previous view's height pulls the new view back to that view's top so the two
	    		// overlap; a view not yet laid out has height 0 and gets no offset.
	    		if(last_view != null){
    				LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams)last_view.getLayoutParams());
    				llp.bottomMargin = last_view.getHeight() * -1;
    				last_view.setLayoutParams(llp);
	    		}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v_width, v_height);
				lp.setMargins(v_left,v_top,0,0);
				v.setLayoutParams(lp);
				mWebViewRoot.addView(v);
			}
		});
	}

	/**
	 * Same as the left variant except for placement: top is measured from the vertical middle of
	 * the screen, and left gains 10 design units. On 1080 x 1920 with top 20: 960 + 67.5 gives
	 * 1027, and left 0 gives 33.
	 */
	public static void ServiceRequestLocalCenter(String load_file, float left, float top, float width, float height, final int tag_id) {
		Log.d(TAG, "ServiceRequestLocalCenter:"+tag_id);
        final int l_left = (int)left;
        final int l_top = (int)top;
        final int l_width = (int)width;
        final int l_height = (int)height;
		activity.runOnUiThread(new Runnable(){
			public void run(){
				final WebView v = new WebView(activity);
				v.setBackgroundColor(Color.TRANSPARENT);
				v.getSettings().setJavaScriptEnabled(true);
                v.setHorizontalScrollBarEnabled(false);
                v.setVerticalScrollBarEnabled(false);  
                
				v.setWebViewClient(new WebViewClient(){
					 @Override
					 public boolean shouldOverrideUrlLoading(WebView view, String url) {
						 Log.d(TAG, "shouldOverrideUrlLoading:"+url);
						 boolean ret = false;
						 // The six-character prefix also matches "natives"; replaceFirst then
						 // yields "https". Every other URL returns false and loads in the view,
						 // with no host check.
						 if (url.length() >= 6 && url.substring(0,6).equals("native")) {
							 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("native","http")));
							 activity.startActivity( browserIntent);
							 ret = true;
						 }
						 return ret;
					 }
					 @Override
						public void onReceivedError(WebView view, int errorCode, String description,
								String failingUrl) {
						 Log.d(TAG, "onReceivedErrorCode:" + errorCode);
				    	// 使う端末側で、とくに追加リソースなしで、アイコンが出てきてしまったので
						// とりあえず白紙に。
						 view.loadUrl("about:blank");
					 }
				});
				
				// 提示のWEB_VIEW_CONTENT_SIZEと実際のディスプレイピクセル幅のスケール
				float scale = windowWidht / WEB_VIEW_CONTENT_SIZE;

				final int v_width = (int)(l_width * scale);
				final int v_height = (int)(l_height * scale);
				final int v_top = (int)( windowHeight / 2.0f + l_top * scale);
				final int v_left = (int)( (10.0f * scale) + l_left * scale);
				Log.d(TAG, "windowWidht:" + windowWidht);
				Log.d(TAG, "windowHeight:" + windowHeight);
				
				Log.d(TAG, "l_width:" + l_width);
				Log.d(TAG, "l_height:" + l_height);

				Log.d(TAG, "v_width:" + v_width);
				Log.d(TAG, "v_height:" + v_height);
				Log.d(TAG, "v_top:" + v_top);
				Log.d(TAG, "v_left:" + v_left);
				
				Log.d(TAG, "load url:" + load_file);
				v.loadUrl(load_file);

		        mWebViews.put(tag_id, v);
				
		        View last_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount() - 1);
	    		if(last_view != null){
    				LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams)last_view.getLayoutParams());
    				llp.bottomMargin = last_view.getHeight() * -1;
    				last_view.setLayoutParams(llp);
	    		}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v_width, v_height);
				lp.setMargins(v_left,v_top,0,0);
				v.setLayoutParams(lp);
				mWebViewRoot.addView(v);
			}
		});
	}

	/**
	 * Returns 1 or 0 for the native side. The put happens inside a posted runnable, so a check
	 * right after a ServiceRequest call can return 0 until the UI thread has run it.
	 */
	public static int ServiceExist(int tag) {
		Log.d(TAG, "ServiceExist:" + tag);
		return mWebViews.containsKey(tag) ? 1 : 0;
	}

	/**
	 * An unknown tag does nothing. Otherwise the view leaves both the column and the map, and the
	 * new last child gets its bottom margin reset to 0 so it lies in normal flow again.
	 */
	public static void ServiceRemove(int tag) {
		Log.d(TAG, "ServiceRemove:" + tag);
		activity.runOnUiThread(new Runnable(){
			public void run(){
				final WebView v = mWebViews.get(tag);
				// 見えるやつひとつだけのようなので、消したら上に隙間なくなるように。
				if(v != null){
	    			
					mWebViewRoot.removeView(v);
					mWebViews.remove(tag);
					View last_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount() - 1);
		    		if(last_view != null){
	    				LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams)last_view.getLayoutParams());
	    				llp.bottomMargin = 0;
	    				last_view.setLayoutParams(llp);
		    		}
				}
			}
		});
	}
	
	/**
	 * Shows the text controller as an on-demand dialog; does nothing if the controller was never
	 * created or a dialog is already open.
	 */
	public static void showAdWall() {
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(null != aidTextAdController){
					if(!aidTextAdController.isDialogShown()){
						aidTextAdController.showDialog(AdController.DialogType.ON_DEMAND);
					}
				}
			}
		});
	}
	
	/**
	 * Its quit button calls cocosEnd through the subclass built in onCreate.
	 */
	public static void showAidExit() {
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(null != aidAdController){
					if(!aidAdController.isDialogShown()){
						aidAdController.showDialog(AdController.DialogType.ON_EXIT);
					}
				}
			}
		});
	}
	
	// AppliPromotion
	public static void showAppliPromotionWall() {
		// The app key is read on the calling thread before the activity start is posted.
		APPLIPROMOTION_APP_ID = MajikaStory.getContext().getString(R.string.APPLIPROMOTION_APP_ID);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "showAppliPromotionWall()");
				Intent intent = new Intent(activity, AMoAdSdkWallActivity.class);
				intent.putExtra("appKey", APPLIPROMOTION_APP_ID);
				activity.startActivity(intent);
			}
		});
	}
	
	public static void showAppliPromotionWallPopup() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	
	public static boolean isFirstShowAppliPromotionWallOnToday() {
		Log.i(TAG, "  isFirstShowAppliPromotionWallOnToday = " + AMoAdSdk.isFirstOnToday(activity));
		return AMoAdSdk.isFirstOnToday(activity);
	}

	/**
	 * Below API 13 a large or xlarge screenLayout counts as a tablet; from API 13 on, the test is
	 * smallestScreenWidthDp of at least 600. A 600 dp device is a tablet, a 360 dp phone is not.
	 */
	public static boolean isTablet() {
		Context context = activity.getApplicationContext();
		Resources r  = context.getResources();
		Configuration configuration = r.getConfiguration();
        boolean isTablet = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            	isTablet = false;
            } else {
            	isTablet = true;
            }
        } else {
            if(configuration.smallestScreenWidthDp < 600) {
            	isTablet = false;
            } else {
            	isTablet = true;
            }
        }
		Log.i(TAG, "  isTablet = " + isTablet);
		return isTablet;
	}
	
	// GameFeat
	public static void showGameFeatJNI(){
		// Runs on the calling thread and needs the controller built in onCreate.
		gfAppController.show(activity);
	}

	// URLを開く
	public static void goURL(String urlName, int urlType) { 
		// Throws ActivityNotFoundException inside the posted runnable if no app can view the URL.
		Log.d(TAG,"MajikaStory::goURL");

		activity.runOnUiThread(new Runnable() {  
			@Override
			public void run() {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlName));
				activity.startActivity( browserIntent);
		   } 
		}); 
    }
    
    // 静止画保存
    public static void saveStill(byte[] data, String saveFilePath) {
		// Writes the bytes to saveFilePath on the UI thread and creates the public Pictures
		// directory first if it is missing; write failures are only logged.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); 
				File saveFile = new File(saveFilePath);
				if (picturesDir.exists()==false){
					picturesDir.mkdir();
				}
				try (FileOutputStream fos = new FileOutputStream(saveFile)) {
					fos.write( data );
				}catch (Exception e) {
					Log.e("Debug", e.getMessage());
				}
		   } 
		}); 
    }
    
    // URLをブラウザ経由で開く
    public static void launchUrl(String path){
    	// Unlike goURL, this starts the activity on the calling thread without posting.
    	Intent i = new Intent(Intent.ACTION_VIEW ,
    			Uri.parse(path));
    	MajikaStory.activity.startActivity(i);
    }

    // ＲｅｖｉｅｗＰｏｐＵｐ
    public static void showReviewPopup() {
		// monitor records a launch before the check, so the dialog shows only once the conditions
		// set in onCreate hold: three launches, zero install days, a one-day remind interval.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "showReviewPopup()");
				AppRate.with(MajikaStory.activity).monitor();
				AppRate.showRateDialogIfMeetsConditions(MajikaStory.activity);
			}
		});
    }
	
    // ART
	public static void initART() {
		Log.i("initART", "    ========= initART");		
		// Must run before sendARTLtv, which wraps this manager; before that the field is null.
		artAdManager = new ArtAdManager(activity);
	    artAdManager.sendConversion();
	}
    
	public static void sendARTLtv(int ltv_id) {
		Log.i("sendLtvART", "    ========= sendLtvART : " + ltv_id + " artAdManager=" + artAdManager);		
		// A new wrapper is built for each LTV event around the shared manager.
		ArtLtvManager artAd = new ArtLtvManager(artAdManager);
        artAd.sendLtvConversion(ltv_id);
	}

	/**
	 * createAppvador and adStart both run on the UI thread, and in this order, because adStart
	 * needs the new view.
	 */
	public static void startAppvador(){
		Log.i(TAG, "startAppvador()");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.createAppvador();
				mAdView.adStart();
			}
		});
	}
	/**
	 * The Appvador layouts exist only after a start, so this must follow startAppvador. It is also
	 * posted from failedToReceiveAd, so that cleanup runs after the callback returns.
	 */
	public static void stopAppvador(){
		Log.i(TAG, "stopAppvador()");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(null != mAdView){
					mAdView.stop();
					mAdView = null;
				}
				
				mAppvadorRelativeLayoutView.removeAllViews();
				mAppvadorFrameLayoutView.removeAllViews();
			}
		});
	}
	private void createAppvador(){
		Log.i("Appvador", "createAppvador()");
		AppvadorID = this.getString(R.string.APPVADOR_ID);
		// A start without a stop first stops the previous ad and takes its layout out of the frame.
		if(null != mAdView){
			mAdView.stop();
			mAppvadorFrameLayoutView.removeAllViews();
		}
        // A new AdView is built for each start; it sits centered on a black background and reports
        // to this activity.
        mAdView = new AdView(this,AppvadorID,false,false);
		mAppvadorRelativeLayoutView = new RelativeLayout( this );
		RelativeLayout.LayoutParams param = 
			new RelativeLayout.LayoutParams (
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		mAppvadorRelativeLayoutView.setBackgroundColor(Color.BLACK);
		mAppvadorRelativeLayoutView.addView(mAdView, param);
        mAdView.setAdListener(this);
        
        // The container is added to the content only once and is reused by later starts.
        if(null == mAppvadorFrameLayoutView ){
			// Activity(setContentView)より後でないと見えないみたいなので
			mAppvadorFrameLayoutView = new FrameLayout(activity);
			activity.addContentView(mAppvadorFrameLayoutView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
        mAppvadorFrameLayoutView.addView(mAppvadorRelativeLayoutView);
	}

	@Override
	public void adDidTap(AdResult arg0) {
		Log.w("adDidTap",arg0.toString());
		
	}

	@Override
	public void adLoadSucceeded(AdResult arg0) {
		Log.w("adLoadSucceeded",arg0.toString());
		
	}

	@Override
	public void detachedFromWindow(AdResult arg0) {
		Log.w("detachedFromWindow",arg0.toString());
	}

	/**
	 * Load failure tears the ad down and asks the native side to show its fallback banner.
	 */
	@Override
	public void failedToReceiveAd(AdResult arg0) {
		Log.w("failedToReceiveAd",arg0.toString());
		stopAppvador();
		showIMobileBanner(true);
	}

}
