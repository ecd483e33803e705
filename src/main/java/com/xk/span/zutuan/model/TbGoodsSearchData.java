/*
 * Gson maps the snake_case field names directly onto the answer's JSON keys. SearchTbFragment
 * reads getResults after each page, and a tapped ResultsBean is handed whole to the detail
 * activity.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * JSON answer of api/tbsearch, read with Gson.
 */
public class TbGoodsSearchData {
    /**
     * Null if the answer lacks "results"; SearchTbFragment calls size on what this returns.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * One Taobao result. Serializable because TbSearchDetailActivity gets it as the "item" extra.
     */
    public static class ResultsBean implements Serializable {
        private long num_iid;
        private String title;
        private int volume;
        private String coupon_info;
        /**
         * Kept as the string the service sends, with no numeric parsing here.
         */
        private String zk_final_price;
        private int user_type;
        private String pict_url;
        private String item_description;
        private String coupon_click_url;

        public long getNum_iid() {
            return num_iid;
        }

        public String getTitle() {
            return title;
        }

        public int getVolume() {
            return volume;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getPict_url() {
            return pict_url;
        }

        public String getItem_description() {
            return item_description;
        }

        public String getCoupon_click_url() {
            return coupon_click_url;
        }
    }
}
