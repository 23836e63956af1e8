/*
 * Base for edit fragments that slide up or down into view and close when Back is pressed.
 * onCreateView stores the parent container's measured height in the argument bundle.
 * onCreateAnimator later reads that height back with the stored transition type and builds a
 * y-axis ObjectAnimator. Both values live in getArguments(), so arguments must be set before
 * setTransitionType or onCreateView runs. onViewCreated registers the fragment as the activity's
 * back listener, and onBackPressed removes the fragment in a transaction.
 */
package com.epson.homecraftlabel.edit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.epson.homecraftlabel.BaseFragment;
import com.epson.homecraftlabel.EditCatalogBaseActivity;
import com.epson.homecraftlabel.FragmentBackListener;

public class BaseEditFragment extends BaseFragment implements FragmentBackListener {

    /**
     * Argument key for the container's measured height in pixels, which is how far the view
     * travels in Up and Down slides.
     */
    protected static final String ContainerHeightKey = "ContainerHeightKey";
    protected static final String TransitionTypeKey = "TransitionTypeKey";

    /**
     * None uses the superclass animator. Up slides from below the container to
     * getTransitionAnimationHeight(). Down slides from above the container to 0.
     */
    public enum TransitionType {
        None,
        Up,
        Down
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();

        // onCreateAnimator gets no container, so the height is stored here for it to use as the
        // off-screen y offset.
        bundle.putInt(ContainerHeightKey, container.getMeasuredHeight());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditCatalogBaseActivity activity = (EditCatalogBaseActivity) getActivity();
        // The host must be an EditCatalogBaseActivity; any other activity makes this cast throw
        // ClassCastException.
        activity.setOnBackPressedListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // getActivity() is null once the fragment is detached; then nothing is removed, but true
        // is still returned, so Back counts as handled.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();  // Fragmentの削除
        }

        return true;
    }

    public void setTransitionType(TransitionType type) {
        Bundle bundle = getArguments();
        bundle.putInt(TransitionTypeKey, type.ordinal());
    }
    /**
     * A missing key gives -1, which maps to Up, so a fragment whose setTransitionType was never
     * called slides up. The value is stored as an ordinal, so reordering the enum changes which
     * type a stored number means.
     */
    private TransitionType getTransitionType() {
        Bundle bundle = getArguments();
        int value = bundle.getInt(TransitionTypeKey, -1);
        return (value < 0) ? TransitionType.Up : TransitionType.values()[value];
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        TransitionType type = getTransitionType();
        if (type == TransitionType.None) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            View view = getView();
            Bundle bundle = getArguments();
            // With a 1200 px container and Up, entering animates y from 1200 to
            // getTransitionAnimationHeight(), which is 0 by default. A missing key gives 0, so
            // start and end would be the same.
            int height = bundle.getInt(ContainerHeightKey);

            if (type == TransitionType.Up) {
                if (enter) {
                    animator = ObjectAnimator.ofFloat(view, "y", height, getTransitionAnimationHeight());
                } else {
                    animator = ObjectAnimator.ofFloat(view, "y", getTransitionAnimationHeight(), height);
                }
            } else {
                // Down enters by animating y from minus the container height to 0, and exits from
                // 0 back to minus the height.
                if (enter) {
                    animator = ObjectAnimator.ofFloat(view, "y", -height, 0);
                } else {
                    animator = ObjectAnimator.ofFloat(view, "y", 0, -height);
                }
            }
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

        }

        return animator;
    }

    /**
     * Resting y for Up slides; subclasses may override it to stop the view at a different y.
     */
    protected float getTransitionAnimationHeight() {
        return 0;
    }

    protected void onAnimationStarted() {}

}
