package com.pelbeza.onesutherland.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class CompressImage {

    /**
     * The Uri path is decoded as a file path, so only Uris whose path is a readable file will
     * decode.
     */
    public static Bitmap compressImage(Uri imageUri) {

        String filePath = imageUri.getPath();
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth){
            // 0.75 is 612/816, the target ratio. A taller image fits the height (2000x4000 gives
            // 408x816); a wider one fits the width (4000x3000 gives 612x459); an exact 0.75 gives
            // 612x816.
            if(imgRatio < 0.75){
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if(imgRatio > 0.75){
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }
//      setting of inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // 16 KB scratch buffer for decoding.
        options.inTempStorage = new byte[16 * 1024];

        try{
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception){
            exception.printStackTrace();
        }

        try{
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError exception){
            exception.printStackTrace();
        }


        // After the second decode, outWidth and outHeight hold the sampled size, so these ratios
        // scale the decoded bitmap exactly to the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is centred on the canvas and the matrix scales it about the centre, so it
        // fills the canvas.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the orientation of the image and display it according to theorientation

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // EXIF orientations 6, 3 and 8 mean rotate 90, 180 and 270 degrees; any other value,
            // including mirrored ones and the default 0, leaves the image as drawn.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // For 90 and 270 degrees, width and height swap in the returned bitmap.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Example: 4000x3000 to 612x459 gives both ratios round(6.54) = 7, and 12,000,000 / 49 is
     * below the 561,816 cap, so 7 is returned. The decoder rounds this value down to a power of
     * two (4 here).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
//      height and width of the original image

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
//            Calculates ratios of height and width to requested height and
//            width

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

//          Choose the smalleset ratio as inSampleSize value, this will
//          guarantee a final image with both dimensions larger than or equal
//          to the requested height and width.

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

//      this offers optimal size of the scaled image
        final float totalPixels = width * height;

//      Anything more than ×2 times the requested pixels we drop further
//      subsampling if desired.

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Keeps subsampling until the decoded image has at most twice the requested pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
}
