/*
 * Adds a header fragment with a title and Done/Cancel buttons to the sliding edit fragment. In
 * onCreateView it caches the activity and adds a HeaderEditActionFragment over
 * android.R.id.content, set to slide Down. Header taps come back through the HeaderButtonListener
 * methods. These run the doAccept or doCancel hook and then call the activity's resetAll.
 * changePage drives mViewPager, so that field must be set before a page change is requested.
 */
package com.epson.homecraftlabel.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.epson.homecraftlabel.EditCatalogBaseActivity;
import com.epson.homecraftlabel.R;

import java.util.Map;

public class BaseEditWithHeaderFragment extends BaseEditFragment implements HeaderEditActionFragment.HeaderButtonListener {

    /**
     * Index returned by getCategoryPosition; it starts at 0 and nothing in this class changes it.
     */
    protected int mPosiotion = 0;
    protected EditCatalogBaseActivity mActivity;
    private HeaderEditActionFragment mHeaderFragment;
    protected View rootView;
    protected ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Cached before createHeader, because getTitle reads resources through mActivity.
        mActivity = (EditCatalogBaseActivity) getActivity();

        createHeader();
        return view;
    }

    private void createHeader() {
        mHeaderFragment = new HeaderEditActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", getTitle());
        // The arguments are set first: setTransitionType writes into them.
        mHeaderFragment.setArguments(bundle);
        mHeaderFragment.setTransitionType(TransitionType.Down);
        mHeaderFragment.setOnTapListener(this);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Added to the activity's content view through the parent manager, so the header lies over
        // the whole screen instead of inside this fragment's container.
        transaction.add(android.R.id.content, mHeaderFragment);
        transaction.commit();
    }

    @Override
    public void onTapDone() {
        doAccept();
        // Only Done marks the document as edited; Cancel skips this step.
        mActivity.setEdited(true);
        mActivity.resetAll();
    }

    @Override
    public void onTapCancel() {
        doCancel();
        mActivity.resetAll();
    }

    /**
     * Default header title; subclasses override it for their own screens.
     */
    protected String getTitle() {
        return mActivity.getResources().getString(R.string.Color);
    }

    protected void doAccept(){}

    public void doCancel(){
    }

    public void changePage(int position) {
        mViewPager.setCurrentItem(position);
        setPagerPostion(position);
    }
    protected void setPagerPostion(int position) {

    }

    public Map<String, Integer> getCategoryMap() { return null; }
    public String getInitialCategory() { return null; }
    public int getCategoryPosition() { return mPosiotion; }

}
