// Stand-in for the Lebo cast SDK's LelinkSourceSDK (com.hpplay.sdk.source.api). The network it
// browses is a list of receivers that a test or the start command registers (on loopback
// addresses); once the app has bound it with its keys, a browse reports that list, and again
// whenever it changes, until it is stopped.
// Playing on a receiver records the URL on it.
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class LelinkSourceSDK {

    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final List<LelinkServiceInfo> network = new ArrayList<>();
    private IBrowseListener browseListener;
    private boolean browsing, bound;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void bindSdk(Context context, String appId, String appSecret) {
        bound = true;
    }

    public synchronized void registerDevice(LelinkServiceInfo info) {
        network.add(info);
        report();
    }

    public synchronized void unregisterDevice(LelinkServiceInfo info) {
        network.remove(info);
        report();
    }

    public synchronized void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public synchronized void startBrowse() {
        browsing = true;
        report();
    }

    public synchronized void stopBrowse() {
        if (browsing) {
            browsing = false;
            if (browseListener != null) {
                browseListener.onBrowse(IBrowseListener.BROWSE_STOP, new ArrayList<>());
            }
        }
    }

    public synchronized void startPlayMedia(LelinkServiceInfo info, String url) {
        if (network.contains(info)) {
            info.getPushedUrls().add(url);
        }
    }

    private void report() {
        if (bound && browsing && browseListener != null) {
            browseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, new ArrayList<>(network));
        }
    }
}
