/*
 * Each method builds an AlertDialog and shows it at once, with a single button that only closes
 * it.
 */
package com.xk.span.zutuan.common;

import android.app.AlertDialog;
import android.content.Context;

import com.xk.span.zutuan.utils.GetPidData;

/**
 * The user page's information dialogs.
 */
public class DialogUi {
    public static void dialogRule(Context context, String rule) {
        new AlertDialog.Builder(context).setTitle("签到规则").setMessage(rule).setPositiveButton("知道了", null).show();
    }

    public static void dialogShareApp(Context context) {
        // Reads the stored config when called. Before the launcher has saved one, both links are
        // empty strings.
        GetPidData pidData = new GetPidData(context);
        new AlertDialog.Builder(context).setTitle("分享APP")
                .setMessage("安卓下载：" + pidData.mAndroidUrl + "\n苹果下载：" + pidData.mIosUrl)
                .setPositiveButton("知道了", null).show();
    }

    /**
     * Shows the WeChat and QQ values passed in verbatim.
     */
    public static void ServiceDialog(Context context, String wechat, String qq) {
        new AlertDialog.Builder(context).setTitle("联系客服")
                .setMessage("微信：" + wechat + "\nQQ：" + qq)
                .setPositiveButton("知道了", null).show();
    }
}
