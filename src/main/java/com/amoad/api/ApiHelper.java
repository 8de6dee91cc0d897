/*
 * Performs the native ad API call and turns its JSON body into a NativeAdResponse. sendRequest
 * opens a connection to the URI built by NativeAdRequest, sets the given User-Agent and 5 s
 * timeouts, and accepts only status 200. It then reads the whole body as UTF-8 through read and
 * hands it to parse. Every failure on the way ends in null rather than an exception, from the
 * meta-data lookup or URL to a non-200 status, an I/O error or a missing JSON key.
 */
package com.amoad.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * API通信
 *
 */
public final class ApiHelper {

	private static final int TIMEOUT = 5 * 1000;

	/**
	 * APIレスポンス
	 *
	 */
	public interface IResponse {
	}

	private ApiHelper() {
	}

	/**
	 * ネイティブ広告要求（通信するので、メインスレッドでは呼ばないこと）
	 *
	 * @param request ネイティブ広告リクエスト
	 * @param userAgent User-Agent
	 * @return NativeAdResponse、通信に失敗するか読めない応答ならnull
	 */
	public static IResponse sendRequest(NativeAdRequest request, String userAgent) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) request.getHttpRequest().getURI().toURL().openConnection();
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only 200 passes, so even another 2xx status such as 204 returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return parse(new JSONObject(read(conn.getInputStream())));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The body is buffered whole in memory, 4096 bytes per read, and decoded only after
			// the stream ends, so multi-byte characters split across reads stay intact.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static NativeAdResponse parse(JSONObject json) throws JSONException {
		// A missing key makes the answer unreadable, except fq, which may be absent (null).
		NativeAdResponse res = new NativeAdResponse();
		res.mDisplayFormat = json.getString("displayFormat");
		res.mCreativeTypeId = json.getInt("creativeTypeId");
		res.mNumOfAd = json.getInt("numOfAd");
		res.mFq = json.optString("fq", null);
		res.mBeginIndex = json.getInt("beginIndex");
		res.mInterval = json.getInt("interval");
		JSONArray ads = json.getJSONArray("ads");
		// An empty ads array still yields a response, with an empty list.
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			NativeAdResponse.Native item = new NativeAdResponse.Native();
			item.mIconUrl = ad.optString("iconUrl", null);
			item.mImageUrl = ad.optString("imageUrl", null);
			item.mLink = ad.optString("link", null);
			item.mServiceName = ad.optString("serviceName", null);
			item.mTitleShort = ad.optString("titleShort", null);
			item.mTitleLong = ad.optString("titleLong", null);
			item.mImpUrl = ad.optString("impUrl", null);
			res.mList.add(item);
		}
		return res;
	}
}
