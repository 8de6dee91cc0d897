/*
 * Builds and sends install-attribution conversion requests, and records which conversion steps
 * have finished so each step is not repeated. The constructor copies settings and completion flags
 * from BaseArtAdManager through init, so the manager must be fully set up before a Conversion is
 * created. Each completion is persisted by creating an empty private file named after the step and
 * setting the matching flag in memory. getConversionUrl is the shared path for every request: it
 * re-reads the device identifiers from the manager, so values set later by a background task are
 * included in the URL.
 */
package jp.co.syrovio.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * コンバージョンを管理するクラス
 * 
 */
public class Conversion implements Constants {

    private Context context = null;
    private String xuniq = "";
    private String xuniq_add1 = "";
    private String xuniq_add2 = "";
    private String appId = "";
    private String appOptions = "";
    private String serverUrl = "";
    private String xuid = "";
    private String installCv = "";
    private String testMode = "";
    private String sdkver = "";
    
    private boolean webConversionCompleted = false;
    /**
     * Static, so the value is shared by every Conversion instance, but init overwrites it from the
     * manager each time one is constructed.
     */
    public static boolean appConversionCompleted = false;
    private boolean conversionPageOpened = false;
    private boolean referrerCompleted = false;
    private boolean isDeviceIdRandom = false;
    
    /**
     * コネクターオブジェクト
     */
    private BaseArtAdManager baseArtAdManager = null;

    
    /**
     * コンストラクタ
     * 
     * @param baseArtAdmanager BaseArtAdManagerオブジェクト
     */
    public Conversion(BaseArtAdManager baseArtAdmanager) {
        this.baseArtAdManager = baseArtAdmanager;
        init();
    }

    /**
     * コンバージョン進入
     */    
    public void sendConversion() {
        sendConversion(XEvent.START);
    }
    
    /**
     * 開始ページのコンバージョン処理
     * 
     * @param startPageUrl:
     *            String
     */
    public void sendConversion(String startPageUrl) {
        // Does nothing when offline or once the start page is marked opened, so the start page is
        // handled at most once per recorded state.
        if (this.baseArtAdManager.isConnected() && !isConversionPageOpened()) {
            // An empty or null URL still marks the page opened, without any network work, so later
            // calls are skipped too.
            if (startPageUrl == null || startPageUrl.length() == 0) {
                ArtLog.d("startPageUrl is empty", "");
                createFile("__ART_CONVERSION_PAGE_OPENED__");
                this.conversionPageOpened = true;

            } else {
                // Identifiers are fetched and the browser is opened asynchronously, so this method
                // returns before the page opens.
                ConversionWebTask webtask = new ConversionWebTask(this.baseArtAdManager, XEvent.START);
                webtask.execute(startPageUrl);
            }
        }
    }

    /**
     * コンバージョンを発行する
     * 
     */
    private void sendConversion(XEvent xevent) {
        // Any one of these stops the send: no connection, app conversion already completed, or
        // referrer already completed.
        if (!this.baseArtAdManager.isConnected() || isAppConversionCompleted() || isReferrerCompleted()) {
            return;
        }

        String url = getConversionUrl(xevent);
        if (IS_LOG_OUTPUT_URL) {
            ArtLog.d("ART", "sendConversion: " + url);
        }

        ConversionTask conversionTask = new ConversionTask(this.baseArtAdManager);
        conversionTask.execute(url);
    }

