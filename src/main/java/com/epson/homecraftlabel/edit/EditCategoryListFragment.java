/*
 * Shows a full-screen dialog with no title that lists the parent edit fragment's categories. The
 * parent must be a BaseEditWithHeaderFragment. It supplies the category map, the initial category
 * and the current position, and a tapped row becomes a changePage call on it. The adapter is
 * emptied in onPause and rebuilt in onResume, so the rows are rebuilt from the parent's current
 * state on each resume. Done only dismisses the dialog.
 */
package com.epson.homecraftlabel.edit;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epson.homecraftlabel.R;

public class EditCategoryListFragment extends DialogFragment {

    protected ListView mListView;
    protected EditCategoryListAdapter mAdapter;
    protected BaseEditWithHeaderFragment mParentFragment;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException when the parent is another fragment type; getParentFragment()
        // is null when the dialog is shown straight from an activity.
        mParentFragment = (BaseEditWithHeaderFragment) getParentFragment();
        mAdapter = new EditCategoryListAdapter(getActivity(), mParentFragment.getCategoryMap(), mParentFragment.getInitialCategory());
        Dialog dialog = new Dialog(getActivity());

        // requestFeature must be called before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        dialog.setContentView(R.layout.dialog_edit_category);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String title = getActivity().getResources().getString(R.string.Category);

        TextView tv_title = (TextView)dialog.findViewById(R.id.dialog_title);
        tv_title.setText(title);


        mListView = (ListView)dialog.findViewById(R.id.category_list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position follows the map's iteration order, so it is passed unchanged
                // to changePage as the pager page.
                EditCategoryItem category = mAdapter.getItem(position);
                String label = category.getLabel();
                mAdapter.setSelected(label);
                mAdapter.notifyDataSetChanged();

                mParentFragment.changePage(position);
            }
        });

        dialog.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditCategoryListFragment.this.dismiss();
            }
        });

        return dialog;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows dropped in onPause.
        mAdapter = new EditCategoryListAdapter(getActivity(), mParentFragment.getCategoryMap(), mParentFragment.getInitialCategory());
        mListView.setAdapter(mAdapter);
        // Checks the row at the parent's current position, replacing the initial-category check
        // made by the constructor.
        mAdapter.setSelected( mParentFragment.getCategoryPosition() );
    }

    @Override
    public void onPause() {
        super.onPause();
        // clearList sets the adapter's item list to null; the null check covers a pause that comes
        // before onCreateDialog has created the adapter.
        if (mAdapter != null)
            mAdapter.clearList();
    }

    /**
     * Has no null check, unlike onPause, so onCreateDialog must have run first.
     */
    public void clearList() {
        mAdapter.clearList();
    }
}
