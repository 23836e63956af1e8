/*
 * Shows and edits the print settings kept in the AltTapeInfo taken from BaseApplication (margins,
 * tape cut, copies, density) and starts a tape feed with or without a cut. Each control writes its
 * value to that object and then re-reads it to refresh the buttons or labels; the margin choice
 * also goes to the first tape renderer. A feed tap registers status and feed listeners on
 * BaseApplication, shows a waiting spinner and asks BaseApplication to feed. The status callback
 * swaps that spinner for a feeding spinner when the status is 0, or shows an error. The feed
 * callback then dismisses the feeding spinner. onPause detaches both listeners, and onResume
 * rebuilds the listeners and dialog references from BaseApplication's feeding flags.
 */
package com.epson.homecraftlabel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.epson.homecraftlabel.common.ErrorMessageHelper;
import com.epson.homecraftlabel.common.FeedingSpinnerProgressDialogFragment;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.common.WaitingSpinnerProgressDialogFragment;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.tape.AltTapeInfo;

public class PrintSettingActivity extends BaseActivity {

    /**
     * Copies stay within 1..99 and wrap at either end in plusCopies and minusCopies.
     */
    private static final int MAX_COPIES_VALUE = 99;
    private static final int MIN_COPIES_VALUE = 1;
    /**
     * Density stays within -3..3; at either end the matching button is disabled instead of
     * wrapping.
     */
    private static final int MAX_DENSITY_VALUE = 3;
    private static final int MIN_DENSITY_VALUE = -3;

    /**
     * Settings object fetched from BaseApplication in onCreate; every control on this screen reads
     * its value from here and writes it back here.
     */
    private AltTapeInfo mAltTapeInfo;
    private TextView mPrinterNameTextView;
    private WaitingSpinnerProgressDialogFragment mWaitingSpinnerDialog;
    /**
     * Non-null while this activity holds a feeding spinner; showFeedingProgress checks it so a
     * second spinner is not stacked on the first.
     */
    private FeedingSpinnerProgressDialogFragment mFeedingDialog = null;
    private AlertDialog mAlertDialog;
    /**
     * Renderer whose horizontal margins follow the margin radio buttons; null when neither the
     * file info nor the tape info supplies one.
     */
    private TapeRenderer mTapeRenderer;
    /**
     * Cut flag of the last doFeed call, passed to the feeding spinner as its "is_cut" argument.
     */
    private boolean mIsCut = false;

