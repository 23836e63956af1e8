/*
 * Shows a splash screen and, after a 2000 ms delay, opens TopCategoryActivity once BaseApplication
 * reports that the splash may finish. onResume posts the delayed runnable and onPause cancels it,
 * so leaving the screen restarts the wait. The runnable sets mIsEnabledHideSplash, and
 * finishSplash moves on only when that flag is set. If the application is already marked running
 * on a fresh launch, an error dialog is shown instead and no timer is posted.
 */
package com.epson.homecraftlabel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

public class SplashScreenActivity extends BaseActivity {
	private static final int PERIOD_SPLASH_MINITES = 2000;
	private boolean mIsEnabledHideSplash = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mFinalizer = new Runnable() {
		@Override
		public void run() {
			mIsEnabledHideSplash = true;
			if (BaseApplication.getInstance().getStatusEnabledSplashFinished()) {
				finishSplash();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a fresh creation, not one restoring saved state, gets the already-running error;
		// the dialog can't be cancelled, so its OK button, which finishes the activity, is the
		// only way out.
		if (savedInstanceState == null && BaseApplication.isAlreadyRunning()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashScreenActivity.this.finish();
				}
			});
			builder.setMessage(R.string.Running_Error);
			builder.create().show();
		} else {
			setContentView(R.layout.layout_splashscreen);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!BaseApplication.isAlreadyRunning()) {
			mHandler.postDelayed(mFinalizer, PERIOD_SPLASH_MINITES);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		mHandler.removeCallbacks(mFinalizer);
	}

	public void finishSplash() {
		if (mIsEnabledHideSplash) {
			Intent intent = new Intent(this, TopCategoryActivity.class);
			startActivity(intent);
			// Marking the application running here is what makes a later fresh launch show the
			// error dialog.
			BaseApplication.setAlreadyRunning();
			finish();
		}
	}

	/**
	 * Filter on a Back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false; // don't process
		}
		return super.onKeyDown(keyCode, event);
	}
}
