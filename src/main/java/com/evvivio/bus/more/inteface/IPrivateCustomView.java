package com.evvivio.bus.more.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;

public interface IPrivateCustomView extends IBaseView {
    /**
     * 开启提交成功
     *
     * @param status
     */
    public void onCreateOrderSuccess(final int status);

    /**
     * 提交失败
     *
     * @param errCode
     * @param errMsg
     */
    public void onCreateOrderError(final int errCode, final String errMsg);
}
