/*
 * Holds the signed-in user's details in static fields that any screen can read, and fills them
 * from the "loginInfo" preferences file in onCreate when the process starts. Until onCreate runs,
 * the fields keep their empty or false defaults. getPointList rebuilds a point list from the
 * "pointinfo" preferences file on each call and does not set the static pointlist.
 */
package com.dorlalor.business.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用来在程序启动时处理一些逻辑
 */
public class BaseApplication extends Application{
    public static String userName="";
    public static String userPassword="";
    public static String userqqName="";
    public static String userqqPicPath="";
    public static boolean isLogin=false;
    public static boolean isqqLogin=false;
    public static List<Point> pointlist = null;
    public static String uid = "";
    public static String token = "";
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Missing keys fall back to empty strings and false, so a first launch reads as logged
        // out.
        SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
        userName=sp.getString("userName", "");
        userPassword=sp.getString("userPassword", "");
        userqqName=sp.getString("userqqName", "");
        userqqPicPath=sp.getString("userqqPicPath","");
        isLogin=sp.getBoolean("loginStatus",false);
        isqqLogin=sp.getBoolean("qqloginStatus",false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    /**
     * Reads a count, then a pair of index-suffixed keys per point: a count of 2 yields points from
     * pointinfo_x0/pointinfo_y0 and pointinfo_x1/pointinfo_y1. A missing count gives an empty
     * list, and a missing coordinate becomes 0.
     */
    public List<Point> getPointList()
    {
        SharedPreferences sp=getSharedPreferences("pointinfo", MODE_PRIVATE);
        List<Point> lp=new ArrayList<Point>();
        int pointcount=sp.getInt("pointinfo_count", 0);
        for(int i=0;i<pointcount;i++)
        {   Point pt=new Point();
            pt.x=sp.getInt("pointinfo_x"+i, 0);
            pt.y=sp.getInt("pointinfo_y" + i, 0);
            lp.add(pt);
        }
        return lp;
    }
}
