/*
 * Badge that shows either a host or admin image, or a level number with a tier icon and card
 * colour. isHost, isAdmin and userLevel come from XML attributes in init and can be changed later
 * through setters, each of which calls refresh to redraw from all three fields. refresh checks
 * host first, then admin, and only falls through to the level display when both are false.
 */
package com.solrenor.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.im.entity.VIP_LEVEL;

public class UserIcon extends LinearLayout {
    //  用户等级
    private int userLevel;
    // 是否主持
    private boolean isHost;
    //  是否管理员
    private boolean isAdmin;

    private CardView cardView;
    private ImageView iconView;
    private TextView tvLevelView;
    private ImageView imgHostView;

    public UserIcon(Context context) {
        super(context);
        init(null);
    }

    public UserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UserIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public UserIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * The four views are looked up before refresh because refresh touches them.
     */
    public void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.layout_usericon, this);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserIcon);
            if (typedArray != null) {
                userLevel = typedArray.getInt(R.styleable.UserIcon_userLevel, 0);
                isAdmin = typedArray.getBoolean(R.styleable.UserIcon_userAdmin, false);
                isHost = typedArray.getBoolean(R.styleable.UserIcon_userHost, false);
                // 使用完成后，资源回收
                typedArray.recycle();
            }
        }
        cardView = findViewById(R.id.cvLayout);
        iconView = findViewById(R.id.imgIcon);
        imgHostView = findViewById(R.id.imgHost);
        tvLevelView = findViewById(R.id.tvLevel);
        refresh();
    }

    public void refresh() {
        // Host wins over admin: with both set, only the host image shows.
        if (isHost) {
            imgHostView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            tvLevelView.setVisibility(View.GONE);
            imgHostView.setImageResource(R.mipmap.ic_vip_room_7);
            return;
        }
        if (isAdmin) {
            imgHostView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            tvLevelView.setVisibility(View.GONE);
            imgHostView.setImageResource(R.mipmap.ic_vip_room_6);
            return;
        }
        // Tier is the tens digit by integer division: 27 gives 2 (SILVER), 9 gives 0 (NORMAL), 65
        // gives 6, which has no constant and falls to the last branch; division truncates toward
        // zero, so -5 gives 0 and -15 gives -1, also the last branch.
        int level = userLevel / 10;
        iconView.setVisibility(View.VISIBLE);
        tvLevelView.setVisibility(View.VISIBLE);
        imgHostView.setVisibility(View.GONE);
        // The label shows the full level, e.g. 27, not the tier.
        tvLevelView.setText("" + userLevel);
        if (level == VIP_LEVEL.NORMAL) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._C8D5FB));
            iconView.setImageResource(R.mipmap.ic_vip_0);
        } else if (level == VIP_LEVEL.BRONZE) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._70CE96));
            iconView.setImageResource(R.mipmap.ic_vip_1);
        } else if (level == VIP_LEVEL.SILVER) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._67ACEA));
            iconView.setImageResource(R.mipmap.ic_vip_2);
        } else if (level == VIP_LEVEL.GOLD) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._8889FA));
            iconView.setImageResource(R.mipmap.ic_vip_3);
        } else if (level == VIP_LEVEL.PLATINUM) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._9964F8));
            iconView.setImageResource(R.mipmap.ic_vip_4);
        } else if (level == VIP_LEVEL.DIAMOND) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._D94FCD));
            iconView.setImageResource(R.mipmap.ic_vip_5);
        } else {
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color._D18F42));
            iconView.setImageResource(R.mipmap.ic_vip_6);
        }
    }

    /**
     * Each setter redraws at once, so changing several fields in a row runs refresh once per call.
     */
    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
        refresh();
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
        refresh();
    }

    public void setHost(boolean host) {
        isHost = host;
        refresh();
    }
}