    /**
     * True from a feed tap until onFeedComplete, onFeedError or a status that stops the feed, so
     * repeated taps during a feed start only one feed.
     */
    private boolean tapFeed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_print_setting);
        setBackActivity(PreviewActivity.class);
        setNextActivity(SelectPrinterActivity.class);

        mAltTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // プログレス表示状態を復元する.
        Object restored = getSupportFragmentManager().findFragmentByTag("progress dialog");
        // Both spinners use the tag "progress dialog", so the fragment restored by the
        // FragmentManager is matched by type to the right field; the null checks keep a reference
        // the activity already holds.
        if (mWaitingSpinnerDialog == null && restored instanceof WaitingSpinnerProgressDialogFragment) {
            mWaitingSpinnerDialog = (WaitingSpinnerProgressDialogFragment) restored;
        }
        if (mFeedingDialog == null && restored instanceof FeedingSpinnerProgressDialogFragment) {
            mFeedingDialog = (FeedingSpinnerProgressDialogFragment) restored;
        }
        // isPrepareFeeding true means a feed request is still waiting for its status callback, so
        // the listener removed in onPause is put back; otherwise any leftover waiting spinner is
        // dismissed.
        if (!BaseApplication.getInstance().isPrepareFeeding()) {
            // After recreation mWaitingSpinnerDialog holds the restored fragment, if any.
            hideWaitingProgress();
        } else {
            setStatusListener();
        }

        // Same idea for the feed itself: reattach the feed listener and make sure the feeding
        // spinner is visible, which does nothing if mFeedingDialog is already set.
        if (!BaseApplication.getInstance().isFeeding()) {
            hideFeedingProgress();
        } else {
            setFeedListener();
            showFeedingProgress();
        }

        // With neither phase active, tapFeed is cleared so the feed buttons respond again, even if
        // the callback that normally clears it came while the listeners were detached.
        if (!BaseApplication.getInstance().isPrepareFeeding()
                && !BaseApplication.getInstance().isFeeding()) {
            tapFeed = false;
        }

        // Every resume re-reads the shared settings and printer status, so the screen reflects
        // changes made elsewhere, such as a newly selected printer.
        initPrinterName();
        initMargins();
        initTapeCutButton();
        initCopies();
        initDensity();
        initTapeFeed();
        initTapeFeedAndCut();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // With the listeners detached, callbacks cannot touch the dialogs of a paused activity;
        // onResume reattaches them when BaseApplication still reports a feed in progress.
        clearStatusListener();
        clearFeedListener();
    }

    /**
     * プリンタ名表示の初期化.
     */
    private void initPrinterName() {
        updatePrinterName();

        final View regionPrinterName = findViewById(R.id.region_selected_printer);
        regionPrinterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The printer row opens the activity set with setNextActivity in onCreate.
                moveToNextActivity();
            }
        });
    }

    /**
     * プリンタ名の更新.
     */
    private void updatePrinterName() {
        String printerName = BaseApplication.getInstance().getSelectedPrinterName();

        // The TextView is looked up once and then cached in the field.
        if (mPrinterNameTextView == null) {
            mPrinterNameTextView = (TextView) findViewById(R.id.selected_printer);
        }
        mPrinterNameTextView.setText(printerName);
    }

    /**
     * 上下マージンの初期化.
     */
    private void initMargins() {
        updateMargins();

        FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
        // Renderer choice: the first renderer of the open file if it has any, otherwise the first
        // renderer of the current tape info, otherwise null.
        if ((fileInfo != null) && (fileInfo.rendererList != null) && (fileInfo.rendererList.size() > 0)) {
            // ファイル情報からレンダラを取得.
            mTapeRenderer = fileInfo.rendererList.get(0);
        } else {
            // ファイル情報が無い場合は、テープ情報からレンダラを取得.
            TapeInfo tapeInfo = BaseApplication.getInstance().getTapeInfo();
            if (tapeInfo != null) {
                mTapeRenderer = tapeInfo.getRendererList().get(0);
            } else {
                mTapeRenderer = null;
            }
        }

        final RadioButton standardButton = (RadioButton) findViewById(R.id.margins_standard);
        standardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 標準マージンに変更.
                mAltTapeInfo.setCurrentMarginMinimum(false);
                // The margin choice goes to the settings object and, when present, to the
                // renderer; updateMargins then re-syncs the radio buttons from the stored value.
                if (mTapeRenderer != null) {
                    mTapeRenderer.setHorizontalMarginsMinimum(false);
                }
                updateMargins();
            }
        });

        final RadioButton minimumButton = (RadioButton) findViewById(R.id.margins_minimum);
        minimumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 最小マージンに変更.
                mAltTapeInfo.setCurrentMarginMinimum(true);
                if (mTapeRenderer != null) {
                    mTapeRenderer.setHorizontalMarginsMinimum(true);
                }
                updateMargins();
            }
        });
    }

    /**
     * カットの初期化.
     */
    private void initTapeCutButton() {
        updateTapeCut();

        final RadioButton cutOnButton = (RadioButton) findViewById(R.id.tapecut_on);
        cutOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ON.
                mAltTapeInfo.setCurrentTapeCut(true);
                updateTapeCut();
            }
        });

        final RadioButton cutOffButton = (RadioButton) findViewById(R.id.tapecut_off);
        cutOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OFF.
                mAltTapeInfo.setCurrentTapeCut(false);
                updateTapeCut();
            }
        });
    }

    /**
     * 印刷枚数の初期化.
     */
    private void initCopies() {
        updateCopies();

        final Button copiesMinusButton = (Button) findViewById(R.id.copies_count_minus);
        copiesMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusCopies();
                updateCopies();
            }
        });

        final Button copiesPlusButton = (Button) findViewById(R.id.copies_count_plus);
        copiesPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusCopies();
                updateCopies();
            }
        });
    }

    /**
     * 濃度の初期化.
     */
    private void initDensity() {
        updateDensity();

        final Button DensityMinusButton = (Button) findViewById(R.id.density_count_minus);
        DensityMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusDensity();
                updateDensity();
            }
        });

        final Button DensityPlusButton = (Button) findViewById(R.id.density_count_plus);
        DensityPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusDensity();
                updateDensity();
            }
        });
    }

    /**
     * 上下マージンのON/OFFを更新する.
     */
    private void updateMargins() {
        final RadioButton standardButton = (RadioButton) findViewById(R.id.margins_standard);
        final RadioButton minimumButton = (RadioButton) findViewById(R.id.margins_minimum);

        // RadioButton.toggle never unchecks a checked button, so this only turns on the button
        // that matches the stored state.
        if (mAltTapeInfo.isCurrentMarginMinimum()) {
            minimumButton.toggle();
        } else {
            standardButton.toggle();
        }
    }

    /**
     * カットのON/OFFを更新する.
     */
    private void updateTapeCut() {
        final RadioButton cutOnButton = (RadioButton) findViewById(R.id.tapecut_on);
        final RadioButton cutOffButton = (RadioButton) findViewById(R.id.tapecut_off);

        if (mAltTapeInfo.isCurrentTapeCut()) {
            cutOnButton.toggle();
        } else {
            cutOffButton.toggle();
        }
    }

    /**
     * 印刷枚数をインクリメント.
     * 上限に達する場合は初期値（１）に戻す.
     */
    private void plusCopies() {
        int copies = mAltTapeInfo.getCurrentCopies();

        // Wraps from the top: 5 becomes 6, but 99 becomes 1.
        if (copies < MAX_COPIES_VALUE) {
            copies++;
        } else {
            copies = MIN_COPIES_VALUE;
        }
        mAltTapeInfo.setCurrentCopies(copies);
    }

    /**
     * 印刷枚数をデクリメント.
     * 下限に達する場合は上限値に戻す.
     */
    private void minusCopies() {
        int copies = mAltTapeInfo.getCurrentCopies();

        // Wraps from the bottom: 5 becomes 4, but 1 becomes 99.
        if (copies > MIN_COPIES_VALUE) {
            copies--;
        } else {
            copies = MAX_COPIES_VALUE;
        }
        mAltTapeInfo.setCurrentCopies(copies);
    }

    /**
     * 印刷枚数の表示を更新.
     */
    private void updateCopies() {
        final TextView tv_pages = (TextView) findViewById(R.id.tv_pagesvalue);

        int internalSelectedCopies = mAltTapeInfo.getCurrentCopies();
        String strSelectedCopies = String.valueOf(internalSelectedCopies);
        tv_pages.setText(strSelectedCopies);
    }

    /**
     * 濃度をインクリメント.
     * 上限に達する場合はなにもしない.
     */
    private void plusDensity() {
        int density = mAltTapeInfo.getCurrentDensity();

        // No wrap: 2 becomes 3, and at 3 nothing is stored.
        if (density < MAX_DENSITY_VALUE) {
            density++;
            mAltTapeInfo.setInitialDensity(density);
        }
    }

    /**
     * 濃度をデクリメント.
     * 下限に達する場合はなにもしない.
     */
    private void minusDensity() {
        int density = mAltTapeInfo.getCurrentDensity();

        // No wrap: -2 becomes -3, and at -3 nothing is stored.
        if (density > MIN_DENSITY_VALUE) {
            density--;
            mAltTapeInfo.setInitialDensity(density);
        }
    }

    /**
     * 濃度の表示を更新.
     */
    private void updateDensity() {
        final Button DensityMinusButton = (Button) findViewById(R.id.density_count_minus);
        final Button DensityPlusButton = (Button) findViewById(R.id.density_count_plus);
        final TextView tv_pages = (TextView) findViewById(R.id.tv_densityvalue);

        int density = mAltTapeInfo.getCurrentDensity();
        String strSelectedCopies = String.valueOf(density);
        tv_pages.setText(strSelectedCopies);

        // At -3 only minus is disabled, at 3 only plus is disabled, and any value in between
        // enables both. Density moves in steps of 1, so it always passes through the middle, where
        // both buttons are enabled again.
        if (density == MIN_DENSITY_VALUE) {
            DensityMinusButton.setEnabled(false);
        } else if (density == MAX_DENSITY_VALUE) {
            DensityPlusButton.setEnabled(false);
        } else {
            DensityMinusButton.setEnabled(true);
            DensityPlusButton.setEnabled(true);
        }
    }


    /**
     * テープ送りの初期化.
     */
    private void initTapeFeed() {
        final ImageView imageView = (ImageView) findViewById(R.id.feedImageView);
        final View region = findViewById(R.id.region_tape_feed);

        int appPrinterStatus = BaseApplication.getInstance().getAppPrinterStatusCode();

        int resId;
        View.OnClickListener onClickListener;
        // App status code 2 shows the plain drawable and removes the click listener, so no feed
        // can start; any other code shows the alternate drawable and enables the feed.
        if (appPrinterStatus == 2) {
            resId = R.drawable.tape_feed;
            onClickListener = null;
        } else {
            resId = R.drawable.tape_feed_e;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tapFeed lets repeated taps start only one feed; it is shared with the
                    // feed-and-cut button, so neither can start while the other runs.
                    if (!tapFeed) {
                        tapFeed = true;
                        doFeed(false);
                    }
                }
            };
        }
        imageView.setImageResource(resId);
        region.setOnClickListener(onClickListener);
    }

    /**
     * テープ送り＋カットの初期化.
     */
    private void initTapeFeedAndCut() {
        final ImageView imageView = (ImageView) findViewById(R.id.feedAndCutImageView);
        final View region = findViewById(R.id.region_tape_feed_and_cut);

        int appPrinterStatus = BaseApplication.getInstance().getAppPrinterStatusCode();

        int resId;
        View.OnClickListener onClickListener;
        // Same rule as initTapeFeed: status code 2 disables the button, and any other code enables
        // a feed with a cut.
        if (appPrinterStatus == 2) {
            resId = R.drawable.tape_cut;
            onClickListener = null;
        } else {
            resId = R.drawable.tape_cut_e;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tapFeed) {
                        tapFeed = true;
                        doFeed(true);
                    }
                }
            };
        }
        imageView.setImageResource(resId);
        region.setOnClickListener(onClickListener);
    }

    /**
     * テープフィードを実行する(カットあり／なし).
     *
     * @param cut カットする場合 true
     */
    private void doFeed(boolean cut) {

        // Both listeners are registered before doTapeFeed is called, so the status and feed
        // callbacks have somewhere to go as soon as the feed is requested.
        mIsCut = cut;

        // プリンタステータス取得リスナを設定.
        setStatusListener();

        // テープフィード中変更リスナを設定.
        setFeedListener();

        // プログレスダイアログ表示.
        showWaitingProgress();

        // テープフィード実行.
        BaseApplication.getInstance().doTapeFeed(cut);
    }

    /**
     * プリンタステータス取得リスナを設定する.
     */
    private void setStatusListener() {

        BaseApplication.getInstance().setStatusListener(new BaseApplication.StatusListener() {
            @Override
            public void onStatusUpdated() {
                // The callback may arrive off the UI thread, so the dialog work is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // プログレスダイアログ非表示.
                        hideWaitingProgress();

                        int status = BaseApplication.getInstance().getPrinterStatusCode();
                        // Status 0 moves on to the feeding spinner; any other status builds its
                        // text with ErrorMessageHelper.getMessage(3, status) and shows it in the
                        // error dialog.
                        if (status == 0) {
                            showFeedingProgress();
                        } else {
                            // No feed starts, so no feed callback will clear the flag.
                            tapFeed = false;
                            String message = new ErrorMessageHelper(
                                    getApplicationContext()).getMessage(3, status);
                            showErrorDialog(R.string.TEPRA_ERROR_TITLE, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * プリンタステータス取得リスナをクリアする.
     */
    private void clearStatusListener() {

        BaseApplication.getInstance().setStatusListener(null);
    }

    /**
     * テープフィード中変更リスナをクリアする.
     */
    private void clearFeedListener() {

        BaseApplication.getInstance().setFeedListener(null);
    }

    /**
     * テープフィード中変更リスナを設定する.
     */
    private void setFeedListener() {

        BaseApplication.getInstance().setFeedListener(new BaseApplication.FeedListener() {
            @Override
            public void onFeedComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // プログレスダイアログ非表示.
                        hideFeedingProgress();
                    }
                });
                // tapFeed is cleared on the callback's own thread at once, not inside the posted
                // Runnable.
                tapFeed = false;
            }

            @Override
            public void onFeedError(final int printerStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error text comes from ErrorMessageHelper.getMessage(4,
                        // printerStatus), and the error dialog is shown before the feeding spinner
                        // is dismissed.
                        String message = new ErrorMessageHelper(
                                getApplicationContext()).getMessage(4, printerStatus);
                        showErrorDialog(R.string.TEPRA_ERROR_TITLE, message);
                        hideFeedingProgress();
                    }
                });
                tapFeed = false;
            }
        });
    }

    /**
     * プログレスダイアログを表示する.
     */
    private void showWaitingProgress() {

        // A new fragment is created on every call, and it replaces any reference already held.
        mWaitingSpinnerDialog = new WaitingSpinnerProgressDialogFragment();
        mWaitingSpinnerDialog.show(getSupportFragmentManager(), "progress dialog");
    }

    /**
     * プログレスダイアログを非表示にする.
     */
    private void hideWaitingProgress() {

        // Setting the field to null after dismissing makes a second call do nothing.
        if (mWaitingSpinnerDialog != null) {
            mWaitingSpinnerDialog.dismiss();
            mWaitingSpinnerDialog = null;
        }
    }

    /**
     * フィードプログレスダイアログを表示する.
     */
    private void showFeedingProgress() {

        // The dialog is created only when none is held, so the calls from onResume and from the
        // status callback do not stack dialogs.
        if (mFeedingDialog == null) {
            Bundle args = new Bundle();
            args.putBoolean("is_cut", mIsCut);
            mFeedingDialog = new FeedingSpinnerProgressDialogFragment();
            mFeedingDialog.setArguments(args);
            mFeedingDialog.show(getSupportFragmentManager(), "progress dialog");
        }
    }

    /**
     * フィードプログレスダイアログを非表示にする.
     */
    private void hideFeedingProgress() {

        if (mFeedingDialog != null) {
            mFeedingDialog.dismiss();
            mFeedingDialog = null;
        }
    }

    /**
     * エラーダイアログを表示する.
     *
     * @param title リソースID
     * @param msg   メッセージ（メッセージリソースのIDまたはメッセージ文字列）
     */
    private void showErrorDialog(int title, final Object msg) {
        // すでに開いているものは開かない
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            // While an error dialog is open, any further error is dropped and not queued.
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled, so only OK closes it, and OK also clears mAlertDialog.
        builder.setCancelable(false);

        try {
            // getResourceName throws for an id that is not a resource, and in that case the title
            // falls back to TEPRA_ERROR_TITLE.
            getResources().getResourceName(title);
        } catch (Exception e) {
            e.printStackTrace();
            title = R.string.TEPRA_ERROR_TITLE;
        }
        builder.setTitle(title);

        // A non-empty String is used as the message text and an Integer as a string resource id;
        // null, an empty string or any other type leaves the dialog without a message.
        if (msg != null) {
            if (msg instanceof String) {
                String str = (String) msg;
                if (!str.isEmpty()) {
                    builder.setMessage(str);
                }
            } else if (msg instanceof Integer) {
                int intMsg = (Integer) msg;
                builder.setMessage(intMsg);
            }
        }

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mAlertDialog = null;
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public String getHeaderTitle() {

        return "Print_setting";
    }

}
