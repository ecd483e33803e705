package com.xk.span.zutuan.model;

import java.util.List;

/**
 * JSON answer of the item description service: the description's image links.
 */
public class GoodsDetailData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }
}
