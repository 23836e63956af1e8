/*
 * Supplies the grid-based variant of the frame picker by filling in AbsFrameFragment's hooks: the
 * shared frame title, a layout holding a GridView, and an IMListAdapter seeded with the current
 * frame name. getListView attaches mAdapter to the grid found in rootView, so both must be set
 * before it runs.
 */
package com.epson.homecraftlabel.edit.InitialMark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.edit.AbsFrameFragment;
import com.epson.homecraftlabel.edit.AbsFrameListAdapter;

public class IMFrameFragment extends AbsFrameFragment
{

    @Override
    protected String getTitle()
    {
        return mActivity.getResources().getString(R.string.Frame_Title);
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_grid_frame, container, false);
    }

    @Override
    protected AbsFrameListAdapter getAdapter(String currentFrameName)
    {
        return new IMListAdapter(mActivity, currentFrameName);
    }

    @Override
    protected AbsListView getListView()
    {
        GridView gridView = rootView.findViewById(R.id.gridview);
        gridView.setAdapter(mAdapter);
        return gridView;
    }

}
