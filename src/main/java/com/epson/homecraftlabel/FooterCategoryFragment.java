/*
 * Footer bar for the category screens, holding a printer status icon that opens printer selection,
 * a buy-tape button that opens a web page, and a history button. It registers a status listener on
 * the application that posts updateFooterBar to the main thread, which refreshes the tape width
 * label and the status icons. onResume registers the same listener again and refreshes at once.
 */
package com.epson.homecraftlabel;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.util.AppHelper;

import java.util.Locale;

public class FooterCategoryFragment extends BaseFragment {

	private View mIdleImageView;
	private View mErrorOccuredImageView;
	private View mNotConnectedImageView;
	private View mBuyTape;
	private View mHistory;
	/**
	 * Kept so onResume can register the same listener instance again.
	 */
	private BaseApplication.StatusListener mStatusListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.footer_category, container);

		mIdleImageView = view.findViewById(R.id.image_printer_idle);
		mErrorOccuredImageView = view.findViewById(R.id.image_printer_error);
		mNotConnectedImageView = view.findViewById(R.id.image_printer_notconnected);

		view.findViewById(R.id.image_printer_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				BaseActivity baseActivity = (BaseActivity) getActivity();
				if (baseActivity != null) {

					baseActivity.move(SelectPrinterActivity.class);
				}
			}
		});

		mBuyTape = view.findViewById(R.id.image_buy_tape);
			mBuyTape.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cleanStatus();
					goToBuyTape();
				}
			});

		mHistory = view.findViewById(R.id.image_history);
			mHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The button stays disabled for two seconds after a tap, so taps within that
					// window cannot open the history screen again.
					mHistory.setEnabled(false);
					Handler handler = new Handler(Looper.getMainLooper());
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							mHistory.setEnabled(true);
						}
					};
					handler.postDelayed(runnable, 2000);

					BaseActivity baseActivity = (BaseActivity) getActivity();
					if (baseActivity != null) {

						baseActivity = (BaseActivity) getActivity();
						if (baseActivity != null) {

							baseActivity.move(PrintHistoryActivity.class);
						}
					}
				}
			});

		final Handler handler = new Handler(Looper.getMainLooper());
		BaseApplication baseApplication = (BaseApplication) getActivity().getApplication();
		mStatusListener = new BaseApplication.StatusListener() {
			@Override
			public void onStatusUpdated() {
	
				// Posting to the main looper makes the view updates run on the UI thread,
				// whichever thread reports the status.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateFooterBar();
					}
				});
			}
		};
		baseApplication.setStatusListener(mStatusListener);

		return view;
	}

	public void cleanStatus() {
		mBuyTape.setSelected(false);
		mBuyTape.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(),R.color.transparent));
		mHistory.setSelected(false);

	}

	private void updateFooterBar() {

		// Returns when the fragment is detached, since the lookups below need the activity.
		if (getActivity() == null) {

			return;
		}

		showTapeWidth();
		showPrinterStatusIcon();
	}

	private void showTapeWidth() {

		TextView tapeWidthView = (TextView) (getActivity().findViewById(R.id.text_tape_width));
		if (tapeWidthView == null) { return; }
		 
		int tape_width = BaseApplication.getInstance().getTapeWidthInMM();
		// Widths under 4 mm show the no-tape string; otherwise the number is shown with "mm"
		// appended, so 12 becomes "12mm".
		if (tape_width < 4) {
			String none = getActivity().getResources().getString(R.string.Tape_None);
			tapeWidthView.setText(none);
		} else {
			tapeWidthView.setText(String.valueOf(tape_width) + "mm");
		}
	}

	private void showPrinterStatusIcon() {

		int status = BaseApplication.getInstance().getAppPrinterStatusCode();
		// Codes 1 and 3 show the idle icon and code 2 shows the not-connected icon; any other code
		// leaves the icons as they were.
		switch (status) {
			case 1:
			case 3:

				mIdleImageView.setVisibility(View.VISIBLE);
				mErrorOccuredImageView.setVisibility(View.INVISIBLE);
				mNotConnectedImageView.setVisibility(View.INVISIBLE);
				break;

			case 2:

				mIdleImageView.setVisibility(View.INVISIBLE);
				mErrorOccuredImageView.setVisibility(View.INVISIBLE);
				mNotConnectedImageView.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The application has one status listener slot: take it back from the screen left.
		BaseApplication.getInstance().setStatusListener(mStatusListener);
		updateFooterBar();
	}

	/**
	 * Opens a shop page in a browser, with query parameters for the default locale's country and
	 * language, the printer model, and the OS API level. The model comes from the connected
	 * device's info; with no device, a default is chosen by whether the language is Korean. A null
	 * or empty model falls back to a fixed default PRN value.
	 */
	private void goToBuyTape() {
		String printer;

		DeviceInfo deviceInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
		if (deviceInfo != null) {

			printer = deviceInfo.getDeviceInfo().get("usbmdl");

		} else if (AppHelper.isKoreaLanguage()) {

			printer = "OK600P";
		} else {
			printer = "LW-600P";
		}

		StringBuffer url = new StringBuffer("http://go.labelshop.example/redirect.aspx?CN2=");
		url.append(Locale.getDefault().getCountry());
		url.append("&CTC=LwBuyTape&LG2=");
		url.append(Locale.getDefault().getLanguage());
		if (printer != null && printer.length() > 0) {
			// The prefix on the PRN parameter depends on which printer family AppHelper reports
			// for the model.
			if (AppHelper.isLWPrinter(printer)) {
				url.append("&PRN=LabelWorks_").append(printer);
			} else {
				url.append("&PRN=PRIFIA_").append(printer);
			}
		} else {
			url.append("&PRN=LabelWorks_LW-600P");
		}
		url.append("&OSV=ARDAPI_1.0.").append(Integer.toString(Build.VERSION.SDK_INT));

		Uri uri = Uri.parse(url.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
