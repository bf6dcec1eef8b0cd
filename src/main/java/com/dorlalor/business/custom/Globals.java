/*
 * Holds app-wide settings in one shared instance, created by the nested holder class the first
 * time getInstance runs. The JVM's class initialisation creates it exactly once, with no explicit
 * locking. The settings are plain fields with getters and setters: the agreement address and two
 * notification switches, both of which start on.
 */
package com.dorlalor.business.custom;

/**
 * 这个类用来保存整个项目的全局设置
 */
public class Globals {

    private Globals() {
    }

    public static Globals getInstance() {
        return Globals.GlobalsFactory.instance;
    }

    private static class GlobalsFactory {
        private static Globals instance = new Globals();
    }

    /**
     * Hands back the shared instance instead of this object.
     */
    public Object readResolve() {
        return getInstance();
    }
    //协议地址url
    private String agreementUrl = "http://www.baidu.com";
    public String getAgreementUrl() {
        return agreementUrl;
    }
    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    private boolean dailyNotificationOn = true;
    public boolean isDailyNotificationOn() {
        return dailyNotificationOn;
    }
    public void setDailyNotificationOn(boolean dailyNotificationOn) {
        this.dailyNotificationOn = dailyNotificationOn;
    }

    private boolean activityNotificationOn = true;
    public boolean isActivityNotificationOn() {
        return activityNotificationOn;
    }
    public void setActivityNotificationOn(boolean activityNotificationOn) {
        this.activityNotificationOn = activityNotificationOn;
    }
}
