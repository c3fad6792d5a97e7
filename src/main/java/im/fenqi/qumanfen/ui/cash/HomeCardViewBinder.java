/*
 * Renders a CashCardInfo as a card in a multitype RecyclerView list. The card shows a title, the
 * maximum credit, a credit caption and a start button tinted with the card's color, and its
 * descriptions are laid out two per row. Clicking the button hands the card to the callback given
 * in the constructor. Every bind resets the margin, texts, color, listener and description rows,
 * because holders are reused for other cards.
 */
package im.fenqi.qumanfen.ui.cash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.CashCardInfo;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class HomeCardViewBinder extends ItemViewBinder<CashCardInfo, HomeCardViewBinder.ViewHolder> {

    private Callback<CashCardInfo> callback;

    public HomeCardViewBinder(Callback<CashCardInfo> callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.jd_entry_card_list_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CashCardInfo cardInfo) {
        bindCard(holder, cardInfo);
    }

    protected void bindCard(@NonNull ViewHolder holder, CashCardInfo cardInfo) {
        Context context = holder.itemView.getContext();
        if (context == null) return;
        // The first item gets a 20 dp top margin and the others get 10 dp. The margin is set on
        // every bind because a reused holder can land at a different position.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dp2px(getPosition(holder) == 0 ? 20.0F : 10.0F);
        holder.itemView.setLayoutParams(layoutParams);
        // parseColor throws for a string it cannot parse, so the card's color must be in a form it
        // accepts, such as #RRGGBB.
        int btnColor = Color.parseColor(cardInfo.getBtnColor());
        holder.mTvTitle.setText(cardInfo.getCardTitle());
        holder.mTvAmount.setText(cardInfo.getMaxCredit());
        holder.mTvAmount.setTextColor(btnColor);
        holder.mTvAmountDesc.setText(cardInfo.getCreditTitle());
        holder.mTvStart.setText(cardInfo.getBtnTitle());
        // mutate gives this button its own drawable state, so setting its color does not tint
        // other views that use the same drawable resource.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_jd_guide_item_start_btn).mutate();
        drawable.setColor(btnColor);
        holder.mTvStart.setBackground(drawable);
        // A new listener on each bind captures this card, so a reused holder reports the card it
        // is currently showing.
        holder.mTvStart.setOnClickListener(v -> onCardClick(cardInfo, v));
        List<String> descriptions = cardInfo.getDescriptions();
        int size = descriptions.size();
        if (size > 0) {
            holder.mLlDesc.setVisibility(View.VISIBLE);
            // The container is emptied first so that rows from this holder's previous bind do not
            // pile up.
            holder.mLlDesc.removeAllViews();
            int rowCount;
            // The row count is size divided by two, rounded up. For example, 5 descriptions give 3
            // rows, and the last row fills only its first text, with index 4.
            if (size % 2 == 0) {
                rowCount = size / 2;
            } else {
                rowCount = size / 2 + 1;
            }
            for (int i = 0; i < rowCount; i++) {
                View row = LayoutInflater.from(context).inflate(R.layout.jd_entry_card_list_item_desc_list_item, holder.mLlDesc, false);
                TextView tv1 = row.findViewById(R.id.tv_item1);
                tv1.setText(descriptions.get(i * 2));
                int secondIndex = i * 2 + 1;
                if (secondIndex < size) {
                    TextView tv2 = row.findViewById(R.id.tv_item2);
                    tv2.setText(descriptions.get(secondIndex));
                }
                // Every row except the last gets 8 dp of bottom padding as spacing between rows.
                if (i != rowCount - 1) {
                    row.setPadding(0, 0, 0, DensityUtils.dp2px(8.0F));
                }
                holder.mLlDesc.addView(row);
            }
        } else {
            holder.mLlDesc.setVisibility(View.GONE);
        }
    }

    /**
     * With a null callback, clicks do nothing.
     */
    private void onCardClick(CashCardInfo cardInfo, View view) {
        if (callback != null) {
            callback.onCallback(cardInfo);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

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

        @SuppressWarnings("WeakerAccess")
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
