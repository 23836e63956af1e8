/*
 * Lists printers found by a search, connects to the tapped one, and returns to the previous screen
 * when the connection attempt finishes. The adapter is built over the list from getDeviceList. The
 * search callback only calls notifyDataSetChanged, so new entries appear only if that same list is
 * updated. An empty result asks the user to turn Bluetooth on.
 */
package com.epson.homecraftlabel;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.epson.homecraftlabel.common.WaitingSpinnerProgressDialogFragment;
import com.epson.homecraftlabel.model.DeviceInfo;

import java.util.List;

/**
 * This activity is the select printer activity.
 */
public class SelectPrinterActivity extends BaseActivity {
    /**
     * Replaced on every tap; the connect callback dismisses whichever instance is current.
     */
    private WaitingSpinnerProgressDialogFragment mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup content.
        setContentView(R.layout.layout_selectprinter);

        // Set Back Activity
        this.setBackActivity(BaseApplication.getInstance().getPreviousActivityClass());

        // Init ListView
        initListView();

        refreshPrinterList();
    }

    // Header title.
    @Override
    public String getHeaderTitle() {
        return getString(R.string.SelectPrinter);
    }

    // Initialize ListView.
    private void initListView() {
        List<DeviceInfo> currentList = ((BaseApplication)getApplication()).getDeviceList();
        SelectPrinterAdapter adapter = new SelectPrinterAdapter(getApplicationContext(), R.layout.item_selectprinter, currentList);
        ListView lv = (ListView)this.findViewById(R.id.printer_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mProgressDialog = new WaitingSpinnerProgressDialogFragment();
                SelectPrinterAdapter adapter = (SelectPrinterAdapter)parent.getAdapter();
                DeviceInfo dev = adapter.getItem(position);
                BaseApplication app = (BaseApplication)SelectPrinterActivity.this.getApplication();

                app.setConnectPrinterFinishedListener(new BaseApplication.PrinterConnectFinishedListener() {
                    @Override
                    public void onFinished() {
                        // Only this connect moves back: a later one (a new start's) must not.
                        app.setConnectPrinterFinishedListener(null);
                        // Dismissing the dialog and navigating back are posted to the UI thread
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                SelectPrinterActivity.this.moveToBackActivity();
                            }
                        });
                    }
                });
                // Connects once the listener is set: the result can come before this returns.
                app.startConnect(dev);
                // The dialog is created before startConnect, so the posted runnable can find and
                // dismiss it.
                mProgressDialog.show( SelectPrinterActivity.this.getSupportFragmentManager(), "progress dialog" );
            }
        });
        lv.setAdapter(adapter);
    }

    private void refreshPrinterList() {
        // set searched listener
        ((BaseApplication)getApplication()).setPrinterSearchedListener(new BaseApplication.PrinterSearchedListener() {
            @Override
            public void onFinished() {
                ListView lv = (ListView)SelectPrinterActivity.this.findViewById(R.id.printer_list);
                // The list can be missing by the time the search ends, for example after the
                // layout is gone.
                if (lv == null) {
                    return;
                }
                SelectPrinterAdapter adapter = (SelectPrinterAdapter)lv.getAdapter();
                adapter.notifyDataSetChanged();
                // Bluetooth is requested only when the search found no printer, an adapter exists,
                // and it is turned off.
                if (adapter.getCount() <= 0) {
                    // "Request to turn on blue tooth."
                    BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                    if (bt == null) {
                        return;
                    }
                    if (bt.isEnabled() == false) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                        // add flag to start new Activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // start new activity
                        startActivity(intent);
                    }
                }
            }
        });
        // refreshPrintList
        ((BaseApplication)getApplication()).refreshDeviceList();
    }

}
