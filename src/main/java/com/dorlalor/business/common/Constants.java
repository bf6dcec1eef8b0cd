/*
 * Fixed values shared across screens: the WeChat and QQ app IDs and two intent markers for the
 * checkout and address flows.
 */
package com.dorlalor.business.common;

public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信 APPID
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID"; //QQ APPID
    public static final String ORDER_PAY = "ORDER_PAY"; //去结算
    public static final String INTENT_FLAG = "ADD_ADDR_FROM_ORDER"; //从结算进入收货地址添加界面的标识
}
