/*
 * Shows a list of frames for the image being edited and reports the chosen frame to the host
 * activity. onCreateView sizes the root view to the screen height left after the system bars and
 * the popup menu, then builds the adapter from the current bitmap file path. A tap puts the tapped
 * item's frame onto the original image path and passes the resulting path to the activity.
 * orgImageFilePath is set only by setImageFilePath, so call that first. Both item clicks and
 * doCancel depend on it.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.status.CatalogImageFileHelper;

import java.io.InputStream;

public abstract class AbsFrameFragment  extends BaseEditWithHeaderFragment {
    protected View rootView;
    protected AbsFrameListAdapter mAdapter;
    protected String orgImageFilePath;

    public interface ChangeFrameListener {
        void onChangeFrame(String filePath);
        void onRevertFrame();
    }

    abstract protected AbsListView getListView();
    abstract protected View getRootView(LayoutInflater inflater, ViewGroup container);
    abstract protected AbsFrameListAdapter getAdapter(String path);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = getRootView(inflater, container);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

        // The display comes from the activity on API 30 and later, and from the WindowManager
        // before that. Both heights below are read from it.
        WindowManager windowManager = (WindowManager)this.mActivity.getSystemService(Context.WINDOW_SERVICE);
        int actual_display_height; // real display height including system bars
        int display_height; // display height available to the app

        Display display = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = this.mActivity.getDisplay();
        }else{
            display = windowManager.getDefaultDisplay();
        }
        Rect rectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        //get the real display height
        Point point_1 = new Point();
        display.getRealSize(point_1);
        actual_display_height = point_1.y;

        // On API 30 and later the usable height is the window bounds minus the navigation-bar and
        // display-cutout insets. On older versions it is Display.getSize.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;
            Rect bounds = windowMetrics.getBounds();
            display_height = (new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight)).getHeight();
        }else{
            Point point_2 = new Point();
            display.getSize(point_2);
            display_height = point_2.y;
        }

        Rect rectangle2 = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle2);
        final int statusBarHeight = rectangle2.top; // status bar height
        // With a cutout, l_notch equals the status-bar height and is added back into the bar
        // difference. The status bar then counts once, inside the difference, rather than twice.
        int l_notch = 0;
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets.getDisplayCutout() != null) {
            l_notch = statusBarHeight;
        }

        // Example: real height 2400 and usable 2200 give a difference of 200. With a status bar of
        // 80, a popup of 600 and no cutout, 2400-80-200-600 = 1520. With a cutout the result is
        // 2400-80-120-600 = 1600.
        int real_display_height = actual_display_height - display_height;
        float actual_use_display_height = actual_display_height - statusBarHeight - (real_display_height - l_notch)
                - this.mActivity.getPopupMenuHeight();

        // Only the height is replaced; the width is kept from the inflated layout params.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width, (int) actual_use_display_height));

        // The adapter's selected path comes from the catalog's current file-read info when isHCL
        // is true, and from the file info otherwise.
        mAdapter = getAdapter( BaseApplication.getInstance().isHCL() ?
                BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath :
                BaseApplication.getInstance().getFileInfo().bitmapFilePath );
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ImageFrameItem item = (ImageFrameItem)adapterView.getItemAtPosition(i);
                CatalogImageFileHelper originFileHelper =
                        new CatalogImageFileHelper(orgImageFilePath);

                CatalogImageFileHelper temporaryFileHelper =
                        new CatalogImageFileHelper(item.getImageFilePath());
                // Copies the frame from a helper on the tapped item's path into a helper on the
                // original image path. That helper's built path is then sent on.
                originFileHelper.setFrame( temporaryFileHelper.getFrame() );

                // Moves the check mark to the tapped item and redraws the list before the activity
                // is told.
                mAdapter.setSelected(item.getImageFilePath());
                mAdapter.notifyDataSetChanged();
                notifyChangeFrame(originFileHelper.buildImageFilePath());
            }
        });
        return  rootView;
    }

    public void setImageFilePath(String filePath) {
        if(filePath != null ) {
            AssetManager rsrcMngr = BaseApplication.getInstance().getResources().getAssets();
            InputStream rsrcInputStream;
            try {
                // The asset is opened only to confirm it exists. orgImageFilePath changes only
                // when open succeeds, and a failed open keeps the earlier value.
                rsrcInputStream = rsrcMngr.open(filePath);
                if (rsrcInputStream != null ) {
                    orgImageFilePath = filePath;
                    rsrcInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyChangeFrame(String filePath) {
        // Does nothing when the host activity does not implement ChangeFrameListener.
        if (mActivity instanceof ChangeFrameListener) {
            ChangeFrameListener listener = (ChangeFrameListener) mActivity;
            listener.onChangeFrame(filePath);
        }
    }

    @Override
    public void doCancel() {
        // Sends the original path back so the activity returns to the frame it started with. Does
        // nothing if no path was ever set.
        if (orgImageFilePath != null) {
            notifyChangeFrame(orgImageFilePath);
        }
    }

    /**
     * get height for left+right transition animation
     * @return height
     */
    @Override
    protected float getTransitionAnimationHeight() {
        // The same popup-menu height is subtracted from the root view's height in onCreateView.
        return mActivity.getPopupMenuHeight();
    }

}
