/*
 * Declares one callback that takes a request code, a result code and a result intent.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;

public interface OnTabActivityResultListener {
    void onTabActivityResult(int requestCode, int resultCode, Intent data);  

}
