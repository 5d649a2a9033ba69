/*
 * Works from the cid and views given at construction, with the context taken from the preview. The
 * preview path comes from the cover path's folder. savePreviewPicture shows the bitmap at once and
 * writes it on a pool thread. saveSnapPicture writes on the calling thread before it touches the
 * gallery and the UI.
 */
package com.talririo.smartcall.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.talririo.smartcall.widget.ScaleLayout;
import com.lordario.SLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pictures of one camera's live view: the preview kept per tag (the last frame, shown before
 * playing) and snapshots saved to the gallery.
 */
public class SnapHelper {
    private final String cid;
    private final ImageView preview;
    private final ScaleLayout container;
    private final Context context;

    public SnapHelper(String cid, ImageView preview, ScaleLayout container) {
        this.cid = cid;
        this.preview = preview;
        this.container = container;
        this.context = preview.getContext();
    }

    /**
     * The preview file of this camera for tag, next to its cover: cover/<cid>_<tag>.png.
     */
    public String getSnapPicturePath(String tag) {
        // Only the cover's folder is used; e.g. cid 200 and tag live give that folder's
        // 200_live.png.
        File coverDir = new File(PathGetter.getCoverPath(context, cid)).getParentFile();
        return new File(coverDir, cid + "_" + tag + ".png").getAbsolutePath();
    }

    /**
     * Shows bitmap as the preview and writes it to the tag's file in the background.
     */
    public void savePreviewPicture(Bitmap bitmap, String tag) {
        // A null bitmap leaves both the view and the file unchanged.
        if (bitmap == null) return;
        preview.setImageBitmap(bitmap);
        String path = getSnapPicturePath(tag);
        // The same bitmap is written after this method returns, so it must stay usable until the
        // write finishes.
        ThreadPoolUtils.execute(() -> {
            try {
                FileUtils.saveBitmap(bitmap, path);
            } catch (IOException e) {
                // A failed write is only logged; the view already shows the new picture.
                SLog.e("save preview failed: " + e.getMessage());
            }
        });
    }

    /**
     * Saves bitmap as a photo (photos/yyyyMMddHHmmss.png), tells the gallery, flashes the video
     * and shows the result.
     */
    public void saveSnapPicture(Bitmap bitmap) {
        if (bitmap == null) return;
        // The file name is the local time to the second.
        String path = PathGetter.getJiaFeiGouPhotos()
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".png";
        boolean saved;
        try {
            // Written on the calling thread, so the toast reports the actual outcome.
            saved = FileUtils.saveBitmap(bitmap, path);
        } catch (IOException e) {
            // An exception and a false return both count as failure.
            saved = false;
        }
        if (saved) {
            // The gallery is told of the new file before the flash and the toast.
            Utils.sendBroad2System(context, path);
            new ShotPhotoAnimation(context, container);
            ToastUtil.showSuccessToast(context, context.getString(R.string.SAVED_PHOTOS));
        } else {
            ToastUtil.showFailToast(context, context.getString(R.string.SETTINGS_FAILED));
        }
    }
}
