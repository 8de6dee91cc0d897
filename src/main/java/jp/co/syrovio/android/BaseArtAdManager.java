/*
 * Holds the ART configuration and state shared by the conversion classes. The constructor keeps
 * the application context, reads five ART_* meta-data values as strings, and loads or creates the
 * install's xuid. After that, other threads set xuniq, xuniqAdd1 and the idfa flags through
 * volatile fields. Progress markers are not kept in memory: each is a file in the app's private
 * files directory, checked by exists, so completion survives restarts.
 */
package jp.co.syrovio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

/**
 * ART SDKの設定と状態を保持するクラス
 * 
 */
public class BaseArtAdManager {

    private static final String PREFS_NAME = "__ART_PREFERENCES__";
    private static final String PREFS_KEY_XUID = "xuid";

    /**
     * Every string starts empty, so the getters never return null even when the meta-data cannot
     * be read.
     */
    private Context context = null;
    private String appId = "";
    private String serverUrl = "";
    private String appOptions = "";
    private String testMode = "";
    private String installCv = "";
    private String xuid = "";
    // ConversionWebTaskがバックグラウンドで更新するためvolatileにする
    private volatile String xuniq = "";
    private volatile String xuniqAdd1 = "";
    private volatile boolean idfaBlock = false;
    private volatile boolean idfaFlag = false;

    /**
     * コンストラクタ
     * 
     * @param context Context(アプリケーションContextを保持する)
     */
    public BaseArtAdManager(Context context) {
        // Keeping the application context means an Activity passed in is not held beyond its own
        // lifetime.
        this.context = context.getApplicationContext();
        try {
            // metaData is null when the manifest declares none, and meta then treats every key as
            // absent.
            Bundle meta = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            this.appId = meta(meta, "ART_APP_ID");
            this.serverUrl = meta(meta, "ART_SERVER_URL");
            this.appOptions = meta(meta, "ART_APP_OPTIONS");
            this.testMode = meta(meta, "ART_TEST_MODE");
            this.installCv = meta(meta, "ART_INSTALL_CV");
        } catch (PackageManager.NameNotFoundException e) {
            // On failure every setting stays empty, and construction still goes on to load the
            // xuid.
            ArtLog.e("ART", "meta-data not found. " + e.getMessage());
        }

        // xuidはインストールごとに一度だけ作り、起動をまたいで使う
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.xuid = prefs.getString(PREFS_KEY_XUID, null);
        if (this.xuid == null) {
            this.xuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the new xuid is on disk before the constructor
            // returns and any later manager reads the same value.
            prefs.edit().putString(PREFS_KEY_XUID, this.xuid).commit();
        }
    }

    /**
     * meta-dataの値を文字列で取得する(数値で書かれた値も文字列にし、無ければ空文字)
     * 
     * @param meta meta-data
     * @param key キー
     * @return 値
     */
    private static String meta(Bundle meta, String key) {
        // Bundle.get returns the stored object, so a numeric value such as 100 comes back as the
        // string 100, and a boolean as true or false.
        Object value = meta == null ? null : meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Contextを取得する
     * 
     * @return アプリケーションContext
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * アプリIDを取得する
     * 
     * @return ART_APP_ID
     */
    public String getAppId() {
        return this.appId;
    }

    /**
     * サーバーurlを取得する
     * 
     * @return ART_SERVER_URL
     */
    public String getSeverUrl() {
        return this.serverUrl;
    }

    /**
     * アプリオプションを取得する
     * 
     * @return ART_APP_OPTIONS
     */
    public String getAppOptions() {
        return this.appOptions;
    }

    /**
     * テストモードを取得する
     * 
     * @return ART_TEST_MODE
     */
    public String getTestMode() {
        return this.testMode;
    }

    /**
     * インストールコンバージョン設定を取得する
     * 
     * @return ART_INSTALL_CV
     */
    public String getInstallCv() {
        return this.installCv;
    }

    /**
     * インストールを識別するxuidを取得する
     * 
     * @return xuid
     */
    public String getXuid() {
        return this.xuid;
    }

    /**
     * xuniqを取得する
     * 
     * @return xuniq
     */
    public String getXuniq() {
        return this.xuniq;
    }

    /**
     * xuniqを設定する
     * 
     * @param xuniq xuniq
     */
    public void setXuniq(String xuniq) {
        // Volatile, so a value set by a background task is seen by the next read on any thread.
        this.xuniq = xuniq;
    }

    /**
     * xuniq_add1を取得する
     * 
     * @return xuniq_add1
     */
    public String getXuniqAdd1() {
        return this.xuniqAdd1;
    }

    /**
     * xuniq_add1を設定する
     * 
     * @param xuniqAdd1 xuniq_add1
     */
    public void setXuniqAdd1(String xuniqAdd1) {
        this.xuniqAdd1 = xuniqAdd1;
    }

    /**
     * xuniq_add2を取得する(常に空文字)
     * 
     * @return xuniq_add2
     */
    public String getXuniqAdd2() {
        return "";
    }

    /**
     * 広告IDの利用が制限されているかを取得する
     * 
     * @return 制限されていればtrue
     */
    public boolean getIdfaBlock() {
        return this.idfaBlock;
    }

    /**
     * 広告IDの利用が制限されているかを設定する
     * 
     * @param idfaBlock 制限されていればtrue
     */
    public void setIdfaBlock(boolean idfaBlock) {
        this.idfaBlock = idfaBlock;
    }

    /**
     * 広告IDを取得できたかを設定する
     * 
     * @param idfaFlag 取得できればtrue
     */
    public void setIdfaFlag(boolean idfaFlag) {
        this.idfaFlag = idfaFlag;
    }

    /**
     * Referrerの値をxuniq_add1に取り込み、インストールコンバージョンurlに載せる
     * 
     * @param ref Referrer(そのままの文字列。nullは空文字)
     */
    public void updateConversion(String ref) {
        // Overwrites any earlier xuniqAdd1 with the raw referrer; no decoding or encoding happens
        // here.
        this.xuniqAdd1 = ref == null ? "" : ref;
    }

    /**
     * Web Conversionが完了しているかを判断する
     * 
     * @return boolean
     */
    public boolean isWebConversionCompleted() {
        // True only once the marker file with this name exists; clearing the app's data resets it.
        return exists("__ART_WEB_CONVERSION_COMPLETED__");
    }

    /**
     * App Conversionが完了しているかを判断する
     * 
     * @return boolean
     */
    public boolean isAppConversionCompleted() {
        return exists("__ART_APP_CONVERSION_COMPLETED__");
    }

    /**
     * 開始ページを開いたかを判断する
     * 
     * @return boolean
     */
    public boolean isConversionPageOpened() {
        return exists("__ART_CONVERSION_PAGE_OPENED__");
    }

    /**
     * Referrerが完了しているかを判断する
     * 
     * @return boolean
     */
    public boolean isReferrerCompleted() {
        return exists("__ART_REFERRER_COMPLETED__");
    }

    /**
     * ネットワークに接続しているかを判断する
     * 
     * @return boolean
     */
    public boolean isConnected() {
        // getActiveNetworkInfo is null when there is no default network, which counts as offline,
        // and a network that is still connecting also gives false.
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Conversion.createFileが作る完了ファイルがあるかを判断する
     * 
     * @param key ファイル名
     * @return boolean
     */
    private boolean exists(String key) {
        // getFileStreamPath only resolves a File under the app's files directory; only its
        // existence is checked, and its contents are never read.
        return this.context.getFileStreamPath(key).exists();
    }
}
