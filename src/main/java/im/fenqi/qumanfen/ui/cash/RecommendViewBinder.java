/*
 * Binds RecommendProduct items to list rows for a multitype RecyclerView adapter. Each row shows a
 * Glide-loaded logo with a placeholder, title, description, up to two labels, the loan amount and
 * hint, and a button. Pressing the button opens a confirmation dialog through the FragmentManager
 * passed to the constructor. Confirming reports a click event under the product's name and loads
 * the product's button URL through SingleActivity.
 */
package im.fenqi.qumanfen.ui.cash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.dialog.RecommendDialog;
import im.fenqi.qumanfen.model.RecommendProduct;
import im.fenqi.qumanfen.server.UbtReporter;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 推荐列表ViewBinder
 */
public class RecommendViewBinder extends ItemViewBinder<RecommendProduct, RecommendViewBinder.ViewHolder> {

    /**
     * Used only to show the confirmation dialog, so it must still be valid whenever a row's button
     * is pressed.
     */
    private FragmentManager fragmentManager;

    public RecommendViewBinder(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.jd_entry_guide_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final RecommendProduct product) {
        final Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        Glide.with(holder.itemView)
            .load(product.getLogoUrl())
            .placeholder(R.mipmap.ic_pull_refresh)
            .into(holder.mIvLogo);

        //设置标题
        holder.mTvTitle.setText(product.getName());
        //设置描述
        holder.mTvDesc.setText(product.getDesc());

        // Rows are recycled, so both labels are hidden first. Otherwise a row reused from a
        // product with two labels would still show them for a product with one or none. For
        // example, with labels ["A"], only mTvLabel1 becomes visible, showing "A".
        holder.mTvLabel1.setVisibility(View.GONE);
        holder.mTvLabel2.setVisibility(View.GONE);
        //设置标签
        List<String> labels = product.getLabels();
        if (labels != null && !labels.isEmpty()) {
            holder.mTvLabel1.setVisibility(View.VISIBLE);
            holder.mTvLabel1.setText(labels.get(0));
            // The second label is shown whenever there are two labels or more. The view has room
            // for two.
            if (labels.size() >= 2) {
                holder.mTvLabel2.setVisibility(View.VISIBLE);
                holder.mTvLabel2.setText(labels.get(1));
            }
        }
        //设置金额和描述
        holder.mTvAmount.setText(product.getLoan());
        holder.mTvAmountDesc.setText(product.getLoanHint());

        //设置按钮
        holder.mTvStart.setText(product.getBtnDesc());
        // The listener is replaced on every bind, so it always refers to the product currently in
        // this row and not the one the row showed before.
        holder.mTvStart.setOnClickListener(view -> onClickButton(product, context, view));
    }

    /**
     * Only the dialog's positive action opens the product; dismissing it does nothing further. The
     * dialog is shown under the tag "recommend".
     */
    private void onClickButton(RecommendProduct product, Context context, View view) {
        new RecommendDialog.ConfirmBuilder()
            .setPositiveButton(null, () -> openProduct(product, context))
            .create()
            .show(fragmentManager, "recommend");
    }

    /**
     * The click is reported before navigation, keyed by product name, and the product's button URL
     * is what gets loaded.
     */
    private static void openProduct(RecommendProduct product, Context context) {
        UbtReporter.getInstance()
            .onClickEvent(product.getName());
        SingleActivity.easyLoad(context, product.getBtnUrl());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_logo)
        ImageView mIvLogo;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_desc)
        TextView mTvDesc;
        @BindView(R.id.tv_label1)
        TextView mTvLabel1;
        @BindView(R.id.tv_label2)
        TextView mTvLabel2;
        @BindView(R.id.tv_amount_desc)
        TextView mTvAmountDesc;
        @BindView(R.id.tv_amount)
        TextView mTvAmount;
        @BindView(R.id.tv_start)
        Button mTvStart;

        ViewHolder(View view) {
            super(view);
            // Fills the @BindView fields from view, so the layout must contain every bound id.
            ButterKnife.bind(this, view);
        }
    }
}
