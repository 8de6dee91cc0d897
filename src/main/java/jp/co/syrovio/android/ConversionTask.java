/*
 * Sends one conversion URL off the main thread with AsyncTask. doInBackground GETs params[0] with
 * 5 s timeouts, reports any 2xx status as true, and logs a bad status or an I/O failure.
 * onPostExecute runs back on the main thread and marks the App Conversion complete through
 * Conversion, but only on success.
 */
package jp.co.syrovio.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * コンバージョンurlを送信するTask
 * 
 */
public class ConversionTask extends AsyncTask<String, Void, Boolean> {

    private BaseArtAdManager manager = null;

    /**
     * コンストラクタ
     * 
     * @param manager BaseArtAdManagerオブジェクト
     */
    public ConversionTask(BaseArtAdManager manager) {
        this.manager = manager;
    }

    /**
     * urlをGETし、2xxが返ればtrueを返す
     * 
     * @param params 送信url
     */
    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            // Every 2xx status counts, such as 200 and 204, while 304 or 404 is logged and gives
            // false.
            if (status >= 200 && status < 300) {
                return true;
            }
            ArtLog.e("ART", "sendConversion failed. status=" + status + " url=" + params[0]);
        } catch (IOException e) {
            ArtLog.e("ART", "sendConversion failed. " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // 失敗は記録しないため、次の起動で再送される
        return false;
    }

    /**
     * 送信に成功したらApp Conversionを完了にする
     * 
     * @param success 送信に成功したか
     */
    @Override
    protected void onPostExecute(Boolean success) {
        // A subclass that overrides this without calling super skips the completion step, as
        // ArtLtvManager does.
        if (success) {
            new Conversion(this.manager).completeAppConversion();
        }
    }
}
