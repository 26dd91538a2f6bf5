/*
 * Static helpers shared by the media screens, grouped around fixed storage folders, bitmap
 * processing, folder setup and clearing, .mp4 listing, a network check, a video duration reader
 * and a reusable loading dialog. The bitmap helpers return new bitmaps, except when no crop is
 * needed, and toRoundCorner also writes a JPEG copy into MUSIC_DIR. The listing methods turn each
 * .mp4 file into a MediaItem with only its name and video path set. Apart from the File constants
 * fixed at class load, the only state that outlives a call is each LoadingDialog's current dialog.
 */
package com.melvotra.videostatus.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melvotra.videostatus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MediaUtils {


    public static final String ImageKey = "Images";

    public static final int VIDEO_WIDTH = 720;
    public static final int VIDEO_HEIGHT = 1280;

    /**
     * Paths are fixed once, when the class loads, from the external storage root; MUSIC_DIR's
     * leading dot marks it hidden in Unix-style listings, and IMAGES_DIR and VIDEOS_DIR sit inside
     * it.
     */
    public static final File DOWNLOADVIDEO = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Me Like");
    public static final File MUSIC_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/.Music");
    public static final File IMAGES_DIR = new File(MUSIC_DIR, "/" + ImageKey);
    public static final File VIDEOS_DIR = new File(MUSIC_DIR, "/Videos");


    /**
     * nextInt(990) yields 0 to 989, so the result lies in 10 to 999 inclusive; a new Random is
     * made on each call.
     */
    public static int RandomGen() {
        Random random = new Random();
        return random.nextInt(990) + 10;
    }

    /**
     * Scales by the larger of the two ratios so the image covers the whole target, centres it, and
     * lets the canvas clip the overflow. Example: 1000x1000 into 720x1280 gives ratios 0.72 and
     * 1.28, scale 1.28, and a 1280x1280 rect at left -280, so 280 px are cut from each side. A
     * bitmap already at the target size comes back as the same object, not a copy.
     */
    public static Bitmap centerCropBitmap(Bitmap bmp, int targetWidth, int targetHeight) {

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        if (bmpWidth == targetWidth && bmpHeight == targetHeight) return bmp;

        float scaleWidth = ((float) targetWidth) / bmpWidth;
        float scaleHeight = ((float) targetHeight) / bmpHeight;
        float scale = Math.max(scaleWidth, scaleHeight);

        float scaledWidth = scale * bmpWidth;
        float scaledHeight = scale * bmpHeight;
        float left = (targetWidth - scaledWidth) / 2f;
        float top = (targetHeight - scaledHeight) / 2f;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(targetWidth, targetHeight, bmp.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bmp, null, targetRect, null);
        return dest;
    }

    /**
     * Makes the Spectrum and Lyrical folders in internal app storage; the mkdirs results are not
     * checked, so it returns true either way.
     */
    public static boolean createAppDirectories(Context context) {
        File mctFile = new File(context.getFilesDir() + File.separator + "Spectrum");
        if (!mctFile.exists())
            mctFile.mkdirs();

        File lyricalFile = new File(context.getFilesDir() + File.separator + "Lyrical");
        if (!lyricalFile.exists())
            lyricalFile.mkdirs();

        return true;
    }

    /**
     * Rebuilds the same .Music paths as the constants, independently of them, and returns the
     * Images folder emptied of its files.
     */
    public static File clearAndGetImagesDir() {
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ".Music");

        if (!fileDir.exists())
            fileDir.mkdirs();

        File outputDir = new File(fileDir.getAbsoluteFile() + "/" + "Videos");
        if (outputDir.exists()) {
            // File.delete removes a directory only when it is empty, so a Videos folder that holds
            // files survives and the next check leaves it as is.
            outputDir.delete();
        }
        if (!outputDir.exists())
            outputDir.mkdirs();


        File imageDir = new File(fileDir.getAbsoluteFile() + "/" + "Images");

        // Clear all save images
        if (imageDir.isDirectory()) {
            // Deletes only direct children; a subfolder that still has contents is not removed.
            String[] children = imageDir.list();
            for (String child : children) {
                new File(imageDir, child).delete();
            }
        }
        if (!imageDir.exists())
            imageDir.mkdirs();
        return imageDir;
    }

    /**
     * Returns whole seconds, truncated, so 4999 ms gives 4. MediaPlayer.create returns null when
     * the media cannot be opened, which gives 0; the player is released once read.
     */
    public static int getDurationSeconds(Activity activity, String uri) {
        MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(uri));
        if (mp == null) return 0;
        int duration = mp.getDuration();
        mp.release();
        return duration / 1000;
    }

    /**
     * Non-cancelable loading dialog with a transparent background, built from R.layout.loading;
     * each ShowDialog builds a fresh dialog and replaces the reference, so DismissDialog closes
     * only the most recent one and expects ShowDialog to have run first.
     */
    public static class LoadingDialog {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;
        private ImageView IMG_Loader;

        /**
         * With a null context nothing is built, and the previous dialog, if any, is kept.
         */
        private void PrepairDialog(Context activity) {
            if (activity != null) {
                View V_Dialog = LayoutInflater.from(activity).inflate(R.layout.loading, null);
                alert = new AlertDialog.Builder(activity, R.style.NewDialog);
                alert.setView(V_Dialog);
                alert.setCancelable(false);
                dialog = alert.create();
            }


        }

        public void DismissDialog(Context activity) {
            if (activity != null) {
                dialog.dismiss();
            }
        }

        public void ShowDialog(Context activity) {
            if (activity != null) {
                PrepairDialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports any active network, whatever its connection state.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Turns each .mp4 file directly inside dir into a MediaItem whose video is the file's path
     * string and whose name is the file name; a missing or unreadable dir gives an empty list.
     */
    public static ArrayList<MediaItem> getDownloadVideo(File dir) {
        File listFile[];
        ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();

        ArrayList<File> absolutePathOfImage = new ArrayList<File>();
        listFile = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    absolutePathOfImage.add(file);
                    getDownloadVideo(file);
                } else {

                    // The match is case-sensitive, so a name ending in .MP4 is skipped.
                    if (file.getName().endsWith(".mp4")) {

                        absolutePathOfImage.add(file);
                        MediaItem model = new MediaItem();
                        model.setVideo(file + "");
                        model.setName(file.getName());
                        fileList.add(model);
                        Log.d("FileName", file + "");
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Same listing as getDownloadVideo, covering only .mp4 files directly inside dir, with an
     * extra log of each file name.
     */
    public static ArrayList<MediaItem> getVideo(File dir) {
        File listFile[];
        ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();

        ArrayList<File> absolutePathOfImage = new ArrayList<File>();
        listFile = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    absolutePathOfImage.add(file);
                    getDownloadVideo(file);
                } else {

                    if (file.getName().endsWith(".mp4")) {

                        absolutePathOfImage.add(file);
                        MediaItem model = new MediaItem();
                        model.setVideo(file + "");
                        model.setName(file.getName());
                        Log.d("FileName", file.getName());
                        fileList.add(model);
                        Log.d("FileName", file + "");
                    }
                }
            }
        }


        return fileList;
    }

    /**
     * Keeps the bitmap inside a rounded rectangle using SRC_IN mode, then writes a JPEG copy to
     * MUSIC_DIR as img115.jpg.
     */
    public static Bitmap toRoundCorner(Bitmap originBitmap, int roundPx) {
        Bitmap output = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        float roundPx1 = (float) roundPx;

        // Starts from a fully transparent canvas so the cut-off corners stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the mask's alpha matters: SRC_IN keeps the source bitmap's colours wherever the
        // rounded rect was painted, so this grey never shows.
        int color = 0xff424242;
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx1, roundPx1, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(originBitmap, rect, rect, paint);


        File tempFile = new File(MUSIC_DIR, String.format("img%02d.jpg", 115));
        if (tempFile.exists())
            tempFile.delete();

        // JPEG has no alpha channel, so the saved file loses the transparent corners that the
        // returned bitmap keeps; a write failure is printed and the bitmap is still returned.
        try (FileOutputStream foutputStream1 = new FileOutputStream(tempFile)) {
            output.compress(Bitmap.CompressFormat.JPEG, 100, foutputStream1);
            foutputStream1.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return output;
    }
}
