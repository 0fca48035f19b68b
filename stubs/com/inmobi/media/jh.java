// Stand-in for an internal class of the InMobi SDK (inmobi-ads, not served), named as the code names
// it; only a type here.
package com.inmobi.media;

public class jh {
}
