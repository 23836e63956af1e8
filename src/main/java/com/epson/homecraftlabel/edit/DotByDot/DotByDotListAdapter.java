/*
 * Renders each ImageFrameItem of the inherited item list as one list row that shows the frame
 * bitmap and a check mark. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag. The layout is inflated and its children looked up only when no row is offered for reuse.
 */
package com.epson.homecraftlabel.edit.DotByDot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.edit.AbsFrameListAdapter;
import com.epson.homecraftlabel.edit.ImageFrameItem;

public class DotByDotListAdapter extends AbsFrameListAdapter
{
    public DotByDotListAdapter(Context context, String selectedName)
    {
        super(context, selectedName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is built and its
        // holder stored as its tag, which lets later reuse skip findViewById.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.fragment_list_frame_item, parent, false);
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

        if (frameItem.isChecked())
        {
            holder.imageChecked.setVisibility(View.VISIBLE);
        }
        else
        {
            // Visibility is set in both branches because a recycled row may still show the
            // previous item's check mark; INVISIBLE rather than GONE keeps the mark's space, so
            // the row layout does not shift.
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder
    {
        private ImageView frameImage;

        private ImageView imageChecked;
    }
}
