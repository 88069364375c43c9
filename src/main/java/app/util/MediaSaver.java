/*
 * Saves a Bitmap to the shared DCIM or Pictures folder and returns a Uri for the new image, or
 * null on failure. saveImage checks that external storage is mounted and resolves the folder with
 * getDirectory. On Android 10 (Q) and later it writes through a MediaStore record using a relative
 * path. On older versions it writes a file under the absolute public directory and asks the media
 * scanner to index it. The integer format code, 0 for PNG and 1 for JPEG, selects both the
 * compression format and the MIME type.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 画像を外部ストレージに保存する。
 */
public class MediaSaver
{
    /**
     * 保存先のディレクトリを取得する
     * @param type 0: DCIM、それ以外: Pictures
     * @return Android 10 以降は相対パス、それより前は絶対パス
     */
    @SuppressLint("NewApi")
    public static String getDirectory(int type) {
        String directory = type == 0 ?
                Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES;
        // On Q and later, MediaStore takes a relative path such as the bare DCIM name, while older
        // versions need the full public directory path for java.io.File.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                directory : Environment.getExternalStoragePublicDirectory(directory).toString();
    }

    /**
     * 指定された画像圧縮形式を返す。
     * @param type 圧縮形式（0: PNG、1: JPEG）
     * @return 画像の圧縮形式
     */
    public static Bitmap.CompressFormat getCompressFormat(int type) {
        // Any code other than 0 or 1 leaves format null, and the save methods pass that value on
        // to Bitmap.compress.
        Bitmap.CompressFormat format = null;
        switch (type) {
            case 0:
                format = Bitmap.CompressFormat.PNG;
                break;
            case 1:
                format = Bitmap.CompressFormat.JPEG;
                break;
        }
        return format;
    }

    /**
     * Mirrors getCompressFormat, so the same code must be passed to both for the MIME type to
     * match the encoded bytes.
     */
    public static String getMimeType(int type)
    {
        switch (type) {
            case 0:
                return "image/png";
            case 1:
                return "image/jpeg";
            default:
                return "";
        }
    }

    /**
     * メディアがマウントされているか確認する。
     * @return 確認結果
     */
    public static boolean isMediaMounted() {
        // SDカードを含む外部メモリーの状態を確認する
        final String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes, so a read-only mount also fails this check.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // 外部メモリーが読み込み可能でない場合は処理を終了する
            Logger.error("Media is not mounted.");
            return false;
        }
        return true;
    }

    /**
     * 画像をDCIMまたはPicturesに保存する。
     *
     * @param context 実行場所のコンテキスト
     * @param subFolder 相対パスのフォルフ名
     * @param directoryType DCIM（0）またはPictures（それ以外）
     * @param bitmap 画像データ
     * @param format 圧縮形式
     * @param fileName ファイル名
     * @return 保存したファイルのURI
     */
    public static Uri saveImage(Context context, String subFolder, int directoryType, Bitmap bitmap, int format, String fileName) {
        if (!isMediaMounted())
            return null;

        final String directory = getDirectory(directoryType);
        // An empty directory string stops the save before any file or record is created.
        if (directory.equals("")) {
            // 外部メモリ上の保存先フォルダへのパスが取得できなかったので処理を終了する
            Logger.error("Failed to get directory path.");
            return null;
        }

        // For example, subFolder "App" with type 0 gives "DCIM/App" on Q and later, and the
        // external storage DCIM path plus "/App" before that.
        final String path = directory + File.separator + subFolder;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                saveToMediaStore(context, path, format, fileName, bitmap) :
                saveToFile(context, path, format, fileName, bitmap);
    }

    @SuppressLint("NewApi")
    public static Uri saveToFile(Context context, String directory, int format, String fileName, Bitmap bitmap) {
        final File saveDir = new File(directory);
        if (!saveDir.exists()) {
            // フォルダが存在しない場合、フォルダを作成する
            if (!saveDir.mkdirs()) {
                // フォルダ作成失敗
                Logger.error("Failed to get directory creation.");
                return null;
            }
        }

        File destFile = new File(saveDir, fileName);
        // An existing file with the same name is deleted first, so the new image replaces it.
        if (destFile.exists()) {
            // すでにファイルが存在する場合は削除する
            destFile.delete();
        }

        try (FileOutputStream out = new FileOutputStream(destFile)) {
            // Quality is 99 here and 90 in saveToMediaStore; PNG ignores the quality value.
            bitmap.compress(getCompressFormat(format), 99, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            Logger.error("EXCEPTION : " + e);
            return null;
        }

        // メディアをスキャンしてギャラリーに反映する
        final String mimeType = getMimeType(format);
        // The scan runs asynchronously with no completion callback, so the returned file Uri can
        // be used before the gallery lists the image.
        MediaScannerConnection.scanFile(context, new String[]{destFile.getPath()}, new String[]{mimeType}, null);
        return Uri.fromFile(destFile);
    }

    @SuppressLint("InlinedApi")
    public static Uri saveToMediaStore(Context context, String path, int format, String fileName, Bitmap bitmap) {
        final ContentResolver resolver = context.getContentResolver();
        Uri imageUri = null;
        // Declared outside the try so the finally block can close the stream on every path.
        OutputStream fos = null;

        try {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(format));
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, path);

            // Inserting creates the media record before any bytes are written, so later failures
            // delete it.
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri == null) {
                // Couldn't create a new MediaStore record.
                Logger.error("Failed to create new  MediaStore record.");
                return null;
            }

            fos = resolver.openOutputStream(imageUri);

            if (fos == null) {
                // Couldn't open a file output stream.
                Logger.error("Failed to get output stream.");
                resolver.delete(imageUri, null, null);
                return null;
            }

            if (!bitmap.compress(getCompressFormat(format), 90, fos)) {
                // Couldn't save the bitmap.
                Logger.error("Failed to save bitmap.");
                resolver.delete(imageUri, null, null);
                return null;
            }

        } catch (IOException e) {
            // An IOException raised before a record exists falls through and returns the
            // still-null imageUri.
            Logger.error(e.toString());
            // The record is removed on an IOException, as it is when compress returns false.
            if (imageUri != null) {
                resolver.delete(imageUri, null, null);
                return null;
            }
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                Logger.error(e.toString());
                // Returning from finally replaces the result, so a failed close yields null even
                // after a successful write, and the record is left in place.
                return null;
            }
        }

        return imageUri;
    }
}
