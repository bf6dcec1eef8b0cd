/*
 * Holds a single static UI listener; each addUpdateUIListener call replaces the previous one
 * rather than adding to it.
 */
package com.dorlalor.business.interfaces;

/**
 * 对Activity页面UI更新的监听器管理类
 */
public class BIListenerManager {
    public static UpdateUIListener updateUIListener = null;

    public static void addUpdateUIListener(UpdateUIListener l){
        updateUIListener = l;
    }
}
