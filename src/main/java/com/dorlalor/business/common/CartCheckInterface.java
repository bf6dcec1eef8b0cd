/*
 * Callbacks for the cart checkout request: no network, success or failure, and whether stock is
 * enough.
 */
package com.dorlalor.business.common;

/**
 * 购物车结算接口
 */
public interface CartCheckInterface {

    public void getNoNetWork();

    public void getSuccess();

    public void getFail();

    public void HaveStockQty();//库存充足

    public void NoStockQty();//库存不足
}
