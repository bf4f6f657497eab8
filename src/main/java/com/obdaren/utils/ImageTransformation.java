/*
 * Picasso transformation that scales each loaded bitmap so its longer side is 512 pixels, keeping
 * the aspect ratio, and recycles the source when a new bitmap is created.
 */
package com.obdaren.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

public class ImageTransformation implements Transformation
{

    int maxWidth = 512;
    int maxHeight = 512;

    public ImageTransformation(ImageView imageView) {
        maxWidth = maxHeight = 512;
    }

    @Override
    public String key()
    {
        // Picasso uses this key to tell cached results apart.
        return maxWidth + "x" + maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int targetWidth, targetHeight;
        double aspectRatio;

        // Landscape images get a fixed width of 512, while portrait and square images get a fixed
        // height. For example, 2000x1000 becomes 512x256, and 100x200 is enlarged to 256x512.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Log.i("Daily Studio","("+maxWidth+" : "+maxHeight+")=("+targetWidth+" : "+targetHeight+")");

        final Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // Picasso's contract requires recycling the source when a different bitmap is returned.
        // createScaledBitmap can return the source itself when the size is unchanged.
        if (result != source) {
            source.recycle();
        }
        return result;
    }
}
