/*
 * Shows the information screen: a privacy-statement link, a license dialog, an about screen, two
 * buttons that open other apps, and a switch that grants or withdraws consent to usage-data
 * collection. Each button handler checks the shared anyKeyTapped and switchTapped flags and
 * returns early while either is set, so only one action starts at a time. The flags are cleared
 * when an action ends, in dialog callbacks, in onResume and on back. The switch's touch listener
 * marks real touches, so only a user flip shows the consent dialog or deletes print logs, not a
 * toggle done in code. Consent is stored in a private preferences file and passed on to Firebase
 * Analytics.
 */
package com.epson.homecraftlabel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.epson.homecraftlabel.common.AboutUsageDialogFragment;
import com.epson.homecraftlabel.common.LicenseDialogFragment;
import com.epson.homecraftlabel.printlog.PrintlogTaskManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CopyrightActivity extends BaseActivity {

    /**
     * Hold the most recently shown dialogs; each show method replaces its field with a new
     * instance.
     */
    LicenseDialogFragment mLicenseDialog = null;
    AboutUsageDialogFragment mUsageSurveyDialog = null;

    private static final String PRIVACY_STATEMENT_URL = "https://support.vendor.example/lw/ps/privacy_statement_ga_en.html";

    /**
     * Set while a button or switch action is running; every click handler ignores taps while it is
     * set, which blocks double taps and overlapping actions.
     */
    private boolean anyKeyTapped = false;

    private SwitchCompat mUsageSurveyLayout;
    /**
     * Set from the first touch on the consent switch until after the click posted by that touch
     * has run.
     */
    private boolean switchTapped = false;
    /**
     * Static, so every instance of this activity shares it; it is true only between a touch on the
     * switch and the handling of that change, which is how the checked-change listener tells a
     * user flip from a toggle done in code.
     */
    static Boolean isTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_copyright);

        setBackActivity(TopCategoryActivity.class);
        initContent();
    }

    /*+++ onResume */
    @Override
    protected void onResume() {
        super.onResume();

        // Some actions, such as the about screen, start another activity and leave anyKeyTapped
        // set, so coming back here unblocks the buttons.
        synchronized (this) {
            anyKeyTapped = false;
        }
        switchTapped = false;
    } /*--- onResume */

    /*+++ onBackPressed (hardware button pressed) */
    @Override
    public void onBackPressed() {
        // Clears the busy flags before the base class handles back navigation.
        resetAll();
        super.onBackPressed();
    } /*--- onBackPressed */

    /*+++ reset anyKeyTapped */
    public void resetAll(){
        synchronized (this) {
            anyKeyTapped = false;
        }
        switchTapped = false;
    } /*--- reset anyKeyTapped */

    private void initContent() {
        findViewById(R.id.privacy_statement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anyKeyTapped || switchTapped) {
                    // Ignore press of another button or switch in Top division
                    return;
                } else {
                    // Mark button is tapped
                    synchronized (this) {
                        anyKeyTapped = true;
                    }
                    // Start browser
                    final Uri uriPrivacyStatement = Uri.parse(PRIVACY_STATEMENT_URL);
                    final Intent intentPrivacyStatement =
                            new Intent(Intent.ACTION_VIEW, uriPrivacyStatement);
                    startActivity(intentPrivacyStatement);
                    synchronized (this) {
                        anyKeyTapped = false;
                    }
                }
            }
        });

        findViewById(R.id.license_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anyKeyTapped || switchTapped) {
                    // Ignore press of another button or switch in Top division
                    return;
                } else {
                    // Mark button is tapped
                    synchronized (this) {
                        anyKeyTapped = true;
                    }
                    // The flag stays set until a button of the license dialog clears it.
                    showLicenseDialog();
                }
            }
        });

        // Wires the consent switch and restores its saved state before the remaining buttons are
        // set up.
        initUsageSurvey();

        findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anyKeyTapped || switchTapped) {
                    // Ignore press of another button or switch in Top division
                    return;
                } else {
                    // Mark button is tapped
                    synchronized (this) {
                        anyKeyTapped = true;
                    }
                    // The flag stays set here; onResume clears it when this screen is shown again.
                    move(AboutActivity.class);
                }
            }
        });

        // View forward to iLabel
        findViewById(R.id.layout_epson_ilabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anyKeyTapped || switchTapped) {
                    // Ignore press of another button or switch in Top division
                    return;
                } else {
                    // Mark button is tapped
                    synchronized (this) {
                        anyKeyTapped = true;
                    }
                    // showRecommendedApp clears the flag itself after the launch.
                    showRecommendedApp();
                }
            }
        });

        // View forward to LabelEditor
        findViewById(R.id.layout_epson_labeleditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anyKeyTapped || switchTapped) {
                    // Ignore press of another button or switch in Top division
                    return;
                } else {
                    // Mark button is tapped
                    synchronized (this) {
                        anyKeyTapped = true;
                    }
                    // The flag stays set; onResume clears it when the user returns.
                    showLabelEditorApp();
                }
            }
        });
    }


    // show LabelEditor application
    private void showLabelEditorApp() {
        // Launches the installed app by package name. If getApplicationInfo throws
        // NameNotFoundException, it opens a download page chosen by the locale's country instead:
        // the CN page for country code CN, the Play Store listing for any other code.
        Intent intent;
        // get package manager
        final PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.epson.labeleditormobile", PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                // get Intent
                intent = packageManager.getLaunchIntentForPackage("com.epson.labeleditormobile");
            } else {
                String propLanguage = getResources().getConfiguration().getLocales().get(0).getCountry();
                if ("CN".equals(propLanguage)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.vendor.example/lemdl/"));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.epson.labeleditormobile"));
                }
            }
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and then nothing is started.
            if (intent == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //LabelEditorがインストールされていない場合、ストアを呼び出す
            String propLanguage = getResources().getConfiguration().getLocales().get(0).getCountry();
            if ("CN".equals(propLanguage)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.vendor.example/lemdl/"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.epson.labeleditormobile"));
            }
            // The store page is started inside the catch because the method returns right after
            // it.
            startActivity(intent);
            return;
        } catch (Exception e) {
            // Any other failure while resolving the app is ignored
            return;
        }
        // start activity
        startActivity(intent);
    }

    private void initUsageSurvey() {
        // The listeners are attached before the saved state is applied, so the restoring toggle
        // below goes through onCheckedChanged like any other change.
        mUsageSurveyLayout = findViewById(R.id.usage_survey_switch);

        mUsageSurveyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switch has been tapped.
                switchTapped = true;
                isTouched = true;
                // The switch handles the touch here: a drag changes it at once, a tap posts its
                // click.
                boolean handled = v.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Posted after that click, so a touch that leaves the switch as it was (the
                    // finger slides off) clears the flags too.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            switchTapped = false;
                            isTouched = false;
                        }
                    });
                }
                // Returning the switch's own result keeps its normal touch behaviour.
                return handled;
            }
        });

        mUsageSurveyLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (anyKeyTapped) {
                    // Another button or switch tapped in Top division
                    // Reverse switch status, as it has already been changed,
                    // and ignore the tap on switch.
                    mUsageSurveyLayout.setChecked(false);
                    return;
                } else {
                    // Mark switch is tapped
                    synchronized (CopyrightActivity.this) {
                        anyKeyTapped = true;
                    }
                    // isTouched is set only by the touch listener, so changes made in code, such
                    // as the startup restore or the dialog's reversal, skip both branches and only
                    // set and clear the flags. For example, a user turning the switch on shows the
                    // dialog, and turning it off saves false and deletes the print logs.
                    if(isTouched) {
                        isTouched = false;
                        if (isChecked) {
                            // The dialog is shown asynchronously, so the flags below are cleared
                            // before the user answers; the dialog's button listener clears them
                            // again.
                            showUsageSurveyDialog();
                        } else {
                            saveAllowUsageSurvey(false);
                            // Delete all print log data
                            PrintlogTaskManager manager = new PrintlogTaskManager(getApplicationContext());
                            // Withdrawing consent removes all stored print logs as well as the
                            // saved permission.
                            manager.deleteAll();
                        }
                    }
                    synchronized (CopyrightActivity.this) {
                        anyKeyTapped = false;
                    }
                    switchTapped = false;
                }
            }
        });

        // Switches on/off usage data survey according to user settings
        if (loadAllowUsageSurvey()) {
            // toggle reverses the current state rather than setting it. No touch is in progress,
            // so isTouched is false and the listener neither saves, shows a dialog nor deletes
            // logs.
            mUsageSurveyLayout.toggle();
        }
    }

    /**
     * Reverses the switch through the same checked-change listener, so a call from code does not
     * open the consent dialog.
     */
    public void toggleUsageSurvey() {
        mUsageSurveyLayout.toggle();
    }

    /**
     * Shows the consent dialog unless a fragment tagged AboutUsageSurveyDialog is already
     * attached. The positive button saves true; the negative button saves false and turns the
     * switch back off.
     */
    private void showUsageSurveyDialog() {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        final Fragment fragment = fragmentManager.findFragmentByTag("AboutUsageSurveyDialog");
        // A second flip while the dialog is open returns here, so only one consent dialog is ever
        // attached.
        if (fragment != null) {
            return;
        }

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Save "true" as the usage survey permission
                        saveAllowUsageSurvey(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Save "false" as the usage survey permission, and reset switch
                        saveAllowUsageSurvey(false);
                        // Reset switch On to Off
                        mUsageSurveyLayout.toggle();
                        break;
                }
                // Mark button is not tapped
                synchronized (CopyrightActivity.this) {
                    // Any button ends the consent action, so the other controls work again.
                    anyKeyTapped = false;
                }
                switchTapped = false;
            }
        };

        final Bundle bundle = new Bundle();
        // Passing the flag in the arguments lets it survive the fragment being recreated.
        bundle.putBoolean("disable_cancel", true);

        mUsageSurveyDialog = AboutUsageDialogFragment.newInstance();
        mUsageSurveyDialog.setArguments(bundle);
        mUsageSurveyDialog.setClickListener(listener);
        // findFragmentByTag above looks for this tag, which keeps a second copy from opening.
        mUsageSurveyDialog.show(fragmentManager, "AboutUsageSurveyDialog");
    }

    private void showLicenseDialog() {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Returns early when a license dialog is already attached.
        final Fragment fragment = fragmentManager.findFragmentByTag("LicenseDialog");
        if (fragment != null) {
            return;
        }

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mark button is not tapped
                synchronized (CopyrightActivity.this) {
                    // Only anyKeyTapped is cleared here; switchTapped is left as it is.
                    anyKeyTapped = false;
                }
            }
        };

        final Bundle bundle = new Bundle();

        mLicenseDialog = LicenseDialogFragment.newInstance();
        mLicenseDialog.setArguments(bundle);
        mLicenseDialog.setClickListener(listener);
        mLicenseDialog.show(fragmentManager, "LicenseDialog");
    }

    // show iLabel application
    // don't show intent chooser
    private void showRecommendedApp() {
        // Uses the installed package's launch intent, or the Play Store listing when the package
        // is not found. Unlike showLabelEditorApp, it does not choose the page by locale.
        Intent intent;
        // get package manager
        PackageManager packageManager = getPackageManager();
        // The outer try clears the busy flag before rethrowing any error from the lookup, so a
        // failure does not leave the buttons blocked.
        try {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.epson.ilabel", PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    // get Intent
                    intent = packageManager.getLaunchIntentForPackage("com.epson.ilabel");
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.epson.ilabel"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.epson.ilabel"));
            }
        } catch (Throwable e) {
            // Mark button is not tapped
            anyKeyTapped = false;
            throw e;
        }
        // A null launch intent (no launcher activity) starts nothing but still clears the flag
        // below.
        if (intent != null) {
            // start activity
            startActivity(intent);
        }
        // Mark button is not tapped
        anyKeyTapped = false;
    }


    // Saves the usage survey state in settings file
    private void saveAllowUsageSurvey(final boolean allow) {

        // Consent is saved under allow_usage_survey in the private homecraftlabel_user_settings
        // file, the same key loadAllowUsageSurvey reads.
        final SharedPreferences settings =
                getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("allow_usage_survey", allow);
        // apply writes to disk in the background; the in-memory value is visible to the next read
        // at once.
        editor.apply();
        // Firebase Analytics collection is switched on or off to match the saved consent.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(allow);
    }

    // Load the usage data survey state (enabled/disabled) from settings file
    private boolean loadAllowUsageSurvey() {
        final SharedPreferences settings =
                getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        // A missing key reads as false, so consent is off until the user grants it.
        final boolean isAllow = settings.getBoolean("allow_usage_survey", false);
        return isAllow;
    }

    //-------------------------------------------------------------------------------------------------
    // implements BaseActivity
    //-------------------------------------------------------------------------------------------------
    @Override
    public String getHeaderTitle() {
        // Title this screen supplies to the base activity's header.
        return "Information";
    }
}
