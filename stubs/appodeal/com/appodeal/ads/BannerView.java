/*
 * Stand-in for the Appodeal SDK's banner view (stubs/): an empty view that activity_main
 * inflates, where no ad is ever shown.
 */
package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
