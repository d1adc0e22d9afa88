package nl.obrorex.codex.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils
{
    /** Return the image orientation as integer value, in degrees */
    public static int getImageOrientation(Context context, Uri imageUri, String imagePath)
            throws IOException
    {
        int orientation;
        ContentResolver content_resolver = context.getContentResolver();
        content_resolver.notifyChange(imageUri , null);
        File image_file = new File(imagePath);

        ExifInterface exif = new ExifInterface(image_file.getAbsolutePath());
        // A missing tag reads as NORMAL. Mirrored and transposed values also map to 0.
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                orientation = 0;
                break;
        }
        return orientation;
    }

    /** Return a Bitmap object from given Uri.
     * Find the path if necessary.
     * Get orientation of image. */
    public static Bitmap getBitmapFromImage(Context context, Uri imageLocation)
            throws IOException
    {
        final String BITMAP_DATA_STRING   = MediaStore.Images.Media.DATA;
        InputStream input_stream;
        Bitmap      bitmap;

        // Try to resolve ambiguous image locations.
        String file_path = imageLocation.getPath();
        // Content URIs are mapped to a file path through the MediaStore DATA column so EXIF can be
        // read; a provider without that column or row gives no path. For other schemes the URI path
        // itself is used.
        if(imageLocation.getScheme().equalsIgnoreCase("content")) {
            String[] projection = {BITMAP_DATA_STRING};
            Cursor cursor = context.getContentResolver().query(imageLocation, projection, null, null, null);
            file_path = null;
            if(cursor != null) {
                int column_index_data = cursor.getColumnIndex(BITMAP_DATA_STRING);
                if(column_index_data != -1 && cursor.moveToFirst()) {
                    file_path = cursor.getString(column_index_data);
                }
                cursor.close();
            }
        }

        // Get the orientation of the image - if a valid path could be retrieved.
        int exif_rotation = 0;
        // When no path is found the image is not rotated.
        if(file_path != null) {
            exif_rotation = getImageOrientation(context, imageLocation, file_path);
        }

        // Get image bounds
        input_stream = context.getContentResolver().openInputStream(imageLocation);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without a bitmap. It consumes the
        // stream, which is why it is reopened below.
        BitmapFactory.decodeStream(input_stream, null, onlyBoundsOptions);
        input_stream.close();

        // Downsample until the image no longer exceeds the screen in both dimensions.
        onlyBoundsOptions.inSampleSize = 1;
        final int screen_width = context.getResources().getDisplayMetrics().widthPixels;
        final int screen_height = context.getResources().getDisplayMetrics().heightPixels;

        // inSampleSize grows by 1 until either dimension fits the screen. For example, 4000x3000
        // on a 1080x1920 screen: 3000 > 1920 and 4000 > 1080, so the size becomes 2 and 1500 fits,
        // giving 2000x1500. The decoder rounds non-power-of-two values down to a power of two.
        while((onlyBoundsOptions.outHeight / onlyBoundsOptions.inSampleSize) > screen_height)
        {
            if((onlyBoundsOptions.outWidth / onlyBoundsOptions.inSampleSize) <= screen_width) {
                break;
            }
            onlyBoundsOptions.inSampleSize++;
        }

        // Re-open stream.
        onlyBoundsOptions.inJustDecodeBounds = false;
        input_stream = context.getContentResolver().openInputStream(imageLocation);
        bitmap = BitmapFactory.decodeStream(input_stream, null, onlyBoundsOptions);
        input_stream.close();
        if(bitmap == null) {
            throw new IOException("cannot decode image " + imageLocation);
        }

        // Apply the image's rotation.
        Matrix matrix = new Matrix();
        matrix.postRotate(exif_rotation);
        // For 90 and 270 degrees the result has width and height swapped. With 0 degrees this call
        // may return the same bitmap.
        bitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap;
    }

    /** Compresses the image to given format and quality, and then stores it as a file. Don't call this method on the main thread. */
    public static File compressToJpegFile(Context context, Bitmap image, String tempFileName, Bitmap.CompressFormat format, int quality) throws IOException
    {
        File output_dir = context.getCacheDir();
        // The prefix must be at least three characters. The suffix is always ".jpg", whatever
        // format is.
        File output_file = File.createTempFile(tempFileName, ".jpg", output_dir);
        OutputStream output_stream = new FileOutputStream(output_file);
        // Quality is 0 to 100, and PNG ignores it.
        image.compress(format, quality, output_stream);
        output_stream.close();

        return output_file;
    }
}
