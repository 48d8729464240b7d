package com.solrenor.lib.widget;

/**
 * A panel shown under a chat's input bar.
 */
public class BaseInputFragment extends BaseFragment {
}
