/*
 * App-facing ART manager: the constructor loads settings through BaseArtAdManager, and each
 * sendConversion call hands this manager to a new Conversion.
 */
package jp.ART.android;

import android.content.Context;

import jp.co.syrovio.android.BaseArtAdManager;
import jp.co.syrovio.android.Conversion;

/**
 * アプリから使うART広告マネージャー
 * 
 */
public class ArtAdManager extends BaseArtAdManager {

    /**
     * コンストラクタ
     * 
     * @param context ActivityなどのContext
     */
    public ArtAdManager(Context context) {
        super(context);
    }

    /**
     * コンバージョンを送信する
     */
    public void sendConversion() {
        new Conversion(this).sendConversion();
    }
}
