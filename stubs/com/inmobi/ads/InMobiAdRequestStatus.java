// Stand-in for the InMobi SDK's InMobiAdRequestStatus (inmobi-ads, not served); the stand-in's loads
// succeed, so it is only a type here.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    InMobiAdRequestStatus() {
    }
}
