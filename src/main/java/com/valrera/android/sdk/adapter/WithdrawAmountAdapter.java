/*
 * Binds each withdrawal amount item to a tile that shows its balance with a currency suffix. The
 * tile's background depends on the item's type, its remaining count and the selected index. Clicks
 * on items that can still be chosen go to a callback.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

public class WithdrawAmountAdapter extends  BaseAdapter<WithdrawItemV3> {

    private OnWithdrawAmountCallback callback;
    /**
     * Starts at 0, so the first item is drawn as selected until setCurrentPosition is called.
     */
    private int currentPosition;

    public WithdrawAmountAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bindData(BaseViewHolder holder, WithdrawItemV3 item, int position) {
        TextView tvAmount = holder.getTextView(R.id.tv_amount);
        tvAmount.setText(item.balance + "元");

        // A type 1 item with residue 0 or less shows the over background, unless it is the
        // selected index, in which case it keeps the select background.
        if (item.type == 1) {
            if (item.residue > 0) {
                tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.ic_nw_select : R.mipmap.ic_nw_unselect);
            } else {
                tvAmount.setBackgroundResource(currentPosition != position ? R.mipmap.ic_nw_over : R.mipmap.ic_nw_select);
            }
        } else {
            tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.ic_nw_select : R.mipmap.ic_nw_unselect);
        }

        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                // Clicks on exhausted type 1 items never reach the callback, and with no callback
                // set no click does anything.
                if (item.type == 1 && item.residue <= 0) {
                } else {
                    callback.onAmountItem(position);
                }
            }
        });
    }

    /**
     * This only stores the index, because bindData reads it at bind time; backgrounds change only
     * when items are bound again.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setOnWithdrawAmountCallback(OnWithdrawAmountCallback callback) {
        this.callback = callback;
    }

    public interface OnWithdrawAmountCallback {
        void onAmountItem(int position);
    }
}
