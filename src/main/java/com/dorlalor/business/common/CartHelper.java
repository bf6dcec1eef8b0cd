/*
 * Keeps cart state in static fields shared across screens: the item count, the total and discount
 * amounts, the selected rows and a refresh flag, plus fixed order-quantity bounds of 1 to 999.
 */
package com.dorlalor.business.common;

import java.util.ArrayList;
import java.util.Map;

/**
 * 购物车工具类
 */
public class CartHelper {
    public static final int MIN_BUY_COUNT = 1;//最小起订量
    public static final int MAX_BUY_COUNT = 999;//最大起订量
    public static int cartCount = 0;  //购物车商品总量
    public static int statusHeight = 0;  //状态栏高度
    public static String cartMoney = "";  //购物车总金额
    public static String disMoney = "";  //购物车优惠金额
    public static ArrayList<Map<String, String>> selectlist = null;
    public static String isCurrent = "";//是否是当前正在购物车中的店家
    public static boolean isNeedFresh = false;//是否需要刷新
}
