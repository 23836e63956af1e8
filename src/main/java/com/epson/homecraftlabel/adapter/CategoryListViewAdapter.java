/*
 * Backs a list view with checked-text rows, one per string. Size and items are read from the list
 * held by reference, so changes to that list show on the next refresh. A null list counts as
 * empty.
 */
package com.epson.homecraftlabel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.epson.homecraftlabel.R;

import java.util.ArrayList;

public class CategoryListViewAdapter extends BaseAdapter {

    protected ArrayList<String> mStringList = null;
    private LayoutInflater mLayoutInflater;

    public CategoryListViewAdapter(Context context, ArrayList<String> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mStringList = list;
    }

    @Override
    public int getCount() {

        // With a null list the adapter reports no rows, so getView is never reached.
        if (mStringList == null) {
            return 0;
        } else {
            return mStringList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mStringList == null) {
            return null;
        } else {
            return mStringList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder kept in the tag avoids a findViewById on every bind of a reused row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.item_name, parent, false);
            holder = new ViewHolder();
            holder.textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }

        // The row text is overwritten on every bind, so a recycled row never keeps the previous
        // position's string.
        String text = (String)getItem(position);
        holder.textView.setText(text);

        return convertView;
    }

    public static class ViewHolder {
        public CheckedTextView textView;
    }
}
