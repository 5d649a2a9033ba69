/*
 * Lets the user pick a gallery picture and returns it as a JPEG of exactly the requested size. The
 * system picker opens on first creation, and its result flows through onActivityResult into crop.
 * crop reads the picture twice: once for its size alone, then decoded at a reduced sample size. It
 * then cuts the largest centred part with the target aspect ratio, scales that part to the target
 * and writes it to the cache directory. A null path from crop means failure, which becomes a toast
 * and RESULT_CANCELED; otherwise the caller gets the file path.
 */
package com.talririo.smartcall.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick a picture from the gallery, cuts its centre to the aspect of
 * CROP_WIDTH x CROP_HEIGHT (extras, pixels; default 340 x 340), scales it to that size and returns
 * the saved JPEG's path under SetCoverActivity.PIC_POSITION.
 */
public class SelectPicCropActivity extends BaseActivity {

    /**
     * Request code of the picker launch; onActivityResult ignores results under any other code.
     */
    private static final int REQUEST_PICK = 1;

    /**
     * Target width in pixels, at least 1, read once in onCreate and used by crop for both the
     * aspect ratio and the final size.
     */
    private int mCropWidth;
    private int mCropHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_pick_picture);
        // Clamping to at least 1 keeps a zero or negative extra from causing a division by zero in
        // the aspect computation in crop.
        mCropWidth = Math.max(1, getIntent().getIntExtra("CROP_WIDTH", 340));
        mCropHeight = Math.max(1, getIntent().getIntExtra("CROP_HEIGHT", 340));
        // Only on first creation: after recreation the earlier picker request is still pending, so
        // launching again would stack a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // A cancelled picker or an empty result ends the screen as cancelled, without a toast.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String path = crop(data.getData());
        if (path == null) {
            ToastUtil.showFailToast(this, getString(R.string.main_pick_picture_failed));
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(SetCoverActivity.PIC_POSITION, path));
        }
        finish();
    }

    /** Returns the path of the cropped picture, or null when the picture cannot be read. */
    private String crop(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // With inJustDecodeBounds the first decode fills only the size fields; a stream that
            // is not a decodable image leaves them at or below zero.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            // Decode no larger than needed, keeping at least twice the target size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved image still keeps twice the target on both
            // sides. Example: a 4000 x 3000 picture with a 340 x 340 target gives 2000 x 1500,
            // then 1000 x 750 (both at least 680), then 500 fails, so inSampleSize is 4.
            while (bounds.outWidth / (options.inSampleSize * 2) >= mCropWidth * 2
                    && bounds.outHeight / (options.inSampleSize * 2) >= mCropHeight * 2) {
                options.inSampleSize *= 2;
            }
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in, null, options);
            }
            if (source == null) {
                return null;
            }
            // Largest centred part with the target's aspect ratio.
            int w = source.getWidth();
            int h = source.getHeight();
            int cutW = w;
            // Starts from the full width and derives the height from the target ratio, switching
            // to full height when that is too tall. Example: 1000 x 750 at 340 x 340 gives cutH
            // 1000 > 750, so the cut is 750 x 750. The long arithmetic avoids int overflow in the
            // product.
            int cutH = (int) ((long) w * mCropHeight / mCropWidth);
            if (cutH > h) {
                cutH = h;
                cutW = (int) ((long) h * mCropWidth / mCropHeight);
            }
            // The cut is centred; for the 1000 x 750 example it starts at x 125, y 0.
            Bitmap cut = Bitmap.createBitmap(source, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH);
            Bitmap scaled = Bitmap.createScaledBitmap(cut, mCropWidth, mCropHeight, true);
            // Naming the file after the current milliseconds gives each crop its own file in the
            // cache directory.
            File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any exception while opening, decoding or writing ends as null, which
            // onActivityResult reports as a failed pick.
            return null;
        }
    }
}
