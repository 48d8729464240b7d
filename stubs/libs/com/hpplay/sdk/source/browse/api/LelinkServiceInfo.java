// Stand-in for the Lebo cast SDK's LelinkServiceInfo (com.hpplay.sdk.source.browse.api): a TV
// receiver found on the network. The stand-in receiver also records every URL pushed to it.
package com.hpplay.sdk.source.browse.api;

import java.util.ArrayList;
import java.util.List;

public class LelinkServiceInfo {

    private final String name;
    private final String ip;
    private final List<String> pushedUrls = new ArrayList<>();

    public LelinkServiceInfo(String name, String ip) {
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
