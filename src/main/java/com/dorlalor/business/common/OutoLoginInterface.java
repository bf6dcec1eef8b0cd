package com.dorlalor.business.common;

/**
 * 自动登录接口
 */
public interface OutoLoginInterface {

    /**
     * Callbacks for the automatic login attempt: no network, success or failure.
     */
    public void LoginNoNetWork();//无网络

    public void LoginSuccess();//登录成功

    public void LoginFail();//登录失败
}
