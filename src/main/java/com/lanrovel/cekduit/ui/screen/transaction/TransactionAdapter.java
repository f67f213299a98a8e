/*
 * Binds a list of BankTransaction items to rows that show bank name, date, type, amount and
 * description. Rows whose item is flagged new get the highlight colour. Each such bind passes a
 * HighlightFade to the listener, which may start it at once or later. Ten seconds after a fade
 * starts, the item's flag is cleared and the row goes back to the light colour if it still shows
 * that item. The list is the one the caller passed in, so rows the caller appends are read from
 * the same object.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.domain.entity.BankTransaction;
import com.lanrovel.cekduit.util.CurrencyFormatter;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private List<BankTransaction> transactions;

    private String bankName;

    private AccountUpdateListener highlightListener;

    /**
     * Holds the row view, the list position it was bound at, and the colour to restore.
     */
    class HighlightFade {

        View view;

        int position;

        int highlightColor;

        HighlightFade(View view, int position, int color) {
            this.view = view;
            this.position = position;
            this.highlightColor = color;
        }

        /**
         * Must be called on a thread with a Looper, since new Handler() binds to the calling
         * thread. The item at the stored position is un-flagged after 10000 ms even if the row
         * view now shows something else.
         */
        void fadeHighlight() {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (transactions == null) {
                        return;
                    }
                    // Reads by the position captured at bind time, so it assumes the list has not
                    // been reordered or shortened meanwhile.
                    BankTransaction currentItem = transactions.get(position);
                    if (currentItem != null) {
                        currentItem.setIsNew(false);
                    }
                    // A row view recycled for another item in the meantime keeps that item's colour.
                    if (view != null && view.getTag() == currentItem) {
                        view.setBackgroundColor(highlightColor);
                    }
                }
            }, 10000);
        }

    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        ItemViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.layout = linearLayout;
        }

    }

    TransactionAdapter(Activity activity, List<BankTransaction> transactions, String bankName, AccountUpdateListener highlightListener) {
        this.activity = activity;
        this.transactions = transactions;
        this.bankName = bankName;
        this.highlightListener = highlightListener;
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        this.bindItem(viewHolder, position);
    }

    /**
     * Sets the row tag to the item. HighlightFade compares that tag by identity to tell whether
     * the view still shows the same item.
     */
    public void bindItem(ItemViewHolder viewHolder, int position) {
        BankTransaction item = this.transactions.get(position);
        int backgroundColor;
        if (item.isNew()) {
            backgroundColor = this.activity.getResources().getColor(R.color.colorHighlight);
        }
        else {
            backgroundColor = this.activity.getResources().getColor(R.color.colorLight);
        }
        viewHolder.layout.setBackgroundColor(backgroundColor);
        viewHolder.layout.setTag(item);
        TextView bankNameView = (TextView) viewHolder.layout.findViewById(R.id.transItemBank);
        bankNameView.setText(this.bankName);
        ((TextView) viewHolder.layout.findViewById(R.id.transItemDate)).setText(item.getDate());
        TextView itemType = (TextView) viewHolder.layout.findViewById(R.id.transItemType);
        // Only the exact type "DB" gets the debit colour; any other value gets the credit colour.
        if (item.getType().equals("DB")) {
            itemType.setTextColor(this.activity.getResources().getColor(R.color.transTypeDB));
        }
        else {
            itemType.setTextColor(this.activity.getResources().getColor(R.color.transTypeCR));
        }
        itemType.setText(item.getType());
        ((TextView) viewHolder.layout.findViewById(R.id.transItemAmount)).setText(CurrencyFormatter.formatRupiah(item.getAmount()));
        ((TextView) viewHolder.layout.findViewById(R.id.transItemDesc)).setText(item.getDescription());
        // Each bind of a still-new item creates a fresh HighlightFade, so scrolling a new row off
        // and back on hands over another fade.
        if (item.isNew()) {
            this.highlightListener.onUpdate(new HighlightFade(viewHolder.layout, position, this.activity.getResources().getColor(R.color.colorLight)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

}
