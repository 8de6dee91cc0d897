/*
 * Sends LTV conversions using one ArtAdManager's state. sendLtvConversion checks the network,
 * builds the ltv URL from the server URL, app id, xuid and point id, and fires a ConversionTask
 * whose result is ignored.
 */
package jp.ART.android;

import jp.co.syrovio.android.ArtLog;
import jp.co.syrovio.android.Constants;
import jp.co.syrovio.android.ConversionTask;
import jp.co.syrovio.android.Util;

/**
 * LTVコンバージョンを送信するクラス
 * 
 */
public class ArtLtvManager {

    private ArtAdManager artAdManager = null;

    /**
     * コンストラクタ
     * 
     * @param artAdManager ArtAdManagerオブジェクト
     */
    public ArtLtvManager(ArtAdManager artAdManager) {
        this.artAdManager = artAdManager;
    }

    /**
     * LTVコンバージョンを送信する
     * 
     * @param ltvId LTV地点ID
     */
    public void sendLtvConversion(int ltvId) {
        // With no active connection nothing is sent or queued; the call simply returns.
        if (!this.artAdManager.isConnected()) {
            return;
        }
        // Util.formatUrl URL-encodes each value, so ltvId 7 ends the URL with _ltv_id=7.
        String url = this.artAdManager.getSeverUrl() + Util.formatUrl("/p/ltv?_app={0}&_xuid={1}&_ltv_id={2}", new String[] {
                this.artAdManager.getAppId(), this.artAdManager.getXuid(), String.valueOf(ltvId) });
        if (Constants.IS_LOG_OUTPUT_URL) {
            ArtLog.d("ART", "sendLtvConversion: " + url);
        }
        // 送信だけを再利用し、LTVではApp Conversionを完了にしない
        new ConversionTask(this.artAdManager) {
            @Override
            protected void onPostExecute(Boolean success) {
            }
        }.execute(url);
    }
}
