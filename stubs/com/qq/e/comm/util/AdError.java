// Stand-in for com.qq.e.comm.util.AdError (Tencent GDT ad SDK): why no ad came.
package com.qq.e.comm.util;

public class AdError {
    private final String mErrorMsg;

    public AdError(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
