/*
 * Static file helpers over java.io: checks for existence, deletion and folders, whole-stream reads
 * into strings, and writes from strings, streams, assets and bitmaps. Every read and write goes
 * through copy with an 8 KB buffer. The callers of copy close the streams with try-with-resources;
 * copy itself does not. Most methods print an IOException and return false or null, while
 * copyAssetsFile and saveBitmap pass it on.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public class FileUtils {

    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        // A directory at the path counts as missing.
        return file.exists() && file.isFile();
    }

    /**
     * Deletes the file; true when nothing is left at the path.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return true;
        File file = new File(filePath);
        // A non-empty directory cannot be deleted, so it gives false.
        return !file.exists() || file.delete();
    }

    /**
     * Creates the folders above the file path (the file itself is not created).
     */
    public static boolean makeDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File parent = new File(filePath).getParentFile();
        // Example: "/a/b/c.txt" creates /a/b. A bare name has no parent and gives true. A file
        // that already uses the parent's name makes mkdirs fail and gives false.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /**
     * Whole asset as UTF-8 text; null when the asset can't be read.
     */
    public static String readAsset(AssetManager assets, String fileName) {
        try (InputStream in = assets.open(fileName)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whole file as text in the charset; null when it can't be read.
     */
    public static String readFile(String filePath, String charsetName) {
        try (InputStream in = new FileInputStream(filePath)) {
            // Only IOException is caught; an unknown charset name throws an unchecked exception
            // from Charset.forName.
            return new String(readAll(in), Charset.forName(charsetName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file's content with the UTF-8 text.
     */
    public static boolean writeFile(String filePath, String content) {
        if (content == null) return false;
        // The result is ignored; a missing folder shows up as an IOException from the stream
        // below.
        makeDirs(filePath);
        // FileOutputStream truncates an existing file, so no old content remains past the new
        // text.
        try (OutputStream out = new FileOutputStream(filePath)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the stream into the file and closes the stream; false when reading or writing fails.
     */
    public static boolean writeFile(String filePath, InputStream stream) {
        makeDirs(filePath);
        // Listing the caller's stream as a resource closes it even when copying fails.
        try (InputStream in = stream; OutputStream out = new FileOutputStream(filePath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the asset at assetPath into the target file.
     */
    public static void copyAssetsFile(Context context, File target, String assetPath) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /**
     * Writes the bitmap to the file: PNG for a ".png" path, JPEG otherwise.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) throws IOException {
        if (bitmap == null) return false;
        makeDirs(filePath);
        // Lower-casing with a fixed locale makes ".PNG" match too, whatever the device language.
        boolean png = filePath.toLowerCase(Locale.US).endsWith(".png");
        try (OutputStream out = new FileOutputStream(filePath)) {
            // Quality matters only for JPEG, since PNG is lossless and ignores it. The result is
            // false when compress fails.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
