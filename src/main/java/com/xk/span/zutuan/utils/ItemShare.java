package com.xk.span.zutuan.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.ShopInfor;

import java.io.Serializable;

/**
 * Asks the backend for an item's link and hands the adapter's handler a Message holding the item
 * under "data" and the link under "url". The plan link is used unless isAutoJump is 0.
 */
public class ItemShare {
    public static void itemShare(Context context, int isAutoJump, String androidPid, ShopInfor.ItemModel item, Handler handler) {
        share(context, isAutoJump, androidPid, item.getItemId(), item, handler);
    }

    public static void itemSearchShare(Context context, int isAutoJump, String androidPid, GoodsSearchData.ResultBean.ItemsBean item, Handler handler) {
        share(context, isAutoJump, androidPid, item.getItemId(), item, handler);
    }

    private static void share(Context context, int isAutoJump, String androidPid, long itemId, final Serializable item, final Handler handler) {
        boolean plan = isAutoJump != 0;
        ItemClickUtil.requestLink(ItemClickUtil.itemLinkApi(plan), ItemClickUtil.itemLinkRequest(context, plan, itemId, androidPid), new ItemClickUtil.LinkCallback() {
            @Override
            public void onLink(String link) {
                if (link != null) {
                    Bundle data = new Bundle();
                    data.putSerializable("data", item);
                    data.putString("url", link);
                    Message msg = handler.obtainMessage();
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
