/*
 * Decodes a drawable resource into a bitmap on the calling thread and sets it on the given view.
 */
package com.mivorio.dev520144.app490533;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a screen's background image.
 */
final class ImageLoader {

    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }
}
