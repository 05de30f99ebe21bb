/*
 * Feeds a ListView one people_row_layout row per PeopleItem, with its name, score and device id.
 * The list is kept by reference, so the caller's later changes show on the next redraw. Each row
 * view carries a ViewHolder in its tag, so a recycled view reuses its text views.
 */
package com.melsaria.administrator.jeudu24game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.ListPeople.PeopleItem;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
    private ArrayList<PeopleItem> listData;
    private LayoutInflater layoutInflater;

    public CustomListAdapter(Context aContext, ArrayList<PeopleItem> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its three text views are cached in the tag, so a reused view
        // skips findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.people_row_layout, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.scoreView = (TextView) convertView.findViewById(R.id.score);
            holder.deviceView = (TextView) convertView.findViewById(R.id.id_device);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(listData.get(position).getName());
        // Score is a String, so setText shows it as text rather than taking it as a resource id.
        holder.scoreView.setText(listData.get(position).getScore());
        holder.deviceView.setText(listData.get(position).getDeviceID());

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView scoreView;
        TextView deviceView;
    }
}
