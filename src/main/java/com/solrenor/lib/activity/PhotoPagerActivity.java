/*
 * Shows a list of image URLs in a swiped ViewPager2 on a black background, one full-screen
 * NetImageView per page. start puts the list and the start index into the intent and launches from
 * the application context. onCreate reads them back, builds the pager and its adapter in code with
 * no layout file, and jumps to the index without animation. Tapping any page finishes the
 * activity.
 */
package com.solrenor.lib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrenor.im.view.NetImageView;
import com.solrenor.lib.FUIKit;

import java.util.ArrayList;

/**
 * The pictures full screen, one a page, opened at the given one; a tap closes.
 */
public class PhotoPagerActivity extends AppCompatActivity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";

    public static void start(ArrayList<String> urls, int index) {
        // Launching from the application context rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        Intent intent = new Intent(FUIKit.getApplicationContext(), PhotoPagerActivity.class)
                .putStringArrayListExtra(EXTRA_URLS, urls)
                .putExtra(EXTRA_INDEX, index)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FUIKit.getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra becomes an empty list, so getItemCount returns 0 and onBindViewHolder is
        // never asked for a page.
        ArrayList<String> pages = urls == null ? new ArrayList<>() : urls;
        ViewPager2 pager = new ViewPager2(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                NetImageView image = new NetImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setOnClickListener(v -> finish());
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((NetImageView) holder.itemView).setUrl(pages.get(position), true);
            }

            @Override
            public int getItemCount() {
                return pages.size();
            }
        });
        setContentView(pager);
        // This runs after setAdapter so the pager knows the page count, and false skips the scroll
        // animation; ViewPager2 clamps the index into range, so index 9 with 3 pages opens the
        // last page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0), false);
    }
}
