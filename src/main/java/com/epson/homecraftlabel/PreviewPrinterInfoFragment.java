/*
 * Shows the printer's live connection status and the current print settings on the preview screen.
 * onCreateView caches the text views and registers a status listener with the application that
 * refreshes the status line on the UI thread. onResume fills in the status, tape width, margin,
 * cut, density and copies from the alternate tape info, plus the tape length stored by
 * PreviewActivity. PreviewActivity also calls updatePrintStatus directly from its own status
 * listener.
 */
package com.epson.homecraftlabel;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.tape.AltTapeInfo;

public class PreviewPrinterInfoFragment extends BaseFragment {
    private TextView mPrinterStatus;
    private TextView mTapeDensity;
    private TextView mTapeCopies;
    private TextView mTapeLengthTextView;
    private TextView mTapeMargin;
    private TextView mTapeWidth;
    private TextView mTapeCut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_printer_info, container);

        this.mPrinterStatus = (TextView) view.findViewById(R.id.preview_printer_status);
        this.mTapeCut = (TextView) view.findViewById(R.id.preview_tape_cut);
        this.mTapeDensity = (TextView) view.findViewById(R.id.preview_tape_density);
        this.mTapeCopies = (TextView) view.findViewById(R.id.preview_tape_copies);
        this.mTapeWidth = (TextView) view.findViewById(R.id.preview_tape_width);
        this.mTapeLengthTextView = (TextView) view.findViewById(R.id.preview_tape_length);
        this.mTapeMargin = (TextView) view.findViewById(R.id.preview_tape_margin);

        BaseApplication.getInstance().setStatusListener(new BaseApplication.StatusListener() {
            @Override
            public void onStatusUpdated() {
                // The callback can arrive after the fragment has left its activity, in which case
                // getActivity returns null and nothing is updated.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePrintStatus();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Printer status
        updatePrintStatus();

        // Tape Info
        AltTapeInfo tapeInfo = BaseApplication.getInstance().getAltTapeInfo();
        // Settings are shown only when alternate tape info exists; the tape length line below is
        // always written.
        if (tapeInfo != null){
            Integer tapeWidth = tapeInfo.getCurrentTapeWidth();
                if (tapeWidth != null) {
                    this.mTapeWidth.setText(R.string.Tape_Width);
                    this.mTapeWidth.append(" : " + Integer.toString(tapeWidth) + "mm");
                }

            this.mTapeMargin.setText(tapeMargin2String(tapeInfo.isCurrentMarginMinimum()));

            boolean tapeCutState = tapeInfo.isCurrentTapeCut();
            this.mTapeCut.setText(tapeCut2String(tapeCutState));

            int tapeDensity = tapeInfo.getCurrentDensity();
            this.mTapeDensity.setText(tapeDensity2String(tapeDensity));

            int tapeCopies = tapeInfo.getCurrentCopies();
            this.mTapeCopies.setText(tapeCopies2String(tapeCopies));
        }

        this.mTapeLengthTextView.setText(this.getString(R.string.Tape_Length));
        // This value is the rounded millimetre length that PreviewActivity stores for layout
        // files.
        this.mTapeLengthTextView.append(" : " + BaseApplication.getInstance().getTapeLength() + "mm");

    }

    /**
     * Builds "model : status (width)"; for example, a loaded 12 mm tape shows "(12mm)". A null or
     * non-positive width shows the no-tape text instead, and no current device gives the
     * not-connected text.
     */
    public void updatePrintStatus() {
        DeviceInfo currentInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
        if (currentInfo != null) {
            String tapeWidth = getString(R.string.Tape_None);
            Integer tape = currentInfo.getCurrentTapeWidthMM();
            if (tape != null && tape > 0) {
                tapeWidth = currentInfo.getCurrentTapeWidthMM().toString() + "mm";
            }
            StringBuffer realtimeStatus = new StringBuffer(currentInfo.getModelName());
            realtimeStatus.append(" : ").append(statusError2String(BaseApplication.getInstance().getAppPrinterStatusCode())).append(" (").append(tapeWidth).append(")");
            this.mPrinterStatus.setText(realtimeStatus.toString());
        } else {
            this.mPrinterStatus.setText(R.string.Preview_status_notconnected);
        }
    }

    /**
     * Codes 1 and 3 map to the connected text; 2 and any other code map to not connected.
     */
    private String statusError2String(int error_code) {
        int messageId = R.string.Preview_status_connected;
        switch (error_code) {
            case 1:
                messageId = R.string.Preview_status_connected;
                break;
            case 3:
                messageId = R.string.Preview_status_connected;
                break;
            case 2:
            default:
                messageId = R.string.Preview_status_notconnected;
                break;
        }

        return getString(messageId);
    }

    private String tapeMargin2String(boolean isMinimum) {
        int messageId;

        if (isMinimum) {
            messageId = R.string.M_Minimum;
        } else {
            messageId = R.string.M_Standard;
        }

        return getString(R.string.Margins) + " : " + getString(messageId);
    }

    /**
     * Reads its strings through the application's resources rather than the fragment's getString,
     * so it does not need an attached context.
     */
    private String tapeCut2String(boolean on) {
        Resources systemResources = BaseApplication.getInstance().getResources();
        int messageId;
        if (on) {
            messageId = R.string.TapeCut_On;
        } else {
            messageId = R.string.TapeCut_Off;
        }

        return systemResources.getString(R.string.TapeCut) + " : " + systemResources.getString(messageId);
    }

    private String tapeDensity2String(int level) {
        String strDensity = Integer.toString(level);

        Resources systemResources = BaseApplication.getInstance().getResources();
        // The density level is shown as a plain number after the label.
        return systemResources.getString(R.string.PrintDensity) + " : " + strDensity;
    }

    private String tapeCopies2String(int copies) {
        return getString(R.string.PrintCopies) + " : " + Integer.toString(copies);
    }

    private TapeRenderer getRenderer(){

        TapeInfo tapeInfo = BaseApplication.getInstance().getTapeInfo();
        if (tapeInfo == null)
            return null;
        return tapeInfo.getActiveRenderer();
    }
}
