/*
 * Turns an image given by file path or Base64 text into JPEG bytes that fit an optional centre
 * crop and size limit, and can write the result to a new temporary picture file. compressImage is
 * the core: loadBitmap decodes the image, clipBitmapCenter crops it, and a loop lowers JPEG
 * quality until the bytes fit. When memory runs out, loadBitmap falls back to a sampled decode
 * through decodeWithSampling. On Android Q and later without legacy external storage, images are
 * read through the media store or found in the app's own Pictures directory instead of being
 * decoded directly from the path. Decoding and file-writing failures are logged and reported as
 * null.
 */
package com.tortatix.activity.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    //根据指定图片大小进行采样
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // A factor is computed only when either side exceeds the request, and the smaller of the
        // two rounded ratios is taken. Example: a 4000x3000 image with a 1000x1000 request gives a
        // width ratio of 4 and a height ratio of 3, so the sample size is 3.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 根据 uri 获取 bitmap
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            //ParcelFileDescriptor:跨进程以文件句柄的形式操作内容;
            LogUtils.logDebugTagged("activitysdk_log", "getBitmapFromUri uri=" + uri);
            // The path lookup here only feeds the log.
            LogUtils.logDebugTagged("activitysdk_log", "getBitmapFromUri path=" + UriUtils.getPath(context, uri));
            // Opening the content read-only through the content resolver lets this work for
            // content URIs the app cannot reach by path. The descriptor is closed in finally
            // whether or not decoding succeeds, and any exception leaves the result null.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            //从 FileDescriptor 中得到 bitmap
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            } finally {
                parcelFileDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the full image at its original size; only an OutOfMemoryError triggers a second,
     * sampled decode sized to reqWidth x reqHeight. Under scoped storage, isNewVersionStorage
     * chooses between two sources. When true, the image is looked up in the app's own Pictures
     * directory; rewriteImage passes true for files made by createImageFile. When false, the image
     * is read through a media-store URI for the path.
     */
    private static Bitmap loadBitmap(Context context, String imageFilePath, int reqWidth, int reqHeight, boolean isNewVersionStorage) {
        Bitmap bitmap;
        try {
            if (requiresScopedStorage()) {
                bitmap = (isNewVersionStorage
                        ? findImageInDir(context, Environment.DIRECTORY_PICTURES, imageFilePath, null)
                        : getBitmapFromUri(context, getImageContentUri(context, imageFilePath), null));
            } else {
                bitmap = BitmapFactory.decodeFile(imageFilePath);
            }
        } catch (OutOfMemoryError e) { //内存占用过多，就就进行采样操作
            LogUtils.logErrorTagged("ActivitySDK", "OutOfMemoryError=" + e.getMessage());
            // The sampled decode may itself return null, which compressImage treats as failure.
            bitmap = decodeWithSampling(context, imageFilePath, reqWidth, reqHeight, isNewVersionStorage);
            if (bitmap != null) {
                LogUtils.logErrorTagged("Activity", "After sample clip: "
                        + " width=" + bitmap.getWidth()
                        + " Height=" + bitmap.getHeight()
                        + " Size=" + bitmap.getByteCount()
                        + " path=" + imageFilePath);
            }
        }
        return bitmap;
    }

    /**
     * Scans only the top level of the app-specific external directory for a regular file whose
     * absolute path equals name exactly, so name must be a full path, not a bare file name. It
     * returns null for an empty name, a missing directory, no match or any exception. options may
     * be null for a full decode.
     */
    public static Bitmap findImageInDir(Context context, String directoryType, String name, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            File dir = context.getExternalFilesDir(directoryType);
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        if (file.isFile()) {
                            if (name.equals(path)) {
                                LogUtils.logDebugTagged("activitysdk_log", "querySignImageBox path=" + path);
                                return BitmapFactory.decodeFile(file.getPath(), options);
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cuts a newWidth x newHeight region from the middle. If either original side is not larger
     * than the target, the bitmap is returned uncropped rather than partly cropped. Example:
     * 1200x900 cut to 800x600 starts at x=200, y=150.
     */
    private static Bitmap clipBitmapCenter(Bitmap bitmap, int newWidth, int newHeight) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        LogUtils.logDebugFormat("original scale is %dx%d, bitmap scale is %dx%d.", originalWidth, originalHeight, newWidth, newHeight);
        if (originalWidth <= newWidth || originalHeight <= newHeight) {
            LogUtils.logWarnFormat("don't need clip, original scale is %dx%d, bitmap scale is %dx%d.", originalWidth, originalHeight, newWidth, newHeight);
            return bitmap;
        }
        int x = (originalWidth - newWidth) / 2;
        int y = (originalHeight - newHeight) / 2;
        return Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight);
    }

    /**
     * Resolves a filesystem path to a media-store content URI by matching the DATA column. When no
     * row matches but the file exists, it inserts a new image row for that path and returns the
     * inserted URI, so calling it can add the file to the media store. It returns null when
     * neither works.
     */
    public static Uri getImageContentUri(Context context, String imagePath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath}, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            LogUtils.logDebugTagged("activitysdk_log", "getImageContentUri id=" + id);
            // The row id is appended as the last path segment of the fixed images base URI.
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches before returning.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * 创建用于保存图片的临时文件
     */
    public static File createImageFile(Context context) {
        // 创建临时图片名称
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String name = sdf.format(date);
        // The name prefix carries the current time to the second. createTempFile adds a unique
        // random part and the .jpg suffix, so two calls in the same second still get distinct
        // files.
        String imgName = "JPEG_" + name + "_";
        File storageDir;
        // Prefers the app's external Pictures directory when external storage is mounted,
        // otherwise internal app storage. If the chosen directory is still null, the public
        // Pictures directory is used instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else { // sdcard不可用
            storageDir = context.getFilesDir();
        }
        LogUtils.logDebug("storageDir = " + (storageDir != null ? storageDir.getAbsolutePath() : "null"));
        File tempFile = null;
        try {
            if (storageDir == null) {
                storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // Returns null if the file cannot be created in the chosen directory.
            tempFile = File.createTempFile(imgName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    /**
     * True on Android Q or later unless the app still runs with legacy external storage. This
     * decides whether images are decoded by path or read through the media store and the app
     * directory.
     */
    public static boolean requiresScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /**
     * 将图片字节写入新建的临时图片文件
     */
    private static File saveBytesToFile(Context context, byte[] bitmapBytes) {
        if (context == null) {
            LogUtils.logError("context is null, can't create temp picture");
            return null;
        }
        // The application context is used to create the file. If writing fails, the partial file
        // is deleted and null returned; the stream is closed in every case.
        File file = createImageFile(context.getApplicationContext());
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bitmapBytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static String imageToBase64(Context context, String imagePath, int clipWidth, int clipHeight, int maxSize) {
        // Encodes the compressed JPEG as single-line Base64 with no line breaks. Any failure to
        // load or compress yields an empty string instead of null.
        byte[] bytes = compressImage(context, imagePath, clipWidth, clipHeight, maxSize, false);
        String base64 = "";
        if (bytes != null) {
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return base64;
    }

    /**
     * Decodes the Base64 text and writes the raw bytes to a new temporary file, deleting it and
     * returning null if writing fails.
     */
    private static File saveBase64ToFile(Context context, String imageDataBase64) {
        File file = createImageFile(context);
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            //imageDataBase64字符串转字节数组
            byte[] bytes = Base64.decode(imageDataBase64, Base64.NO_WRAP);
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static File rewriteBase64Image(Context context, String imageDataBase64, int clipWidth, int clipHeight, int maxSize) {
        // Round-trips the Base64 data through a temporary file so it can be loaded like any stored
        // image, then compresses it into a second new file; rewriteImage deletes the first one.
        File file = saveBase64ToFile(context, imageDataBase64);
        if (file == null) {
            return null;
        }
        LogUtils.logDebug("base64ToImg: " + file.getAbsolutePath());
        return rewriteImage(context, file.getAbsolutePath(), clipWidth, clipHeight, maxSize, file);
    }

    /**
     * Compresses with isNewVersionStorage true, which under scoped storage finds the file in the
     * app's Pictures directory by its full path. fileToDelete is removed whether compression
     * succeeds or fails, so callers must not use it afterwards. The returned file is a different,
     * newly created one.
     */
    private static File rewriteImage(Context context, String imagePath, int clipWidth, int clipHeight, int maxSize, File fileToDelete) {
        if (TextUtils.isEmpty(imagePath)) {
            LogUtils.logError("imgPath is null!!!");
            return null;
        }
        File targetFile;
        byte[] imageBytes = compressImage(context, imagePath, clipWidth, clipHeight, maxSize, true);
        if (imageBytes == null) {
            fileToDelete.delete();
            return null;
        }
        targetFile = saveBytesToFile(context, imageBytes);
        boolean delete = fileToDelete.delete();
        LogUtils.logDebug("delete = " + delete);

        return targetFile;
    }

    /**
     * 加载图片, 按需居中裁剪, 再不断降低 JPEG 质量, 直到字节数不超过 maxSize (KB)
     */
    private static byte[] compressImage(Context context, String imagePath, int clipWidth, int clipHeight, int maxSize, boolean isNewVersionStorage) {
        LogUtils.logDebugFormat("clip: %dx%d, size: %d, path: %s", clipWidth, clipHeight, maxSize, imagePath);
        Bitmap bitmap = loadBitmap(context, imagePath, clipWidth, clipHeight, isNewVersionStorage);
        if (bitmap == null) {
            return null;
        }
        // Cropping happens only when both clip dimensions are positive; otherwise the image keeps
        // its decoded size.
        if (clipWidth > 0 && clipHeight > 0) {
            bitmap = clipBitmapCenter(bitmap, clipWidth, clipHeight);
        }
        byte[] byteArray = null;
        // 将Bitmap压缩后的数据写入ByteArrayOutputStream
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (bitmap != null) {
            // The first encode is at full quality; if it already fits, or no limit is set, these
            // bytes are returned as they are.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byteArray = outputStream.toByteArray();
        }
        LogUtils.logVerbose("length = " + (byteArray != null ? byteArray.length : "null"));
        // 如果未能压缩到规定大小,则不断降低压缩质量
        if (byteArray == null) {
            return null;
        }
        int quality = 100;
        int step = 1;
        int ratio = 1;
        int maxBytes;
        if (maxSize > 0) {
            // maxSize is in kilobytes and shifting left by 10 converts it to bytes, e.g. 200
            // becomes 204800. Zero or a negative value disables the limit.
            maxBytes = maxSize << 10;
        } else {
            maxBytes = -1;
        }
        // Each pass re-encodes the same bitmap at a lower quality. While the output is at least
        // three times the limit, the step becomes that integer ratio; once it is below, a step
        // above 2 shrinks by one per pass. Example: 700000 bytes against 204800 gives ratio 3, so
        // the next pass lowers quality by 3. The loop also ends once quality reaches 0 or below,
        // returning the last result even if it is still over the limit.
        while (maxBytes > 0 && byteArray.length > maxBytes && quality > 0) {
            quality -= step;// 每次减少 step
            // ByteArrayOutputStream 是类似StringBuffer的字节数组
            outputStream = new ByteArrayOutputStream();
            // 按 quality 压缩, 把压缩后的数据存放到 outputStream 中
            // quality: 0-100。
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 ? quality : 0, outputStream);
            byteArray = outputStream.toByteArray();
            LogUtils.logVerboseFormat("maxSize is %d, quality is %d, step is %d, bytes.length is %d", maxBytes, quality, step, byteArray.length);
            ratio = byteArray.length / maxBytes;
            if (ratio > 2) { // 仍超出 2 倍以上, 则按超出倍数加大步长
                step = ratio;
            } else {
                if (step > 2) {
                    step--;
                }
            }
        }
        // 回收bitmap
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * 先将 inJustDecodeBounds 设为 true 获取图片尺寸, 再与所需尺寸比较求出 inSampleSize。
     */
    private static Bitmap decodeWithSampling(Context context, String path, int reqWidth, int reqHeight, boolean isNewVersionStorage) {
        // The bounds-only pass returns no bitmap and only fills outWidth and outHeight, always
        // reading from the path with decodeFile. The second decode reuses the same options so that
        // inSampleSize applies, and it makes the same storage choice as loadBitmap.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //该属性设置为 true 只会 decode 图片的尺寸而不是将其加载到内存中
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        //根据 options.outWidth 和 options.outHeight 计算 inSampleSize, BitmapFactory 按这个值将 bitmap 按比例缩小
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        //再 decode 一次
        options.inJustDecodeBounds = false;

        if (requiresScopedStorage()) {
            return isNewVersionStorage
                    ? findImageInDir(context, Environment.DIRECTORY_PICTURES, path, options)
                    : getBitmapFromUri(context, getImageContentUri(context, path), options);
        } else {
            return BitmapFactory.decodeFile(path, options);
        }
    }

    /**
     * 根据图片压缩参数, 等比例压缩图片, 并写入文件, 注意参数需要是图片路径, 不能是 uri
     */
    public static File compressToFile(Context context, String imgPath, int clipWidth, int clipHeight, int maxSize) {
        // Reads the image by path or through the media store (isNewVersionStorage false),
        // compresses it and writes a new temporary file; the source file is left in place. It
        // returns null on an empty path or any load or write failure.
        if (TextUtils.isEmpty(imgPath)) {
            LogUtils.logError("imgPath is null!!!");
            return null;
        }
        byte[] bytes = compressImage(context, imgPath, clipWidth, clipHeight, maxSize, false);
        if (bytes == null) {
            return null;
        }
        return saveBytesToFile(context, bytes);
    }
}
