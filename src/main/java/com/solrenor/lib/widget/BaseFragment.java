package com.solrenor.lib.widget;

import androidx.fragment.app.Fragment;

/**
 * Base of the chat UI's fragments.
 */
public class BaseFragment extends Fragment {
}
