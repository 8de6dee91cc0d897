/*
 * Thin wrappers over android.util.Log for the ART code; messages are written whatever the build
 * type, with no level check here.
 */
package jp.co.syrovio.android;

import android.util.Log;

/**
 * ART SDKのログ出力クラス
 * 
 */
public class ArtLog {

    /**
     * デバッグログを出力する
     * 
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * エラーログを出力する
     * 
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
