// Stand-in for FairBid's ImpressionData: the stand-in has no impression data and passes null.
package com.fyber.fairbid.ads;

public interface ImpressionData {
}
