/*
 * Hosts any fragment class in its own activity. showFragment packs the fragment's class name,
 * arguments and title into the intent, and onCreate rebuilds the fragment from them.
 */
package com.velvera.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.velvera.base.R;

/**
 * Shows one fragment full screen, under a title bar when a title is given.
 */
public class FragmentContainerActivity extends BaseTitleBarActivity {

    public static void showFragment(Context context, Class<? extends Fragment> cls, Bundle args, CharSequence title) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", cls.getName());
        intent.putExtra("args", args);
        intent.putExtra("title", title);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra("title"));
        FrameLayout container = new FrameLayout(this);
        // The transaction below finds the container by this id.
        container.setId(R.id.container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself. Adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // Built from its class name through the fragment factory; the default factory calls a
            // public no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
            fragment.setArguments(getIntent().getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
