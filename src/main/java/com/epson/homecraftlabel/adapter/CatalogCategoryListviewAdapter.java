/*
 * Supplies a list view with one checked-text row per string in the list given to the constructor,
 * and treats a null list as empty. Each row view is inflated once, then recycled, with its holder
 * stored in the view's tag so later binds skip the child lookup.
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

public class CatalogCategoryListviewAdapter extends BaseAdapter {

        protected ArrayList<String> mStringList = null;
        private LayoutInflater mLayoutInflater;

        public CatalogCategoryListviewAdapter(Context context, ArrayList<String> list) {
            mLayoutInflater = LayoutInflater.from(context);
            mStringList = list;
        }

        @Override
        public int getCount() {

            // A null list reports zero rows, so the list view never calls getItem or getView for
            // it.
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
            // The id is simply the position, so ids follow the order of the list rather than the
            // strings themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled view already carries the holder set in the other branch. A new view is
            // inflated against parent without being attached, so the parent's layout params apply
            // to its root.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.item_name, parent, false);
                holder = new ViewHolder();
                holder.textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }

            // getItem returns the string at this position, and it replaces whatever text the
            // recycled row showed before.
            String text = (String)getItem(position);
            holder.textView.setText(text);

            return convertView;
        }

        public static class ViewHolder {
            public CheckedTextView textView;
        }
    }
