package jp.co.syrovio.android;

/**
 * ART SDKの定数
 * 
 */
public interface Constants {

    /**
     * 送信するurlをログに出すか
     */
    boolean IS_LOG_OUTPUT_URL = true;
}
