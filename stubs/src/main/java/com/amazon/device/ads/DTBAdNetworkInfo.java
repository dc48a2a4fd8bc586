// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {

    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    DTBAdNetwork getAdNetwork() {
        return adNetwork;
    }
}
