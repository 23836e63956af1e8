/*
 * List fragment for picking text alignment; its host activity must be EditCatalogActivity because
 * of the cast. The adapter starts from the activity's current alignment and is emptied on pause. A
 * click moves the check mark and reports the alignment to the activity.
 */
package com.epson.homecraftlabel.edit;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.epson.homecraftlabel.EditCatalogActivity;

public class AlignListFragment extends ListFragment {

    protected EditCatalogActivity mActivity;
    protected AlignListAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mActivity = (EditCatalogActivity) getActivity();
        this.mAdapter = new AlignListAdapter(this.mActivity,this.mActivity.getTextAlign());
        setListAdapter(this.mAdapter);
    }

    @Override
    public void onPause() {
        // Empties the list on every pause, so the adapter holds no items until the fragment
        // creates a new one.
        this.mAdapter.clearList();
        super.onPause();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AlignItem itemAlign = this.mAdapter.getItem(position);

        Paint.Align align = itemAlign.getAlign();
        this.mAdapter.setSelected(align);
        this.mAdapter.notifyDataSetChanged();

        this.mActivity.onChangeTextAlign(align);
    }

    public void clearList() {
        // The adapter exists only after onActivityCreated, so earlier calls do nothing.
        if (mAdapter == null) {
            return;
        }
        this.mAdapter.clearList();
    }
}
