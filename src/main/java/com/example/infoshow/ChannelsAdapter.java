/*
 * Feeds a ListView one row per channel: the name is the channel type's description and the value
 * is its readings followed by the unit. Its two static helpers are shared, and ListAdapter calls
 * both for its history rows. reading builds the value text, and row inflates or reuses an
 * item_data view and fills in both texts. setAllDatas replaces the whole list and asks the view to
 * redraw.
 */
package com.example.infoshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a channel of the current snapshot: its type, its readings and unit.
 */
public class ChannelsAdapter extends BaseAdapter {
    private final Context context;
    private List<DataBean.ChannelsBean> allDatas = new ArrayList<>();

    public ChannelsAdapter(Context context) {
        this.context = context;
    }

    public void setAllDatas(List<DataBean.ChannelsBean> allDatas) {
        this.allDatas = allDatas;
        notifyDataSetChanged();
    }

    /**
     * "v1 v2 unit" of one channel.
     */
    static String reading(DataBean.ChannelsBean channel) {
        StringBuilder builder = new StringBuilder();
        for (DataBean.NameBean value : channel.getValues()) {
            builder.append(value.getDescription()).append(" ");
        }
        // Each value description is followed by a space, so the unit comes straight after it:
        // values "45" and unit "ppm" give "45 ppm". With no values the result is the unit alone.
        return builder.append(channel.getUnit().getName()).toString();
    }

    /**
     * A row of item_data with its two texts.
     */
    static View row(Context context, View convertView, ViewGroup parent, String name, String value) {
        // A recycled row already holds the item_data layout, so only a null one is inflated; false
        // keeps the new view detached, since the ListView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_data, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(name);
        ((TextView) convertView.findViewById(R.id.tvValue)).setText(value);
        return convertView;
    }

    @Override
    public int getCount() {
        return allDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return allDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataBean.ChannelsBean channel = allDatas.get(position);
        return row(context, convertView, parent, channel.getType().getDescription(), reading(channel));
    }
}
