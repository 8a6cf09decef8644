/*
 * Callback contract for a ticket list screen: its presenter delivers either the parsed ticket list
 * or an error code with a message.
 */
package com.evvivio.bus.usercenter.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;
import com.evvivio.bus.usercenter.model.MyTicketEntity;

import java.util.List;

/**
 * MyTicketPresenter 中的接口
 *
 */

public interface IMyTicketView extends IBaseView {
    void onGetMyTicketFailure(int errorCode, String errorMessage);
    void onGetMyTicketSucceed(List<MyTicketEntity> myTicketList);
}
