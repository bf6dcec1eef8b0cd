/*
 * Callback that updates the home screen with an address string and the cart display with an item
 * count.
 */
package com.dorlalor.business.interfaces;

/**
 * 用来修改Activity主页面UI的接口
 */
public interface UpdateUIListener {
    void updateHomeActivity(String address);
    void updateCartCount(int amount);
}
