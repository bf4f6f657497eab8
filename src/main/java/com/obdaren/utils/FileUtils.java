/*
 * Static helpers for files on local storage: downscaled image decoding, Base64 encoding of raw or
 * re-encoded content, copying or moving files while shrinking images, extension checks, and
 * launching a viewer. decodeFile and decodeImageFromServer both do a bounds-only decode first and
 * then a sampled decode. move and getDecodedStringOfImage build on those two. The copy, move and
 * encode helpers log errors and swallow them instead of throwing, so a caller gets no failure
 * signal beyond the log.
 */
package com.obdaren.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Lower-case extensions checked by isValidExtension. The comparison is exact and
     * case-sensitive, so pass values produced by getExtension.
     */
    public static final String extensions[] = {
            "avi",
            "3gp",
            "mp4",
            "mp3",
            "jpeg",
            "jpg",
            "gif",
            "png",
            "pdf",
            "docx",
            "doc",
            "xls",
            "xlsx",
            "csv",
            "ppt",
            "pptx",
            "txt",
            "zip",
            "rar"
    };

    /**
     * Decodes with a power-of-two sample size so that both sides come out under 1024 pixels. The
     * first decode only fills outWidth and outHeight. For an unreadable file these are -1, the
     * loop exits at once with scale 1, and the final decode returns null.
     */
    public static Bitmap decodeFile(String filePath) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves both sides until each is below 1024. For example, 3000x2000 becomes 1500x1000
        // (scale 2), then 750x500 (scale 4), and the loop stops.
        while (true) {
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // A fresh Options object keeps inJustDecodeBounds false, so this decode returns pixels
        // rather than only bounds.
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, o2);
    }

    /**
     * Reads the image from a local file path with a sample size from calculateInSampleSize. The
     * same Options object is reused for both decodes, so inJustDecodeBounds must be reset to false
     * before the second decode, or it would again return no bitmap.
     */
    public static Bitmap decodeImageFromServer(String path, int reqWidth,
                                               int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /* File content as Base64 string */
    public static String fileToByteArray(String filePath) {
        final File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];

        try {
            final FileInputStream fis = new FileInputStream(file);
            //read file into bytes[]
            fis.read(bytes);

            //close resources
            fis.close();
            System.out.println("Done");
        } catch (Exception e) {
            Log.e(TAG, "Exception during byte array : " + e.getLocalizedMessage());
        }

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Chooses what to write by the destination's extension. jpeg, jpg, gif and png targets get the
     * decoded image, shrunk to at most 700 px on its longer side and always written as JPEG at
     * quality 90, whatever the extension. Anything else is streamed byte for byte. The destination
     * is opened and truncated before decoding, so a source that does not decode leaves an empty
     * file and ends in the last catch.
     */
    public static void copy(File source, File destination) {
        try {
            int count = 0;
            final InputStream inputStream = new FileInputStream(source);
            final OutputStream outputStream = new FileOutputStream(destination);

            final String extension = getExtension(destination.getPath());
            if (extension.equals("jpeg") || extension.equals("jpg")
                    || extension.equals("gif") || extension.equals("png")) {
                Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
                Log.d(TAG, "Bitmap : " + bitmap);
                //scale down large images before compressing, keeping their aspect ratio
                if (bitmap.getWidth() > 700 || bitmap.getHeight() > 700) {
                    // Scales the longer side to land on 700. For example, 1400x1050 gives a ratio
                    // of 0.5 and a 700x525 result.
                    float ratio = 700f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                Log.d(TAG, "File Compressed...");
            } else {
                //write the bytes in file
                final byte buf[] = new byte[1024 * 4];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                while ((count = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, count);
                }
            }

            Log.d(TAG, "File Successfully Copied...");
            inputStream.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Compressing Error :  " + e.getLocalizedMessage());
        } catch (IOException ex) {
            Log.e(TAG, "Compressing Error IOE : " + ex.getLocalizedMessage());
        } catch (Exception exx) {
            Log.e(TAG, "Compressing Error Other: " + exx.getLocalizedMessage());
        }
    }


    /**
     * Works like copy, with two differences: images are first decoded with subsampling toward
     * 700x700, and the source is deleted after both streams close. Any exception skips the delete,
     * so the source remains after a failed move.
     */
    public static void move(File source, File destination) {
        try {
            int count = 0;
            final InputStream inputStream = new FileInputStream(source);
            final OutputStream outputStream = new FileOutputStream(destination);

            final String extension = getExtension(destination.getPath());
            if (extension.equals("jpeg") || extension.equals("jpg")
                    || extension.equals("gif") || extension.equals("png")) {
                // For a 4000x3000 source, calculateInSampleSize gives min(round(3000/700)=4,
                // round(4000/700)=6) = 4. The decode is then about 1000x750, and the check below
                // scales it to 700x525.
                Bitmap bitmap = decodeImageFromServer(source.getPath(), 700, 700);
                Log.d(TAG, "Bitmap : " + bitmap);
                //scale down large images before compressing, keeping their aspect ratio
                if (bitmap.getWidth() > 700 || bitmap.getHeight() > 700) {
                    float ratio = 700f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                Log.d(TAG, "File Compressed...");
            } else {
                //write the bytes in file
                final byte buf[] = new byte[1024 * 4];
                while ((count = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, count);
                }
            }

            inputStream.close();
            outputStream.close();

            // Reached only when both streams closed without error. A false result from delete is
            // not logged and leaves both files in place.
            if (source.delete()) {
                Log.d(TAG, "File Successfully Copied...");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Compressing Error :  " + e.getLocalizedMessage());
        } catch (IOException ex) {
            Log.e(TAG, "Compressing Error IOE : " + ex.getLocalizedMessage());
        } catch (Exception exx) {
            Log.e(TAG, "Compressing Error Other: " + exx.getLocalizedMessage());
        }
    }

    /**
     * Returns 1 when neither side exceeds the request. Otherwise it returns the smaller of the two
     * rounded ratios, so the less oversized side decides. For example, 1600x900 against 700x700
     * gives min(round(1.29)=1, round(2.29)=2) = 1, meaning no subsampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * If decoding fails, nothing is written, and the Base64 of zero bytes is returned.
     */
    public static String getDecodedStringOfImage(String filePath) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Bitmap bitmap = decodeFile(filePath);
        Log.d("oopscv2", "Bitmap Binding : " + bitmap);

        //convert bitmap to byte array
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns the lower-cased text after the last dot, or an empty string when there is no dot.
     * For example, "IMG.Photo.JPG" gives "jpg". A null name throws NullPointerException.
     */
    public static String getExtension(String fileName) {
        String extension = "";

        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        return extension.toLowerCase();
    }

    public static boolean isValidExtension(String extension) {
        final List<String> extensionList = Arrays.asList(extensions);

        return extensionList.contains(extension);
    }

    /**
     * Starts an ACTION_VIEW activity with a MIME type picked from substrings of the lower-cased
     * path. Branches are tried in order and the first match wins, so ".docx" is caught by the
     * ".doc" test and ".pptx" by ".ppt". FLAG_ACTIVITY_NEW_TASK allows starting from a
     * non-Activity context. startActivity throws ActivityNotFoundException when nothing handles
     * the type.
     */
    public static void openFile(Context context, File selectedFile) {
        Uri fileUri = Uri.fromFile(selectedFile);
        String filePath = selectedFile.getPath().toLowerCase();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Handle all docx file as word & add all other formats .
        if (filePath.toLowerCase().contains(".doc") || filePath.toLowerCase().contains(".docx")) {
            intent.setDataAndType(fileUri, "application/msword");      //ms-word
        } else if (filePath.toLowerCase().contains(".pdf")) {
            intent.setDataAndType(fileUri, "application/pdf");      //pdf
        } else if (filePath.toLowerCase().contains(".ppt") || filePath.toLowerCase().contains(".pptx")) {
            intent.setDataAndType(fileUri, "application/vnd.ms-powerpoint");        //power point
        } else if (filePath.toLowerCase().contains(".xls") || filePath.toLowerCase().contains(".xlsx")) {
            intent.setDataAndType(fileUri, "application/vnd.ms-excel");      //excel sheet
        } else if (filePath.toLowerCase().contains(".zip") || filePath.toLowerCase().contains(".rar")) {
            intent.setDataAndType(fileUri, "application/trap");        //zip/rar file
        } else if (filePath.toLowerCase().contains(".rtf")) {
            intent.setDataAndType(fileUri, "application/rtf");        //rich text format
        } else if (filePath.toLowerCase().contains(".wav") || filePath.toLowerCase().contains(".mp3")) {
            intent.setDataAndType(fileUri, "audio/*");      //wave & mp3
        } else if (filePath.toLowerCase().contains(".gif")) {
            intent.setDataAndType(fileUri, "image/gif");        //gif
        } else if (filePath.toLowerCase().contains(".jpg") || filePath.toLowerCase().contains(".jpeg") || filePath.toLowerCase().contains(".png")) {
            intent.setDataAndType(fileUri, "image/jpeg");      //jpg, jpeg & png
        } else if (filePath.toLowerCase().contains(".txt")) {
            intent.setDataAndType(fileUri, "text/plain");    //txt file
        } else if (filePath.toLowerCase().contains(".3gp") || filePath.toLowerCase().contains(".mpg") || filePath.toLowerCase().contains(".mpeg")
                || filePath.toLowerCase().contains(".mpe") || filePath.toLowerCase().contains(".mp4") || filePath.toLowerCase().contains(".avi")) {
            intent.setDataAndType(fileUri, "video/*");      //video files
        } else {
            intent.setDataAndType(fileUri, "*/*");     //any other type
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
