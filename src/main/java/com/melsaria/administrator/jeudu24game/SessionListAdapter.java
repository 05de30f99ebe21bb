/*
 * Feeds a ListView with SessionItem rows built from session_row_layout. It keeps the caller's list
 * by reference and uses each position as the row id, so getCount, getItem and getView all index
 * the same list. getView reuses row views through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.melsaria.administrator.jeudu24game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.ListPeople.SessionItem;

import java.util.ArrayList;

public class SessionListAdapter extends BaseAdapter {
    private ArrayList<SessionItem> listData;
    private LayoutInflater layoutInflater;


    public SessionListAdapter(Context aContext, ArrayList<SessionItem> listData) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout parameters on the row's root in the XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.session_row_layout, null);
            holder = new ViewHolder();
            holder.ID_DeviceView = (TextView) convertView.findViewById(R.id.id_device);
            holder.ID_GameView = (TextView) convertView.findViewById(R.id.id_game);
            holder.scoreView = (TextView) convertView.findViewById(R.id.score);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.activeView = (TextView) convertView.findViewById(R.id.active);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.position = (TextView) convertView.findViewById(R.id.tvPosition);
            holder.colorView = (ImageView) convertView.findViewById(R.id.imageView5);
            holder.colorStatus = (ImageView) convertView.findViewById(R.id.imageStatus);
            holder.colorOnline = (ImageView) convertView.findViewById(R.id.onlineStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Despite the view's name, this shows the player's name; "" + turns a null name into
        // "null".
        holder.ID_DeviceView.setText("" + listData.get(position).getName());
        holder.ID_GameView.setText("" + listData.get(position).getID_Game());
        holder.scoreView.setText("" + listData.get(position).getScore());
        // The status cell always reads "AA"; only its color comes from the item.
        holder.statusView.setText("AA");
        holder.statusView.setTextColor(listData.get(position).getStatusColor());
        holder.colorOnline.setImageResource(listData.get(position).getOnlineStatusImgID());
        holder.activeView.setText(listData.get(position).getActive());
        holder.position.setText(listData.get(position).getPosition());

        // An item whose color was never set (0) gives a transparent swatch.
        holder.colorView.setBackgroundColor(listData.get(position).getColor());
        // Unboxes the Boolean, so an item whose flag was never set throws NullPointerException
        // here.
        if(listData.get(position).getUnReadMessage()){
            holder.colorStatus.setImageResource(R.drawable.mail_on);
        } else {
            holder.colorStatus.setImageResource(R.drawable.mail_off);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView, ID_DeviceView, ID_GameView,
                scoreView, statusView,activeView,
                position;
        ImageView colorView, colorStatus, colorOnline;
    }
}
