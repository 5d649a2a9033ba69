/*
 * Makes sure every file under the app's models asset folder also exists in the OpenCV model
 * directory and returns that directory's path. The path comes back either directly or through a
 * listener called from a ThreadPoolUtils task.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;

public class OpenCvModelHelper {

    public interface ModelLoadListener {

        void onSuccess(String modelPath);

        void onFailed(String msg);
    }

    public void loadOpenCvModelAsync(ModelLoadListener listener) {
        // The work runs through ThreadPoolUtils, so listener callbacks come from that task rather
        // than the caller. A null listener is allowed and simply receives nothing.
        ThreadPoolUtils.execute(() -> {
            try {
                String modelPath = loadOpenCvModelSync();
                if (listener != null) {
                    listener.onSuccess(modelPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    public String loadOpenCvModelSync() throws Exception {

        Context context = ContextUtils.getContext();

        AssetManager mng = context.getAssets();
        // AssetManager.list returns names relative to models; a null result skips copying, but the
        // directory path is still returned.
        String[] allModelPath = mng.list("models");

        String modelParentPath = PathGetter.getOpenCvModelPath();
        // 复制缺失的模型文件
        if (allModelPath != null) {
            for (String path : allModelPath) {
                // Only files missing at the destination are copied; an existing file of the same
                // name is kept as it is, whatever its contents.
                if (!FileUtils.isFileExist(modelParentPath + File.separator + path)) {
                    FileUtils.copyAssetsFile(context, new File(modelParentPath, path), "models" + File.separator + path);
                }
            }
        }

        return modelParentPath;
    }
}
