package com.branevan.majika.story.karin;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtil{
    /**
     * The application context of the activity given to setContext, held statically so updateGallery
     * can reach it without keeping the activity. It stays null until setContext is called.
     */
    private static Context mContext;

    /**
     * Activityを受け取り、そのアプリケーションコンテキストを保持します。
     * ギャラリー更新時に使用します。
     * @param activity メインのアクティビティ
     */
    public static void setContext(Activity activity) {
        FileUtil.mContext = activity.getApplicationContext();
    }

    /**
     * ストレージのピクチャーのディレクトリをStringで取得します。
     * @return ピクチャーのディレクトリ
     */
    public static String getExternalStorageDirectory(){
        File file=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return file.getPath();
    }

    /**
     * 引数のディレクトリを作成します。
     * @param path create dir
     */
    public static void mkdirs(String path){
        File file = new File(path);
        // The mkdirs result is ignored, so a directory that already exists or cannot be created
        // goes unreported.
        file.mkdirs();
    }

    /**
     * ギャラリーを更新します。
     * @param filePath 更新にかかるファイルパス
     */
    public static void updateGallery(String filePath) {
        // Without a prior setContext call the scan is silently skipped.
        if(mContext != null) {

            String [] paths = { filePath };
            // Every path is scanned as a PNG, whatever its extension.
            String [] mimeTypes = {"image/png"};
            MediaScannerConnection
                    .scanFile(
                            mContext,
                            paths,
                            mimeTypes,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted
                                        (final String path, final Uri uri) {
                                    Log.d("スキャンしたファイルのパス","-> path=" + path);
                                    Log.d("ContentProviderのURI","-> uri=" + uri);
                                }

                            });
        }
    }

}
