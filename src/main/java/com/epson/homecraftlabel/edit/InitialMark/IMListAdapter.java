/*
 * Renders each ImageFrameItem of the inherited item list as one grid cell with the frame bitmap
 * and a check mark. It matches the list adapter except for the cell layout and a SquareImageView
 * for the image. Recycled cells are reused through a ViewHolder kept in the view tag, so inflation
 * and view lookup happen only for new cells.
 */
package com.epson.homecraftlabel.edit.InitialMark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.edit.AbsFrameListAdapter;
import com.epson.homecraftlabel.edit.ImageFrameItem;
import com.epson.homecraftlabel.util.SquareImageView;

public class IMListAdapter extends AbsFrameListAdapter
{
    public IMListAdapter(Context context, String selectedName)
    {
        super(context, selectedName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.fragment_grid_frame_item, parent, false);
            holder = new ViewHolder();
            holder.frameImage = convertView.findViewById(R.id.image_frame);
            holder.imageChecked = convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageFrameItem frameItem = mItemList.get(position);
        holder.frameImage.setImageBitmap(frameItem.getBitmap());

        // Both branches set visibility because a reused cell may still carry the check mark of the
        // item it showed before; INVISIBLE keeps the mark's space, so the cell layout stays the
        // same.
        if (frameItem.isChecked())
        {
            holder.imageChecked.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder
    {
        /**
         * Because of this field type, image_frame in fragment_grid_frame_item must be a
         * SquareImageView; otherwise the generic findViewById assignment throws
         * ClassCastException.
         */
        private SquareImageView frameImage;

        private ImageView imageChecked;
    }
}
