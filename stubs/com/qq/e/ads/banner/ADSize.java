// Stand-in for com.qq.e.ads.banner.ADSize (Tencent GDT ad SDK): banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
