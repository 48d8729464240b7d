/*
 * Shows the emoji panel as a paged ViewPager2 whose height is set to the stored soft-keyboard
 * height, so the panel takes the same space the keyboard did. The pager adapter's face taps and
 * delete taps are forwarded to whatever OnEmojiClickListener is set at that moment. A dot
 * indicator has one dot per adapter data entry and follows the selected page.
 */
package com.solrenor.lib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.solrenor.R;
import com.solrenor.lib.data.Emoji;
import com.solrenor.lib.ui.face.FaceAdapter;
import com.solrenor.lib.ui.face.FacePagerAdapter;
import com.solrenor.lib.widget.BaseFragment;
import com.solrenor.lib.widget.DotsView;
import com.velvera.base.util.SoftKeyBoardUtil;

public class FaceFragment extends BaseFragment {

    ViewPager2 facePanel;
    DotsView lvDotView;
    OnEmojiClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_chat_emoj, container, false);
        // Relies on a non-null container, because inflating against it is what gives the root
        // layout params that can be resized.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = SoftKeyBoardUtil.getSoftKeyBoardHeight();
        view.setLayoutParams(layoutParams);
        FacePagerAdapter adapter = new FacePagerAdapter(new FaceAdapter.OnFaceClickListener() {
            @Override
            public void clickFace(Emoji emoji) {
                // The listener is read at tap time, so setOnItemClickListener may be called before
                // or after the view is created.
                if (mListener != null) {
                    mListener.onEmojiClick(emoji);
                }
            }

            @Override
            public void delete() {
                if (mListener != null) {
                    mListener.onDelete();
                }
            }
        });
        facePanel = view.findViewById(R.id.facePanel);
        facePanel.setAdapter(adapter);
        lvDotView = view.findViewById(R.id.lvDotView);
        // One dot is created for each entry in the adapter's data.
        lvDotView.setDots(adapter.getData().size());
        facePanel.setVisibility(View.VISIBLE);
        facePanel.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            public static final int PAGE_CHANGE_CODE = 1621340922;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Moves the indicator to the page the pager has selected.
                lvDotView.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        return view;
    }

    public void setOnItemClickListener(OnEmojiClickListener listener) {
        mListener = listener;
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);

        void onDelete();
    }

}
