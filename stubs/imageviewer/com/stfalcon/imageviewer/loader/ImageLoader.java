// Stand-in for the image viewer library's loader interface, which no registry reachable here
// serves: the caller fills the viewer's ImageView with one image.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
