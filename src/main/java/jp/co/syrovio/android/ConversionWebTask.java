/*
 * Runs the start-page conversion in two stages. In the background it asks the advertising ID
 * service for the device ID. If ad tracking is not limited, that ID becomes the manager's xuniq
 * and xuniq_add1; otherwise the manager's ad-ID block flag is set. Any failure is logged and the
 * task continues. On the UI thread it then builds a START conversion URL, opens it in a viewer
 * activity and marks the start page viewed.
 */
package jp.co.syrovio.android;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * コンバージョンTask.
 */
public class ConversionWebTask extends AsyncTask<String, Integer, ConversionWebTask.Result> {

    private BaseArtAdManager manager = null;
    private Conversion conversion = null;
    private Conversion.XEvent xevent = null;

    public ConversionWebTask(BaseArtAdManager manager, Conversion.XEvent xevent) {
        this.manager = manager;
        // A separate Conversion is built here, so its completion flags are a snapshot taken when
        // the task is created.
        this.conversion = new Conversion(manager);
        this.xevent = xevent;
    }

    @Override
    protected Result doInBackground(String... params) {
        Result result = null;
        // With no URL argument the result stays null, and onPostExecute then does nothing.
        if (params != null && params.length != 0) {
            MessageFormat format = new MessageFormat("xuniq_add1={0}");
            try {
                // The advertising ID lookup blocks, which is why it runs here on the worker thread
                // and not in onPostExecute.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.manager.getContext());
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    this.manager.setXuniqAdd1(adInfo.getId());
                    this.manager.setXuniq(adInfo.getId());
                } else {
                    manager.setIdfaBlock(true);
                }
                ArtLog.d("ART", format.format(new String[] {adInfo.getId(), }));
                // Reached only when the lookup succeeds, including when tracking is limited; after
                // any exception the flag is left unchanged.
                this.manager.setIdfaFlag(true);
            } catch (IOException e) {
                ArtLog.e("ART", "getAdvertisingIdInfo failed. " + e.getMessage());
            } catch (GooglePlayServicesRepairableException e) {
                ArtLog.e("ART", "GooglePlayServicesRepairable failed. " + e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                ArtLog.e("ART", "GooglePlayServicesNotAvailable. " + e.getMessage());
            } catch (Exception e) {
                ArtLog.e("ART", "other exception " + e.getMessage());
            }

            Log.i("ART", "ConversionWebTask: url=" + params[0]);

            result = new Result();
            result.setUrl(params[0]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null) {
            Log.i("ART", "ConversionWebTask: url=" + result.getUrl());
            onStart(result.getUrl());
        }
    }

    /**
     * start event.
     * @param startUrl url
     */
    private void onStart(String startUrl) {
        String url = "";
        if (!conversion.isWebConversionCompleted() || (!startUrl.startsWith("http://")
                && !startUrl.startsWith("https://"))) {
            url = conversion.getConversionUrl(Conversion.XEvent.START, startUrl);
            if (!conversion.isWebConversionCompleted()) {
                conversion.completeWebConversion();
            }
            ArtLog.d("ARTURL:", url);
        }

        if (url == null || url.length() == 0 || "*".equals(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        conversion.startActivity(intent);
        // Written after the activity starts, so a failing startActivity leaves the page unmarked.
        conversion.viewStartPage();
    }

    /**
     * ConversionWebTaskのResult.
     */
    class Result {

        public static final String TYPE_NONE = "0";
        public static final String TYPE_LAUNCH_BROWSER = "1";
        public static final String TYPE_LAUNCH_APP = "2";

        public static final String STATUS_FAILED = "0";
        public static final String STATUS_COMPLETED = "1";
        public static final String STATUS_SUCCESS = "2";

        private String url;
        private String type;
        private String status;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return this.status;
        }
    }
}
