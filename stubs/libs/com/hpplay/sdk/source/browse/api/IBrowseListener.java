// Stand-in for the Lebo cast SDK's IBrowseListener (com.hpplay.sdk.source.browse.api): hears the
// receivers a browse finds.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {

    int BROWSE_SUCCESS = 1;
    int BROWSE_STOP = 4;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
