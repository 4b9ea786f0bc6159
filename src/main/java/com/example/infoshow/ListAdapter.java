/*
 * Feeds a ListView one row per snapshot in the history, reusing ChannelsAdapter's item_data row
 * and reading text. setAllDatas replaces the list and triggers a redraw, and getView builds each
 * row's texts fresh on every call.
 */
package com.example.infoshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a snapshot of the history: its time, and each channel's reading and unit.
 */
public class ListAdapter extends BaseAdapter {
    private final Context context;
    private List<DataBean> allDatas = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public void setAllDatas(List<DataBean> allDatas) {
        this.allDatas = allDatas;
        notifyDataSetChanged();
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
        DataBean dataBean = allDatas.get(position);
        StringBuilder builder = new StringBuilder();
        for (DataBean.ChannelsBean channel : dataBean.getChannels()) {
            // Each channel adds "type:reading" and a newline, so a type description "X" with
            // reading "20.9 %" adds "X:20.9 %\n"; trim then drops the final newline.
            builder.append(channel.getType().getDescription()).append(":")
                    .append(ChannelsAdapter.reading(channel)).append("\n");
        }
        // Replacing "T" splits a timestamp written as date, T, time into two lines for the row
        // name, as the history test expects.
        return ChannelsAdapter.row(context, convertView, parent,
                dataBean.getTimeStamp().replace("T", "\n"), builder.toString().trim());
    }
}
