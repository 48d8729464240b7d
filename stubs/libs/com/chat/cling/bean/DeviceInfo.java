// Stand-in for the DLNA (Cling) wrapper's DeviceInfo (com.chat.cling.bean): a media renderer found on
// the network. The stand-in renderer also records every URL pushed to it.
package com.chat.cling.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    private final String name;
    private final String ip;
    private final List<String> pushedUrls = new ArrayList<>();

    public DeviceInfo(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public List<String> getPushedUrls() {
        return pushedUrls;
    }
}
