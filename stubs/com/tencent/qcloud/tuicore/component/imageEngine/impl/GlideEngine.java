// Stand-in for the chat UI kit (TUICore): loads an image into a view with Glide.
package com.tencent.qcloud.tuicore.component.imageEngine.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine {
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
