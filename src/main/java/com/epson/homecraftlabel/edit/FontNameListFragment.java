/*
 * Lists the fonts to choose from. When one is tapped it moves the check mark and passes the font
 * name to EditCatalogActivity.onChangeFontName. The adapter is created in onViewCreated and
 * emptied in onPause.
 */
package com.epson.homecraftlabel.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.font.FontInfo;

public class FontNameListFragment extends ListFragment {

    protected EditCatalogActivity mActivity;
    protected FontNameListAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = (EditCatalogActivity) getActivity();

        mAdapter = new FontNameListAdapter(mActivity);

        this.setListAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        // Runs before super.onPause and needs the adapter that onViewCreated created.
        mAdapter.clearList();
        super.onPause();
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FontInfo font = mAdapter.getItem(position);
        String fontName = font.fontName;

        // setSelected only changes the items' flags, so the ListView must be told to redraw.
        mAdapter.setSelected(fontName);
        mAdapter.notifyDataSetChanged();

        mActivity.onChangeFontName(fontName);
    }

    /**
     * The null check covers calls made before onViewCreated has created the adapter.
     */
    public void clearList() {
        if (mAdapter == null)
            return;

        mAdapter.clearList();
    }

}
