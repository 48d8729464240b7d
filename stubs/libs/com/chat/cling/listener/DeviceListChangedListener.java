// Stand-in for the DLNA (Cling) wrapper's device listener (com.chat.cling.listener).
package com.chat.cling.listener;

import com.chat.cling.bean.DeviceInfo;

import java.util.List;

public interface DeviceListChangedListener {

    void onDevicesChanged(List<DeviceInfo> devices);
}
