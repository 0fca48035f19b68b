// Stand-in for the InMobi SDK's AdMetaInfo (inmobi-ads, not served); only a type here.
package com.inmobi.ads;

public class AdMetaInfo {
    AdMetaInfo() {
    }
}
