// Stand-in for the WeChat SDK's BaseResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 success, -1 error, -2 user cancelled. */
    public int errCode;
    public String errStr;

    public abstract int getType();
}
