/*
 * Runs all uploads on one daemon worker thread, so batches queue and files go strictly one at a
 * time; results are posted back through a main-looper Handler. batchUpload loops over the paths
 * and calls upload for each one, which streams the file, reads the JSON reply and returns its data
 * string or throws. The first exception ends the batch and becomes the single failure callback.
 */
package com.xh.wronganswer.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xh.xhcore.common.http.XHMicroServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads local files to the backend's file store (POST /api/v1/files, the file's bytes as body),
 * which answers each file's online URL. Files go one after another on a background thread; the
 * observer is called on the main thread. Java, because its observers' overriders disagree on
 * nullability.
 */
public class UploadFileManager {

    private static final UploadFileManager INSTANCE = new UploadFileManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "UploadFileManager");
        // A daemon thread, so a pending upload does not keep the process's JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UploadFileManager getInstance() {
        return INSTANCE;
    }

    public interface UploadFileResultObserver {
        /** The online URLs, in the order of the local paths. */
        void onBatchSuccessCallBack(List<String> onlineFilePathList);

        /** reqFlag: the local path that failed; errorCode: the server's code, or -1. */
        void onFailedCallBack(String reqFlag, int errorCode, String errorStr);
    }

    /** Uploads one file; flag is passed on to batchUpload. */
    public void singleUpload(String localPath, UploadFileResultObserver observer, boolean flag) {
        // A null path becomes a null list, which batchUpload reports as the no-files failure with
        // code -1.
        batchUpload(localPath == null ? null : Collections.singletonList(localPath), observer, flag);
    }

    /**
     * Uploads every file; one failure stops the batch and is reported alone. flag is what the
     * callers pass (false); the upload does not depend on it.
     */
    public void batchUpload(List<String> localPaths, UploadFileResultObserver observer, boolean flag) {
        executor.execute(() -> {
            List<String> urls = new ArrayList<>();
            // Tracks the file being uploaded so a failure can name it; it stays null when the list
            // is empty.
            String path = null;
            try {
                if (localPaths == null || localPaths.isEmpty()) {
                    throw new UploadException(-1, "没有要上传的文件");
                }
                for (String localPath : localPaths) {
                    path = localPath;
                    urls.add(upload(new File(localPath)));
                }
                // Posted only after every file succeeded; urls holds one URL per path, in path
                // order.
                mainHandler.post(() -> observer.onBatchSuccessCallBack(urls));
            } catch (UploadException e) {
                String failed = path;
                mainHandler.post(() -> observer.onFailedCallBack(failed, e.code, e.getMessage()));
            } catch (Exception e) {
                String failed = path;
                mainHandler.post(() -> observer.onFailedCallBack(failed, -1, e.toString()));
            }
        });
    }

    private String upload(File file) throws IOException {
        // The file name travels URL-encoded in the query; the body is the file's raw bytes.
        URL url = new URL(XHMicroServer.getInstance().getBaseUrl() + "/api/v1/files?fileName="
                + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The request body is fully written and its stream closed before the response code is
            // read.
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
            int httpCode = connection.getResponseCode();
            // Error replies are read from the error stream, which can be null and then leaves the
            // body empty.
            InputStream stream = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    copy(in, body);
                }
            }
            JsonObject json = JsonParser.parseString(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Without a code field, the HTTP status is used. For example, HTTP 200 with
            // {"code":500,"msg":"x"} throws code 500 with message x.
            int code = json.has("code") ? json.get("code").getAsInt() : httpCode;
            JsonElement data = json.get("data");
            // A missing or JSON-null data field is a failure even with code 200.
            if (code != 200 || data == null || data.isJsonNull()) {
                throw new UploadException(code, json.has("msg") ? json.get("msg").getAsString() : "上传失败");
            }
            // data must be a primitive; getAsString on an object or array throws, which is
            // reported as -1.
            return data.getAsString();
        } finally {
            // Runs both on success and on every throw.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static class UploadException extends IOException {
        final int code;

        UploadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
