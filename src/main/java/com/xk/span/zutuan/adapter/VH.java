/*
 * Caches the views of an item row once per holder, so binding needs no repeated lookups. The
 * fields are package-private and are read by the adapters in this package. InnerVH reuses them
 * unchanged.
 */
package com.xk.span.zutuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xk.span.zutuan.R;

/**
 * Row holder of the item layouts. A view that a layout lacks stays null.
 */
public class VH extends RecyclerView.ViewHolder {
    TextView mTextTitle;
    TextView mQuanzhi;
    TextView mTextCount;
    TextView mTextSkuprice;
    TextView mTextPrice;
    /**
     * Declared as plain View, so the layout may use any view type for these ids.
     */
    View mTextPriceIcon;
    View mQuanhou;
    ImageView mItemTape;
    ImageView mImagePic;
    /**
     * The adapters add image views to this group at bind time.
     */
    ViewGroup mAddImage;
    View mShare;

    public VH(View itemView) {
        super(itemView);
        mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
        mQuanzhi = (TextView) itemView.findViewById(R.id.text_quanzhi);
        mTextCount = (TextView) itemView.findViewById(R.id.text_count);
        mTextSkuprice = (TextView) itemView.findViewById(R.id.text_skuprice);
        mTextPrice = (TextView) itemView.findViewById(R.id.text_price);
        mTextPriceIcon = itemView.findViewById(R.id.text_price_icon);
        mQuanhou = itemView.findViewById(R.id.text_quanhou);
        mItemTape = (ImageView) itemView.findViewById(R.id.image_tape);
        mImagePic = (ImageView) itemView.findViewById(R.id.image_pic);
        mAddImage = (ViewGroup) itemView.findViewById(R.id.linear_addImage);
        mShare = itemView.findViewById(R.id.image_share);
    }
}