    /**
     * コンバージョンページを開く
     * 
     * @param startPageUrl
     */
    public void openConversionPage(String startPageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String url = startPageUrl;
        // Only the first call while connected wraps the target in a tracking URL with event OTHERS
        // and then marks web conversion complete; later calls open startPageUrl directly.
        if (!isWebConversionCompleted() && this.baseArtAdManager.isConnected()) {
            url = getConversionUrl(XEvent.OTHERS, startPageUrl);
            completeWebConversion();
        }

        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Referrerを収集し、コンバージョンを発行する
     * 
     * @param ref
     */
    public void sendConversionOnInstall(String ref) {
        // The referrer is handed to the manager before the flag check, so it is recorded even when
        // no install conversion is sent.
        this.baseArtAdManager.updateConversion(ref);
        // An install conversion is sent only when installCv is exactly "1"; null or any other
        // value skips it.
        if (this.installCv != null && this.installCv.equals("1")) {
            sendConversion(XEvent.INSTALL);
        }
    }

    /**
     * テスト用Referrerを収集し、コンバージョンを発行する
     * 
     * @param ref
     */
    public void testSendConversionOnInstall(String ref) {
        sendConversionOnInstall(ref);
    }

    /**
     * Web Conversion完了処理
     * 
     */
    public void completeWebConversion() {
        createFile("__ART_WEB_CONVERSION_COMPLETED__");
        this.webConversionCompleted = true;
    }

    /**
     * App Conversion完了処理
     * 
     */
    public void completeAppConversion() {
        createFile("__ART_APP_CONVERSION_COMPLETED__");
        this.appConversionCompleted = true;
    }

    /**
     * 開始ページアクセス完了
     * 
     */
    public void viewStartPage() {
        createFile("__ART_CONVERSION_PAGE_OPENED__");
        this.conversionPageOpened = true;
    }

    /**
     * Referrer完了処理
     * 
     */
    public void completeReferrer() {
        createFile("__ART_REFERRER_COMPLETED__");
        this.referrerCompleted = true;
    }

    /**
     * Activityを開始
     * 
     * @param intent
     */
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    /**
     * コンバージョン送信url取得
     * 
     * @param xevent
     * @return コンバージョン送信url
     */
    public String getConversionUrl(XEvent xevent) {
        return getConversionUrl(xevent, null);
    }

    /**
     * コンバージョン送信url取得
     * 
     * @param xevent
     * @param startPageUrl リダイレクト先url
     * @return コンバージョン送信url
     */
    public String getConversionUrl(XEvent xevent, String startPageUrl) {
        
        // Re-read here rather than relying on init, because ConversionWebTask may have replaced
        // these identifiers with the advertising ID since construction; xuniq_add2 is not
        // refreshed.
        this.xuid = this.baseArtAdManager.getXuid();
        this.xuniq = this.baseArtAdManager.getXuniq();
        this.xuniq_add1 = this.baseArtAdManager.getXuniqAdd1();
        
        // Placeholders {0} to {6} are filled in array order; for example, event START fills
        // _xevent with "1". The result is prefixed with serverUrl by formatUrl.
        String url = formatUrl("/p/cv?_app={0}&_xuid={1}&_xuniq={2}&_xuniq_add1={3}&_xuniq_add2={4}&_xevent={5}&_sdkver={6}&_cocos2dx=1", new String[] {
                this.appId, this.xuid, this.xuniq, this.xuniq_add1, this.xuniq_add2, xevent.getId(), this.sdkver });

        if (this.appOptions != null && this.appOptions.length() > 0) {
            // appOptions is appended without encoding, so it must already be valid query text.
            url += "&appinfo=" + this.appOptions;
        }

        if (this.testMode != null && this.testMode.equals("1")) {
            url += "&_sdktest=1";
        }

        if (isDeviceIdRandom) {
            url += "&_isrand=1";
        }

        if (this.baseArtAdManager.getIdfaBlock()) {
            url += "&_adb";
        }

        // When there is no redirect target, the literal "default" is sent as _rurl.
        String rurl = "default";
        if (startPageUrl != null && startPageUrl.length() > 0) {
            rurl = startPageUrl;
        }
        
        // The single-argument URLEncoder.encode uses the platform default charset.
        url += "&_rurl=" + URLEncoder.encode(rurl);

        ArtLog.d("ArtURL:", url);

        return url;
    }

    /**
     * WebConversionが完了的かを判断する
     * 
     */
    public boolean isWebConversionCompleted() {
        return this.webConversionCompleted;
    }

    /**
     * AppConversionが完了的かを判断する
     * 
     */
    private boolean isAppConversionCompleted() {
        return this.appConversionCompleted;
    }

    /**
     * Referrerが完了的かを判断する
     * 
     */
    public boolean isReferrerCompleted() {
        return this.referrerCompleted;
    }

    /**
     * 開始ページを開いたかを判断する
     * 
     * @return boolean
     */
    public boolean isConversionPageOpened() {
        return this.conversionPageOpened;
    }

    /**
     * 開始ページを開いたかを設定する
     * 
     */
    public void setConversionPageOpened(boolean conversionPageOpened) {
        // Changes only the in-memory flag; unlike viewStartPage, it creates no marker file.
        this.conversionPageOpened = conversionPageOpened;

    }

    /**
     * 完了状態を記録するファイルを作成する
     * 
     * @param key ファイル名
     */
    public void createFile(String key) {
        FileOutputStream outputStream = null;
        try {
            // The file is opened and closed right away, so the empty file's existence is the only
            // thing recorded.
            outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);

        } catch (FileNotFoundException e) {
            ArtLog.e("ART", "completeConversion failed. file '" + key + "' not found.");
            // On failure, neither the file nor the in-memory flag is set, so the step is treated
            // as not done.
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Only the app and web keys set flags here; for the page-opened and referrer keys, the
        // callers set their own flags after this call.
        if ("__ART_APP_CONVERSION_COMPLETED__".equals(key)) {
            this.appConversionCompleted = true;
        } else if ("__ART_WEB_CONVERSION_COMPLETED__".equals(key)) {
            this.webConversionCompleted = true;
        }
    }

    private String formatUrl(String format, String[] urls) {
        String path = Util.formatUrl(format, urls);
        return this.serverUrl + path;
    }

    /**
     * Copies configuration and persisted completion flags once. Every field except the identifiers
     * stays fixed for the life of this object.
     */
    private void init() {
        this.appId =  this.baseArtAdManager.getAppId();
        
        this.xuniq = this.baseArtAdManager.getXuniq();
        this.xuniq_add1 = this.baseArtAdManager.getXuniqAdd1();
        this.xuniq_add2 = this.baseArtAdManager.getXuniqAdd2();
        
        this.appOptions = this.baseArtAdManager.getAppOptions();
        this.xuid = this.baseArtAdManager.getXuid();
        this.testMode = this.baseArtAdManager.getTestMode();
        this.serverUrl = this.baseArtAdManager.getSeverUrl();
        this.installCv = this.baseArtAdManager.getInstallCv();
        this.context = this.baseArtAdManager.getContext();
        this.webConversionCompleted = this.baseArtAdManager.isWebConversionCompleted();
        this.appConversionCompleted = this.baseArtAdManager.isAppConversionCompleted();
        this.conversionPageOpened = this.baseArtAdManager.isConversionPageOpened();
        this.sdkver = "v2.1.1";
        
        this.referrerCompleted = this.baseArtAdManager.isReferrerCompleted();
    }

    enum XEvent {

        /**
         * The string id is what getConversionUrl sends as _xevent.
         */
        INSTALL("0"), START("1"), OTHERS("2");

        private String id;

        XEvent(String id) {
            this.id = id;
        }

        String getId() {
            return this.id;
        }
    }
}
