/*
 * Lists red packets, each with a selectable marker, and tapping a row changes which packets are
 * selected. getView fills a recycled row from one ClRedPacket and installs a click listener that
 * calls toggleSelect, which flips that packet's select flag and then redraws the whole list.
 * Packets whose isCpIsAdd is true toggle on their own and are drawn with a checkbox background.
 * The other packets act as a radio group and are drawn with a radio background.
 */
package im.fenqi.qumanfen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import im.fenqi.common.utils.DateUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.ClRedPacket;

import java.util.ArrayList;

public class RedPacketAdapter extends BaseAdapter {
    /**
     * A private list holding the same packet objects as the caller's list, so selection flags
     * change on shared objects while the order and size stay separate; a null argument leaves it
     * empty.
     */
    private ArrayList<ClRedPacket> packets = new ArrayList<>();

    public RedPacketAdapter(ArrayList<ClRedPacket> packets) {
        if (packets != null) {
            this.packets.clear();
            this.packets.addAll(packets);
        }
    }

    /**
     * Example: A and B have isCpIsAdd false and B is selected, while C has isCpIsAdd true and is
     * selected; tapping A selects A, clears B and leaves C selected. Tapping C only flips C.
     * Tapping an already selected radio packet deselects it, which leaves no radio packet
     * selected.
     */
    private void toggleSelect(int position) {
        ClRedPacket packet = packets.get(position);
        packet.setSelect(!packet.isSelect());
        if (!packet.isCpIsAdd()) {
            for (int idx = 0; idx < packets.size(); idx++) {
                ClRedPacket item = packets.get(idx);
                if (position != idx && !item.isCpIsAdd()) {
                    item.setSelect(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packets.size();
    }

    @Override
    public Object getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a packet's id changes if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RedPacketViewHolder holder;
        // Inflates the row and caches its child views only for a new row; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.red_packets_list_item,parent,false);
            holder = new RedPacketViewHolder();
            holder.backgroundView = convertView.findViewById(R.id.rl_amount);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.amountView = convertView.findViewById(R.id.tv_amount);
            holder.requirementView = convertView.findViewById(R.id.tv_requirement);
            holder.validDateView = convertView.findViewById(R.id.tv_valid_date);
            holder.descView = convertView.findViewById(R.id.tv_desc);
            holder.checkButton = convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (RedPacketViewHolder)convertView.getTag();
        }

        final ClRedPacket packet = packets.get(position);
        holder.titleView.setText(packet.getCpName());
        // The cast truncates toward zero, so an amount of 9.9 shows as 9.
        holder.amountView.setText(String.valueOf((int) packet.getCpAmount()));
        int maxMoney = (int) packet.getCpMaxLoan();
        int minMoney = (int) packet.getCpMinLoan();
        // A real range uses the two-value requirement text. Equal limits, or a maximum below the
        // minimum, fall back to the text that shows only the minimum.
        if (maxMoney > minMoney) {
            holder.requirementView.setText(App.getInstance().getString(R.string.red_packet_requirement1, minMoney, maxMoney));
        } else {
            holder.requirementView.setText(App.getInstance().getString(R.string.red_packet_requirement2, minMoney));
        }
        holder.descView.setText(packet.getCpDesc());
        String startDateStr = DateUtils.getDateStr(packet.getCpStartDate(), "yyyy.MM.dd");
        String endDateStr = DateUtils.getDateStr(packet.getCpEndDate(), "yyyy.MM.dd");
        holder.validDateView.setText(App.getInstance().getString(R.string.red_packet_valid_date, startDateStr, endDateStr));
        holder.checkButton.setSelected(packet.isSelect());
        // Set again on every bind so that a recycled row reports its current position, not the one
        // it was first built for.
        convertView.setOnClickListener(v -> {
            onItemClick(position, v);
        });

        holder.checkButton.setBackgroundResource(packet.isCpIsAdd() ? R.drawable.checkbox_bg : R.drawable.radio_bg);
        int backgroundRes = 0;
        // Statuses other than 10, 20, 30 and 40 get no background, so a recycled row does not keep
        // the previous row's.
        switch (packet.getCpStatus()) {
            case 10:
                backgroundRes = R.mipmap.red_packet_left_bg_available;
                break;
            case 20:
                backgroundRes = R.mipmap.red_packet_left_bg_undue;
                break;
            case 30:
            case 40:
                backgroundRes = R.mipmap.red_packet_left_bg_used;
                break;
        }
        if (backgroundRes != 0) {
            holder.backgroundView.setBackgroundResource(backgroundRes);
        } else {
            holder.backgroundView.setBackground(null);
        }
        return convertView;
    }

    private  void onItemClick(int position, View v) {
        toggleSelect(position);
    }

    static class RedPacketViewHolder {
        ViewGroup backgroundView;
        TextView titleView;
        TextView amountView;
        TextView requirementView;
        TextView descView;
        TextView validDateView;
        ImageButton checkButton;
    }
}
