// Stand-in for the image viewer library, which no registry reachable here serves: a full-screen
// dialog showing the first image, filled by the caller's ImageLoader. No paging, zoom or swipe.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.List;

public class StfalconImageViewer<T> {

    private final Dialog dialog;

    private StfalconImageViewer(Builder<T> builder) {
        dialog = new Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(builder.context);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        builder.imageLoader.loadImage(imageView, builder.images.get(0));
    }

    /** Shows the viewer; this stand-in has no opening animation. */
    public void show(boolean animate) {
        dialog.show();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public StfalconImageViewer<T> build() {
            return new StfalconImageViewer<>(this);
        }
    }
}
