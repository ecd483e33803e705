/*
 * Gson fills the private fields by reflection and the classes expose getters only. A key missing
 * from the JSON leaves its field null, or 0 for numbers. ResultBean holds the item list, and each
 * ItemsBean is one result.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * JSON answer of api/search, read with Gson.
 */
public class GoodsSearchData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Null when the answer has no "items" key, rather than an empty list.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Prices are in yuan. Serializable because it travels in a share Bundle.
         */
        public static class ItemsBean implements Serializable {
            private long itemId;
            private String title;
            private String pic;
            /**
             * With Gson's default naming the JSON key must match the field name exactly, capitals
             * included, so the key must be "SKUPrice".
             */
            private String SKUPrice;
            /**
             * Prices are strings, while the coupon amount below is an int.
             */
            private String price;
            private String recommend;
            private int itemType;
            private int quanMoney;
            private int sealCount;
            private int isTmall;
            private String itemcolumns;

            public long getItemId() {
                return itemId;
            }

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getSKUPrice() {
                return SKUPrice;
            }

            public String getPrice() {
                return price;
            }

            public String getRecommend() {
                return recommend;
            }

            public int getItemType() {
                return itemType;
            }

            public int getQuanMoney() {
                return quanMoney;
            }

            public int getSealCount() {
                return sealCount;
            }

            public int getIsTmall() {
                return isTmall;
            }

            public String getItemcolumns() {
                return itemcolumns;
            }
        }
    }
}
