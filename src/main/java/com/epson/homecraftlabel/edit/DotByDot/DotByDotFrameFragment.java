/*
 * Supplies the list-based variant of the frame picker by filling in AbsFrameFragment's hooks: the
 * shared frame title, a layout holding a ListView, and a DotByDotListAdapter seeded with the
 * current frame name. getListView reads rootView and mAdapter, so both must already be set when it
 * is called.
 */
package com.epson.homecraftlabel.edit.DotByDot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.edit.AbsFrameFragment;
import com.epson.homecraftlabel.edit.AbsFrameListAdapter;

public class DotByDotFrameFragment extends AbsFrameFragment
{

    @Override
    protected String getTitle()
    {
        return mActivity.getResources().getString(R.string.Frame_Title);
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_list_frame, container, false);
    }

    @Override
    protected AbsFrameListAdapter getAdapter(String currentFrameName)
    {
        return new DotByDotListAdapter(mActivity, currentFrameName);
    }

    @Override
    protected AbsListView getListView()
    {
        // The id must match a ListView in fragment_list_frame, or the assignment fails at runtime.
        ListView listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        return listView;
    }

}
