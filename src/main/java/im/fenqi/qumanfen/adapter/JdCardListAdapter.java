/*
 * Fills a ListView with cash card offers, each row showing a title, a credit amount, an action
 * button and a two-column grid of description lines. Rows are recycled through a ViewHolder bound
 * by ButterKnife. The card's button color tints both the amount text and the button background,
 * and tapping the button hands the card to an optional CardClickListener.
 */
package im.fenqi.qumanfen.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.CashCardInfo;

import java.util.ArrayList;
import java.util.List;

public class JdCardListAdapter extends BaseAdapter {

    private ArrayList<CashCardInfo> cards = new ArrayList<>();
    private CardClickListener listener;

    /**
     * A null initial list leaves the adapter empty instead of failing.
     */
    public JdCardListAdapter(List<CashCardInfo> initCards, CardClickListener listener) {
        this.listener = listener;
        if (initCards != null) {
            cards.clear();
            cards.addAll(initCards);
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_entry_card_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CashCardInfo cardInfo = cards.get(position);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // card needs a valid button color.
        int btnColor = Color.parseColor(cardInfo.getBtnColor());

        holder.mTvTitle.setText(cardInfo.getCardTitle());
        holder.mTvAmount.setText(cardInfo.getMaxCredit());
        holder.mTvAmount.setTextColor(btnColor);
        holder.mTvAmountDesc.setText(cardInfo.getCreditTitle());
        holder.mTvStart.setText(cardInfo.getBtnTitle());
        // mutate() gives this row its own drawable state, so setting the color here does not
        // recolor other views that use the same drawable resource.
        GradientDrawable drawable = (GradientDrawable) parent.getContext().getResources().getDrawable(R.drawable.bg_jd_guide_item_start_btn).mutate();
        drawable.setColor(btnColor);
        holder.mTvStart.setBackground(drawable);
        holder.mTvStart.setOnClickListener((v) -> notifyCardClick(cardInfo, v));

        List<String> descriptions = cardInfo.getDescriptions();
        int descCount = descriptions.size();
        if (descCount > 0) {
            holder.mLlDesc.setVisibility(View.VISIBLE);
            // A recycled row still holds the previous card's description rows, so they are removed
            // before the new ones are added.
            holder.mLlDesc.removeAllViews();
            // two descriptions per row
            int rowCount = descCount % 2 == 0 ? descCount / 2 : descCount / 2 + 1;
            for (int i = 0; i < rowCount; i++) {
                View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_entry_card_list_item_desc_list_item, holder.mLlDesc, false);
                TextView tv1 = rowItem.findViewById(R.id.tv_item1);
                tv1.setText(descriptions.get(i * 2));
                if ((i * 2 + 1) < descCount) {
                    TextView tv2 = rowItem.findViewById(R.id.tv_item2);
                    tv2.setText(descriptions.get(i * 2 + 1));
                }
                // Every row except the last gets 8dp of bottom padding as spacing between rows.
                if (i != rowCount - 1) {
                    rowItem.setPadding(0, 0, 0, DensityUtils.dp2px(8.0F));
                }
                holder.mLlDesc.addView(rowItem);
            }
        } else {
            holder.mLlDesc.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void notifyCardClick(CashCardInfo cardInfo, View v) {
        if (listener != null) {
            listener.onClick(cardInfo);
        }
    }

    /**
     * A null list is ignored: the current cards stay and no refresh is triggered.
     */
    public void updateData(List<CashCardInfo> cards) {
        if (cards != null) {
            this.cards.clear();
            this.cards.addAll(cards);
            this.notifyDataSetChanged();
        }
    }


    static class ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_amount)
        TextView mTvAmount;
        @BindView(R.id.tv_amount_desc)
        TextView mTvAmountDesc;
        @BindView(R.id.ll_desc)
        LinearLayout mLlDesc;
        @BindView(R.id.tv_start)
        Button mTvStart;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Receives the card whose start button was tapped; the tapped view itself is not passed on.
     */
    public interface CardClickListener {
        void onClick(CashCardInfo cardInfo);
    }
}
