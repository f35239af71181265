/*
 * Gives local media files a content URI and opens share choosers for them. getVideoUri,
 * getImageUri and getAudioUri query the matching MediaStore collection. On API 29 and above they
 * match rows by display name and relative path; if no row matches, they insert a new row and copy
 * the file's bytes into it. Below API 29 they match by the DATA path column and, if the file
 * exists, insert a row pointing at that path. shareFiles and shareContent choose among these
 * helpers by a substring of the MIME type, use FileProvider for other types and file URIs on API
 * 25 and below, then start a chooser with ACTION_SEND_MULTIPLE or ACTION_SEND.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.svw.dvr.R;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件分享工具类
 */
public abstract class ShareUtils {

    /**
     * Get File Uri,Android 10 Self shared file
     *
     * @param context
     * @param file
     * @return file is not exists return null
     */
    public static Uri getVideoUri(Context context, File file) {
        // Kept as the source of the byte copy in the API 29+ branch and as the DATA match value
        // below API 29.
        String absolutePath = file.getAbsolutePath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String name;
            if (file.getAbsolutePath().contains("/")) {
                // The display name is the last path segment. For example, "/x/Video/a.mp4" gives
                // "a.mp4".
                name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                name = file.getAbsolutePath();
            }
            Logger2.log("videoFile path : " + file.getAbsolutePath());
            Logger2.log("name : " + name);
            // The target folder is always DCIM/<app_local_dir>, wherever the source file lives.
            String relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
            Logger2.log("relativePath : " + relativePath);
            //先查询media是否存在
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Video.VideoColumns.DISPLAY_NAME + "=? ",
                            new String[]{name},
                            null);
            // The query has a null projection, so all columns, including RELATIVE_PATH, are
            // returned. Rows are matched only by name here, and the loop below keeps only those in
            // relativePath.
            if (cursor != null && cursor.getCount() > 0) {
                if (relativePath == null)
                    relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
                while (cursor.moveToNext()) {
                    int relativePathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
                    if (relativePathColumn != -1) {
                        // MediaStore may report RELATIVE_PATH with a trailing slash, so both
                        // "DCIM/X/" and "DCIM/X" count as a match.
                        if ((relativePath + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || relativePath.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))) {
                            // Reusing the existing row means repeated shares of the same file do
                            // not add entries. The URI built here is the external video collection
                            // URI plus the row id.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                            cursor.close();
                            return Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
                        }
                    }
                }
                // Reached when rows share the name but none sits in relativePath. The method then
                // falls through and inserts another row.
                cursor.close();
            }
            //没查询到,添加保存到media，保存到公有目录，需要File.separator分割，否则报错
            //Android 10 copy private file to DCIM by MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            Uri insert = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            //开启流
            FileInputStream fileInputStream = null;
            OutputStream videoOutputStream = null;
            try {
                videoOutputStream = context.getContentResolver().openOutputStream(insert);
                fileInputStream = new FileInputStream(new File(absolutePath));
                // android.os.FileUtils.copy exists from API 29, which matches this branch. Nothing
                // is copied when no output stream is opened.
                if (videoOutputStream != null)
                    FileUtils.copy(fileInputStream, videoOutputStream);
            } catch (IOException e) {
                // A copy failure is only logged, and the inserted URI is still returned below.
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, so they are released whether the copy
                // succeeded or threw.
                IOUtils.closeQuietly(videoOutputStream);
                IOUtils.closeQuietly(fileInputStream);
            }
            return insert;
        } else {
            ContentResolver cr = context.getContentResolver();
            String[] selection = new String[]{absolutePath};
            // Below API 29 the row is found by its DATA column equal to the absolute path, asking
            // only for _ID.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore
                    .Video.Media.DATA + "=? ", selection, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // Registers the file by its path without copying bytes. null is returned only on
                // this branch, when the file is missing.
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, absolutePath);
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Get File Uri
     *
     * @param context
     * @param file
     * @return file is not exists return null
     */
    public static Uri getImageUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String name;
            if (file.getAbsolutePath().contains("/")) {
                name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                name = file.getAbsolutePath();
            }
            Logger2.log("name : " + name);
            // Target folder is DCIM/<app_local_dir>, the same one getVideoUri uses.
            String relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
            absolutePath = file.getAbsolutePath();

            Logger2.log("relativePath : " + relativePath);

            //先查询media是否存在
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.ImageColumns.DISPLAY_NAME + "=? ",
                            new String[]{name},
                            null);
            // Rows share only the display name. The loop keeps the one whose RELATIVE_PATH equals
            // relativePath, with or without a trailing slash.
            if (cursor != null && cursor.getCount() > 0) {
                if (relativePath == null)
                    relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
                while (cursor.moveToNext()) {
                    if (cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) != -1) {
                        if ((relativePath + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || relativePath.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))) {
                            // Returns the existing image row so no duplicate is inserted.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            cursor.close();
                            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
                        }
                    }
                }
                // Closed when no row matched, before falling through to insert a new row.
                cursor.close();
            }
            //没查询到,添加保存到media，保存到公有目录，需要File.separator分割，否则报错
            //Android 10 copy private file to DCIM by MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // New image row in the DCIM folder; the file's bytes are copied into it below.
            Uri insert = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //开启流
            FileInputStream fileInputStream = null;
            OutputStream outputStream = null;
            try {
                outputStream = context.getContentResolver().openOutputStream(insert);
                fileInputStream = new FileInputStream(new File(absolutePath));
                if (outputStream != null)
                    FileUtils.copy(fileInputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(fileInputStream);
            }
            return insert;
        } else {
            ContentResolver cr = context.getContentResolver();
            String[] selection = new String[]{absolutePath};
            // Below API 29 the image row is matched by absolute path in DATA.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore
                    .Images.Media.DATA + "=? ", selection, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // Without an existing row, a row pointing at the path is inserted only if the file
                // exists; otherwise null is returned.
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absolutePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        }

    }

    /**
     * Get File Uri
     *
     * @param context 上下文
     * @return file is not exists return null
     */
    public static Uri getAudioUri(Context context, File file) {
        // Same flow as getVideoUri against the Audio collection, except that the target folder
        // comes from the file's own path.
        String absolutePath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String name;
            if (file.getAbsolutePath().contains("/")) {
                name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                name = file.getAbsolutePath();
            }
            Logger2.log("audioFile path : " + file.getAbsolutePath());
            Logger2.log("name : " + name);
            String relativePath;
            String absolutePath1 = absolutePath;
            // Derives the folder from the source path. For example, ".../files/Audio/a.mp3"
            // becomes "files/Audio/a.mp3", then "DCIM/Audio/a.mp3", giving relativePath
            // "DCIM/Audio". replace changes every "files" in the remainder, and a path without
            // "files" leaves relativePath null.
            if (absolutePath.contains("files")) {
                absolutePath1 = absolutePath.substring(absolutePath.indexOf("files"));
                absolutePath1 = absolutePath1.replace("files", Environment.DIRECTORY_DCIM);
                relativePath = absolutePath1.substring(0, absolutePath1.lastIndexOf("/"));
            } else {
                relativePath = null;
            }
            Logger2.log("relativePath : " + relativePath);
            //先查询media是否存在
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Audio.AudioColumns.DISPLAY_NAME + "=? ",
                            new String[]{name},
                            null);
            if (cursor != null && cursor.getCount() > 0) {
                // The fallback folder, DCIM/<dir>/<dir> Audio, is set only when rows with this
                // name exist. With no such rows, a null relativePath goes into the insert values
                // as it is.
                if (relativePath == null)
                    relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir)
                                    + File.separator + context.getString(R.string.app_local_dir) + " " + "Audio";
                while (cursor.moveToNext()) {
                    int relativePathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
                    if (relativePathColumn != -1) {
                        // Accepts RELATIVE_PATH with or without a trailing slash, as the video and
                        // image lookups do.
                        if ((relativePath + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || relativePath.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                            // The URI is the external audio collection URI plus the matching row
                            // id.
                            return Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id);
                        }
                    }
                }
            }
            //没查询到,添加保存到media，保存到公有目录，需要File.separator分割，否则报错
            //Android 10 copy private file to DCIM by MediaStore
            ContentValues values = new ContentValues();
            // New audio row with a wildcard audio MIME type; the file is then copied in the same
            // way as video.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            Uri insert = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            //开启流
            FileInputStream fileInputStream = null;
            OutputStream outputStream = null;
            try {
                outputStream = context.getContentResolver().openOutputStream(insert);
                fileInputStream = new FileInputStream(new File(absolutePath));
                if (outputStream != null)
                    FileUtils.copy(fileInputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(fileInputStream);
            }
            return insert;
        } else {
            ContentResolver cr = context.getContentResolver();
            String[] selection = new String[]{file.getAbsolutePath()};
            // Below API 29 the audio row is matched by the absolute path stored in DATA.
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore
                    .Audio.Media.DATA + "=? ", selection, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // Inserts a path-only row when the file exists, and returns null otherwise.
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        }
    }


    /**
     * 分享多个文件
     *
     * @param activity
     * @param shareTitle
     * @param subject
     * @param text
     * @param path
     * @param type
     */
    public static void shareFiles(Activity activity, String shareTitle, final String subject, String text, List<String> path, String type) {
        // Paths that do not exist or are not regular files are skipped without notice. One type
        // picks the URI helper for every file: "image/jpeg" contains "image" and goes to
        // getImageUri, and a type matching none of the substrings goes to FileProvider.
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            File file = new File(path.get(i));
            if (file.exists() && file.isFile()) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // On API 25 and below, raw file URIs are shared.
                    uris.add(Uri.fromFile(file));
                } else {
                    Uri uri = null;
                    if (type.contains("image")) {
                        uri = ShareUtils.getImageUri(activity, file);
                    } else if (type.contains("video")) {
                        uri = ShareUtils.getVideoUri(activity, file);
                    } else if (type.contains("audio")) {
                        uri = ShareUtils.getAudioUri(activity, file);
                    } else {
                        // The authority is "<package>.fileprovider", so a provider must be
                        // declared with exactly that authority, or getUriForFile throws.
                        String authority = activity.getPackageName() + ".fileprovider";
                        uri = FileProvider.getUriForFile(activity, authority, file);
                    }
                    Logger2.print("uris : " + uri);
                    // Each helper result is added as returned, including null.
                    uris.add(uri);
                }
            }
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(type);
        // The collected list goes out as EXTRA_STREAM; an empty list is still sent if no path
        // qualified.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser title comes from the share_title string resource, while shareTitle travels
        // only as EXTRA_TITLE.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_title)));
    }

    /**
     * 分享文件
     *
     * @param activity
     * @param shareTitle
     * @param subject
     * @param text
     * @param path
     * @param type
     */
    public static void shareContent(Activity activity, String shareTitle, final String subject, String text, String path, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // A null or empty path makes this a plain-text share of subject and text.
        if (path != null && !path.equals("")) {
            File file = new File(path);

            // If the path names no existing regular file, neither a type nor a stream is set, and
            // only subject and text are sent.
            if (file.exists() && file.isFile()) {
                int currentVersion = Build.VERSION.SDK_INT;
                Logger2.log("SDK:" + currentVersion);
                // Same API split as shareFiles: file URIs on API 25 and below, content URIs from
                // the helpers or FileProvider above.
                if (currentVersion <= Build.VERSION_CODES.N_MR1) {
                    shareIntent.setType(type);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    Uri uri = null;
                    if (type.contains("image")) {
                        uri = ShareUtils.getImageUri(activity, file);
                    } else if (type.contains("video")) {
                        uri = ShareUtils.getVideoUri(activity, file);
                    } else if (type.contains("audio")) {
                        uri = ShareUtils.getAudioUri(activity, file);
                    } else {
                        String authority = activity.getPackageName() + ".fileprovider";
                        uri = FileProvider.getUriForFile(activity, authority, file);
                    }
                    shareIntent.setType(type);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // FLAG_GRANT_READ_URI_PERMISSION:接收数据的组件只会获取共享内容的只读访问权限
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else {
            shareIntent.setType("text/plain");
        }
        // Subject and text are added on every branch, whether or not a file is attached.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike shareFiles, the chooser title here is the shareTitle argument.
        activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
    }

}
