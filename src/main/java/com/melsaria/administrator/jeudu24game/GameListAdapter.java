/*
 * Fills a list view with one row per GameItem, showing its ID, name and two parameters. The
 * adapter reads straight from the list it was given. getView inflates a row only when no recycled
 * view is offered. It keeps that row's four text views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups.
 */
package com.melsaria.administrator.jeudu24game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.ListPeople.GameItem;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {
    private ArrayList<GameItem> listData;
    private LayoutInflater layoutInflater;

    public GameListAdapter(Context aContext, ArrayList<GameItem> listData) {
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
        // The position doubles as the item ID, so an ID stays tied to an item only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.game_row_layout, null);
            holder = new ViewHolder();
            holder.idGameVIew = (TextView) convertView.findViewById(R.id.id_game);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.param1View = (TextView) convertView.findViewById(R.id.param1);
            holder.param2View = (TextView) convertView.findViewById(R.id.param2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Joining the ID to an empty string turns it into text, because an int passed straight to
        // setText would be read as a resource ID.
        holder.idGameVIew.setText(""+listData.get(position).getID());
        holder.nameView.setText(listData.get(position).getName());
        holder.param1View.setText(listData.get(position).getParam1());
        holder.param2View.setText(listData.get(position).getParam2());

        return convertView;
    }

    static class ViewHolder {
        TextView idGameVIew;
        TextView nameView;
        TextView param1View;
        TextView param2View;
    }
}
