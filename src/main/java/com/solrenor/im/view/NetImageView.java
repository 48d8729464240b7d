/*
 * Image box that shows a bitmap for a URL, taking it from LruImageCache when present or
 * downloading it through ImageUtil while a progress bar is visible. The url field holds the latest
 * requested address and is what a finished download is checked against, so after several setUrl
 * calls in a row only the last one's image stays on screen. setSize and setRadius adjust the
 * inflated container and the CardView corners.
 */
package com.solrenor.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.solrenor.R;
import com.solrenor.lib.utils.ImageUtil;
import com.solrenor.lib.utils.LruImageCache;

public class NetImageView extends RelativeLayout {
    private ProgressBar progressBar;
    private ImageView imageView;
    private CardView cardView;
    private RelativeLayout netLayout;
    /**
     * Latest URL passed to setUrl, possibly null or empty.
     */
    private String url;

    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.netimage, this);
        progressBar = view.findViewById(R.id.netProgress);
        imageView = view.findViewById(R.id.netImage);
        cardView = view.findViewById(R.id.netCardView);
        netLayout = view.findViewById(R.id.netLayout);
    }

    public void setUrl(String url, boolean showProgress) {
        this.url = url;
        // Null or empty URL clears the image with no lookup or download; showProgress alone
        // decides whether the spinner shows, so a caller can show loading before the address is
        // known.
        if (url == null || url.isEmpty()) {
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            imageView.setImageBitmap(null);
            return;
        }
        Bitmap bitmap = LruImageCache.getBitmapByUrl(url);
        // Cache hit: the bitmap is shown at once with no network call.
        if (bitmap != null) {
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setImageBitmap(bitmap);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(null);
            // The downloaded bitmap is shown while the view still has this url, and cached under
            // it either way, so a later setUrl with it takes the cache path.
            ImageUtil.downImage(url, loaded -> {
                if (url.equals(this.url)) {
                    progressBar.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(loaded);
                }
                LruImageCache.putUrl(url, loaded);
            });
        }
    }

    public void setSize(int width, int height) {
        // The cast requires netLayout's params to be FrameLayout.LayoutParams; the layout and the
        // image both get the same width and height, in pixels.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) netLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        netLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = width;
        imageParams.height = height;
        imageView.setLayoutParams(imageParams);
    }

    public void setRadius(int radius) {
        // Corner radius in pixels for the CardView that holds the image.
        cardView.setRadius(radius);
    }

    public void setTransparentBack() {
        // Both backgrounds are set so neither the layout nor the card paints colour behind the
        // image.
        netLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        cardView.setCardBackgroundColor(getResources().getColor(R.color.transparent));
    }
}
