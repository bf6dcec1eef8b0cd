/*
 * Builds and shows a confirm-delete alert for an address, and keeps the last builder in a static
 * field.
 */
package com.dorlalor.business.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 各种对话框
 */
public class Dialog {

    public static AlertDialog.Builder confirmDeleteDialog = null;

    //点击事件
    private static DialogInterface.OnClickListener clickEvent = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both buttons share this listener, which only prints; AlertDialog passes
            // BUTTON_POSITIVE (-1) for 确定 and BUTTON_NEGATIVE (-2) for 取消, and closes the dialog
            // itself.
            System.out.println("=============dialog:" + dialog);
            System.out.println("=============which:" + which);
        }
    };

    //显示确认删除的对话框
    public static void showConfirmDeleteDialog(Context context) {
        // A new builder is made on every call and replaces the one stored before.
        confirmDeleteDialog = new AlertDialog.Builder(context);
        confirmDeleteDialog.setTitle("提示");
        confirmDeleteDialog.setMessage("q确认要删除该条地址？");
        confirmDeleteDialog.setPositiveButton("确定", clickEvent);
        confirmDeleteDialog.setNegativeButton("取消", clickEvent);
        confirmDeleteDialog.show();
    }


}
