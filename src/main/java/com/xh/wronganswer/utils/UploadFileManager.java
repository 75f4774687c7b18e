package com.xh.wronganswer.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.xh.common.http.BaseRequestCallBack;
import com.xh.common.http.HttpBusinessBaseReq;
import com.xh.wronganswer.base.BaseResultBean;
import com.xh.xhcore.common.http.XHMicroServer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.io.FilesKt;

/**
 * Uploads local files to the backend (POST /api/v1/files with the file name and its bytes in
 * Base64), which answers the path it keeps them under; observers get the full URLs on the main
 * thread.
 */
public class UploadFileManager {

    public interface UploadFileResultObserver {
        void onBatchSuccessCallBack(List<String> onlineFilePathList);

        void onFailedCallBack(String reqFlag, int errorCode, String errorStr);
    }

    private static final UploadFileManager INSTANCE = new UploadFileManager();

    public static UploadFileManager getInstance() {
        return INSTANCE;
    }

    /** reqFlag of the failures is the local path. */
    public void singleUpload(String localPath, UploadFileResultObserver observer, boolean flag) {
        new Thread(() -> {
            Map<String, Object> params = new HashMap<>();
            try {
                File file = new File(localPath);
                params.put("fileName", file.getName());
                params.put("content", Base64.encodeToString(FilesKt.readBytes(file), Base64.NO_WRAP));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> observer.onFailedCallBack(localPath, -1, e.toString()));
                return;
            }
            HttpBusinessBaseReq.request("post", "/api/v1/files", params, new BaseRequestCallBack<BaseResultBean<String>>() {
                @Override
                public void successCallBack(BaseResultBean<String> res) {
                    Integer code = res.getCode();
                    if (code != null && code == 200 && res.getData() != null) {
                        String url = XHMicroServer.getInstance().getBaseUrl() + res.getData();
                        observer.onBatchSuccessCallBack(Collections.singletonList(url));
                    } else {
                        failedCallBack(code == null ? -1 : code, res.getMsg());
                    }
                }

                @Override
                public void failedCallBack(int code, String msg) {
                    observer.onFailedCallBack(localPath, code, msg);
                }
            });
        }).start();
    }
}
