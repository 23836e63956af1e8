/*
 * Shows the font size list inside the editing activity, building its adapter from the activity's
 * current text size and tape-length mode once the activity exists. A tap on a different size marks
 * it checked, redraws the list and reports the new size through onChangeTextSize. The list is
 * emptied whenever the fragment pauses.
 */
package com.epson.homecraftlabel.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer.TextSize;

public class FontSizeListFragment extends ListFragment {

    protected EditCatalogActivity mActivity;
    protected FontSizeListAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (EditCatalogActivity)getActivity();
        mAdapter = new FontSizeListAdapter(mActivity, mActivity.getTextSize(), mActivity.isTapeLengthAuto());
        setListAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        mAdapter.clearList();
        super.onPause();
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FontSizeItem item = mAdapter.getItem(position);
        TextSize textSize = item.getTextSize();
        // Tapping the size that is already selected returns early, so the activity is not told of
        // a change that did not happen.
        if (mAdapter.getSelected() == textSize) {
            return;
        }
        mAdapter.setSelected(textSize);
        mAdapter.notifyDataSetChanged();

        // イベントをActivityに通知
        mActivity.onChangeTextSize(textSize);
    }

    public void clearList() {
        // Covers a call made before onActivityCreated has built the adapter.
        if (mAdapter == null) {
            return;
        }
        mAdapter.clearList();
    }

}
