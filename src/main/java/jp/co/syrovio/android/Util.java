/*
 * Fills numbered placeholders in URL templates with URL-encoded values.
 */
package jp.co.syrovio.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * ART SDKのユーティリティクラス
 * 
 */
public class Util {

    /**
     * formatの{0}, {1}, …をURLエンコードした値で置き換える
     * 
     * @param format url書式(値だけがエンコードされ、書式の&や=はそのまま残る)
     * @param values 値(nullは空文字になる)
     * @return 値を埋めたurl
     */
    public static String formatUrl(String format, String[] values) {
        String url = format;
        for (int i = 0; i < values.length; i++) {
            String value = values[i] == null ? "" : values[i];
            try {
                // Every occurrence of {i} is replaced, and spaces are encoded as +, so the values
                // a b and x&y give _app=a+b&_xuid=x%26y. Braces inside a value are encoded too, so
                // a value can never fill a later placeholder.
                url = url.replace("{" + i + "}", URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8は必ず使えるため起こらない
                throw new IllegalStateException(e);
            }
        }
        return url;
    }
}
