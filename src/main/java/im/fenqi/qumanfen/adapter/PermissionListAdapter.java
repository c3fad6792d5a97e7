/*
 * Shows a list of permission entries in a RecyclerView, each row inflated from the permission
 * dialog item layout and filled with the icon, title and description of one PermissionInfo.
 */
package im.fenqi.qumanfen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.PermissionInfo;

import java.util.List;

public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.PermissionViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later changes to this list show only after a
     * notify call on the adapter.
     */
    private List<PermissionInfo> permissions;

    public PermissionListAdapter(List<PermissionInfo> data) {
        this.permissions = data;
    }


    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_permission_dialog_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder viewHolder, int position) {
        PermissionInfo info = permissions.get(position);
        viewHolder.icon.setImageResource(info.icon);
        viewHolder.title.setText(info.title);
        viewHolder.desc.setText(info.desc);
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }


    /**
     * Looks up the three row views once, when the row is created, so that onBindViewHolder only
     * sets their content.
     */
    class PermissionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView title;

        TextView desc;

        PermissionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            desc = itemView.findViewById(R.id.tv_desc);

        }
    }
}
