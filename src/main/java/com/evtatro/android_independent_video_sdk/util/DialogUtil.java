/*
 * Shows the SDK's AlertDialogs for a mobile-network download warning, an exit confirmation and an
 * error message. Every button goes through run, which adapts a View.OnClickListener to the
 * dialog's listener. It hands the listener the clicked Button and then dismisses the dialog, so
 * callers do not close it themselves.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * SDK 的对话框: 每个按钮执行给定的监听器后关闭对话框
 */
public class DialogUtil {

    /**
     * which is the clicked button's constant (BUTTON_POSITIVE or BUTTON_NEGATIVE), so getButton
     * returns that Button; a null listener just closes the dialog.
     */
    private static DialogInterface.OnClickListener run(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
                // Dismissal comes after the listener and happens whether or not a listener was
                // given.
                dialog.dismiss();
            }
        };
    }

    public static void showMobileNetworkDialog(Activity activity, View.OnClickListener continueListener, View.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setMessage("当前为移动网络，继续下载将消耗流量")
                .setPositiveButton("继续下载", run(continueListener))
                .setNegativeButton("取消", run(cancelListener))
                .show();
    }

    /**
     * The cancel button gets run(null), so it only closes the dialog.
     */
    public static void showExitDialog(Activity activity, View.OnClickListener exitListener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出吗？")
                .setPositiveButton("退出", run(exitListener))
                .setNegativeButton("取消", run(null))
                .show();
    }

    /**
     * setCancelable(false) stops the back key and outside touches from closing it, leaving the OK
     * button as the user's only way out.
     */
    public static void showErrorDialog(Activity activity, String message, View.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", run(okListener))
                .show();
    }
}
