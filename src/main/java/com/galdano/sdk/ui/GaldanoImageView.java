package com.galdano.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view of the SDK's game thumbnails. */
public class GaldanoImageView extends ImageView {

    public GaldanoImageView(Context context) {
        super(context);
    }

    public GaldanoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
