/*
 * Holds two permission name strings as public constants so code can refer to them by field name.
 */
package com.dorlalor.business;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dorlalor.business.permission.JPUSH_MESSAGE";
        public static final String business = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.toyou.business";
    }
}
