package com.dorlalor.business.common;

/**
 * 添加购物车。
 */
public interface CartCartInterface {
    /**
     * Callbacks for adding goods to the cart: no network, success or failure.
     */
    public void getNoNetWork();//无网络

    public void getSuccess();//后台响应

    public void getFail();//加入购物车失败
}
