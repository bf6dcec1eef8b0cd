/*
 * Callbacks for the cart amount request: no network, success or failure.
 */
package com.dorlalor.business.common;

/**
 * 购物车金额接口
 */
public interface CartMoneyInterface {

    public void getNoNetWork();

    public void getSuccess();

    public void getFail();
}
