/*
 * Shows a list of items below an optional header at adapter position 0, so every item position is
 * shifted by one while a header is set. With a header and 3 items, getItemCount gives 4 and
 * position 2 binds item 1. Subclasses supply only onCreate and onBind for item rows. This class
 * handles the header, the grid span and the click wiring.
 */
package com.xk.span.zutuan.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xk.span.zutuan.model.ShopInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * An item list under an optional header view that spans the whole row. Subclasses make and bind
 * the item rows; a tap on a row reports its item.
 */
public abstract class BaseShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private View mHeaderView;
    private List<ShopInfor.ItemModel> mDatas = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * Without a header, getItemViewType never returns TYPE_HEADER and positions map straight to
     * items.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Appends to the current list; only clearDatas removes items.
     */
    public void addDatas(List<ShopInfor.ItemModel> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearDatas() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while a header view is set.
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The lookup is installed only when the list already has a GridLayoutManager at attach
            // time. It gives the header row every span, so it fills the full width, and gives each
            // item one span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A view can have only one parent, so the header is detached from any earlier parent
            // before it is wrapped again.
            if (mHeaderView.getParent() != null) {
                ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            }
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // The item index is captured per bind. The click listener made here reports that index and
        // item, not the holder's later position.
        final int realPosition = mHeaderView == null ? position : position - 1;
        final ShopInfor.ItemModel data = mDatas.get(realPosition);
        onBind(viewHolder, realPosition, data);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(realPosition, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so the count stays in step with getItemViewType and the
        // shift in onBindViewHolder.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, ShopInfor.ItemModel data);

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }
}
