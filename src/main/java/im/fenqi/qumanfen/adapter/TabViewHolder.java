/*
 * Holds the tabBtn Button of a tab item view, so EnumTabAdapter can bind its text, selection and
 * clicks.
 */
package im.fenqi.qumanfen.adapter;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import im.fenqi.qumanfen.R;

public class TabViewHolder extends RecyclerView.ViewHolder {
    public Button tabButton;

    public TabViewHolder(View itemView) {
        super(itemView);
        tabButton = itemView.findViewById(R.id.tabBtn);
    }
}
