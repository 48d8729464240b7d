// Stand-in for the DLNA (Cling) wrapper's control point (com.chat.cling). The network it searches is
// a list of renderers that a test or the start command registers (on loopback addresses); a search
// reports that list, and again whenever it changes, until it is stopped. Playing on a renderer
// records the URL on it.
package com.chat.cling;

import com.chat.cling.bean.DeviceInfo;
import com.chat.cling.listener.DeviceListChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ClingManager {

    private static final ClingManager INSTANCE = new ClingManager();

    private final List<DeviceInfo> network = new ArrayList<>();
    private DeviceListChangedListener listener;

    public static ClingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerDevice(DeviceInfo device) {
        network.add(device);
        report();
    }

    public synchronized void unregisterDevice(DeviceInfo device) {
        network.remove(device);
        report();
    }

    public synchronized void searchDevices(DeviceListChangedListener listener) {
        this.listener = listener;
        report();
    }

    public synchronized void stopSearch() {
        listener = null;
    }

    public synchronized void playNew(DeviceInfo device, String url) {
        if (network.contains(device)) {
            device.getPushedUrls().add(url);
        }
    }

    private void report() {
        if (listener != null) {
            listener.onDevicesChanged(new ArrayList<>(network));
        }
    }
}
