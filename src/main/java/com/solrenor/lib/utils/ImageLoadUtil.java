/*
 * Loads a URL into an ImageView with Glide, center-cropped and then corner-rounded. The
 * placeholder drawable shows during loading and after a failure.
 */
package com.solrenor.lib.utils;

import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ImageLoadUtil {

    /**
     * Center-cropped image with corners of radius dp, the placeholder while loading and on error.
     */
    public static void loadRoundImage(ImageView imageView, String url, int radius, int placeholder) {
        // The radius is given in dp and converted to pixels. RoundedCorners needs a positive pixel
        // radius, so 0 dp is not accepted.
        Glide.with(imageView)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(radius)))
                .into(imageView);
    }
}
