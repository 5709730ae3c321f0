/*
 * Uploads, downloads and deletes remote files over HTTP through one lazily created shared
 * instance. Each public call only queues a job on a single-thread executor and returns at once, so
 * jobs run one at a time, in the order queued, off the calling thread. Every job ends in request,
 * which issues a PUT, GET or DELETE and logs the outcome. Deletes build their address by appending
 * the file name to the qcloud_base_url string resource.
 */
package shell.thirdpart;

import android.util.Log;

import com.brimemex.xxajh.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import shell.GameContext;
import shell.support.AppUtil;

/** 云文件存储: 上传、下载本地文件, 按名字删除存储中的文件 (存储地址见 qcloud_base_url) */
public class QCloudService {
    private static final String TAG = "QCloudService";
    private static QCloudService instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized, so two threads calling this for the first time at once still get a single
     * instance.
     */
    public static synchronized QCloudService getInstance() {
        if (instance == null) {
            instance = new QCloudService();
        }
        return instance;
    }

    /** 把本地文件 fileName 上传到 urlStr */
    public void upload(final String fileName, final String urlStr) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request("PUT", urlStr, new File(fileName), null);
            }
        });
    }

    /** 把 urlStr 的文件下载到本地 fileName */
    public void download(final String fileName, final String urlStr) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request("GET", urlStr, null, new File(fileName));
            }
        });
    }

    public void deleteOne(final String fileName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The name is appended as is to the base URL, with no separator or encoding added
                // here.
                request("DELETE", storeUrl() + fileName, null, null);
            }
        });
    }

    /** fileList 为文件名的 JSON 数组 */
    public void deleteMulti(String fileList) {
        // If the text does not parse, nothing is queued; if a later element fails, the deletes
        // already queued for earlier ones still run.
        try {
            JSONArray names = new JSONArray(fileList);
            for (int i = 0; i < names.length(); i++) {
                deleteOne(names.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "deleteMulti " + fileList, e);
        }
    }

    private static String storeUrl() {
        return GameContext.CONTEXT.getString(R.string.qcloud_base_url);
    }

    /**
     * Returns true only for a 2xx reply whose optional download also finished; any IOException is
     * logged and yields false.
     */
    private static boolean request(String method, String urlStr, File upload, File download) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setRequestMethod(method);
            if (upload != null) {
                connection.setDoOutput(true);
                // Fixed-length mode streams the body with the file's byte count as its declared
                // length instead of buffering it first.
                connection.setFixedLengthStreamingMode(upload.length());
                InputStream in = new FileInputStream(upload);
                try {
                    AppUtil.pipe(in, connection.getOutputStream());
                } finally {
                    in.close();
                }
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the status class: 204/100 = 2 passes, 404/100 = 4 fails.
            if (code / 100 != 2) {
                Log.e(TAG, method + " " + urlStr + " answered " + code);
                return false;
            }
            if (download != null) {
                // Creates missing parent folders so the FileOutputStream can open the target path.
                download.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                try {
                    AppUtil.pipe(in, new FileOutputStream(download));
                } finally {
                    in.close();
                }
            }
            Log.d(TAG, method + " " + urlStr + " done");
            return true;
        } catch (IOException e) {
            Log.e(TAG, method + " " + urlStr, e);
            return false;
        } finally {
            // Disconnect runs on success, on an error status and on an exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
