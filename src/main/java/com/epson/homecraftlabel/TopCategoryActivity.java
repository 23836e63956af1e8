/*
 * Runs the home screen: it builds four tiles from the application's top-category list, and the
 * first tile is a paging slideshow of recommendations that a timer advances between onResume and
 * onPause. Each time the screen starts, onStart walks a fixed chain of prompts kept in
 * preferences: license agreement, the usage-survey choice, a periodic end-of-service notice, a
 * periodic guidance dialog, and finally a runtime permission request. Dialog button listeners
 * carry that chain on: agreeing to the license opens the survey, and answering the survey runs the
 * notice, guidance or permission check. startSlideShow, its timer task and the first tile's click
 * handler share the timer, the pager and the page count.
 */
package com.epson.homecraftlabel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.epson.homecraftlabel.common.AboutUsageDialogFragment;
import com.epson.homecraftlabel.common.DiscontinuationDialogFragment;
import com.epson.homecraftlabel.common.GuidanceDialogFragment;
import com.epson.homecraftlabel.common.LicenseDialogFragment;
import com.epson.homecraftlabel.util.WrapContentViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TopCategoryActivity extends BaseActivity {

    /** スプラッシュ時間（msec） アニメーション開始まで */
    private static final int SPLASH_TIME_START_ANIMATION = 2000;
    /** スプラッシュ時間（msec） アニメーション終了まで */
    private static final int SPLASH_TIME_END_ANIMATION = 2000;
    /** おすすめページのスライドショー間隔（msec） **/
    private static final long SLIDE_SHOW_INTERVAL = 3000;
    /** 利用状況調査の選択済みを示すキー **/
    private static final String PrefKey_ConnotationKey = "LocalConnotationContents";

    /**
     * Non-null only while the slideshow timer is running. stopSlideShow sets it back to null, and
     * createTimerForSlideShow treats a non-null value as a sign that a timer already exists, so a
     * second timer is never scheduled.
     */
    private Timer mTimer;
    /**
     * Count of real recommendation pages, not counting the copy of the first page appended at the
     * end. The page listener and the first tile's click handler both use it to map that copy back
     * to page 0.
     */
    private int mSlideShowNumbers;

    /**
     * These hold the most recently created dialog fragments. Duplicate display is prevented by the
     * fragment-tag lookups in the show methods, not by these fields.
     */
    LicenseDialogFragment mLicenseDialog = null;
    AboutUsageDialogFragment mUsageSurveyDialog = null;
    GuidanceDialogFragment mGuidanceDialog = null;
    DiscontinuationDialogFragment mDiscontinuationDialog = null;
    private RecommendationPagerAdapter mRecommendationPagerAdapter;
    /**
     * Stays null until startSlideShow finds recommendation data. A null value tells startSlideShow
     * to build the pager, and it makes the first tile's click do nothing.
     */
    private WrapContentViewPager mViewPager = null;
    /**
     * Set once onStart has launched a permission request, so later onStart calls on this activity
     * instance do not ask again. Requests launched from the survey dialog listener do not set it.
     */
    private boolean    mPermissionUpdates = false;

    /**
     * Registered in a field initializer so the launcher exists before the activity is started,
     * which the Activity Result API requires. The callback ignores the grant results, so nothing
     * here reacts to a denial.
     */
    ActivityResultLauncher<String[]>  multiPermissionRequest =  registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),  map -> {});

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTopCategories and initButtons, because both look up
        // views by id.
        super.onCreate(savedInstanceState);

        // コンテンツを表示
        setContentView(R.layout.layout_top_category);

        // トップカテゴリーのレイアウト作成
        initTopCategories();

        // ボタン等の初期化
        initButtons();

        // サービスの初期化
        initService();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // License and survey flags live in this named preference file, while the notice and
        // guidance timestamps live in the default shared preferences.
        SharedPreferences ap = getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        boolean conotationShown = ap.getBoolean(PrefKey_ConnotationKey, false);

        // Only one branch runs per onStart. While the notice period is active, the guidance
        // branch is never reached from here; the permission request runs when the notice is not due.
        if (!isLicenseAgreed()) {
            // ライセンス未同意なので表示
            showLicenseDialog();
        } else if (!conotationShown) {
            // 利用状況調査が未選択なので表示
            showUsageSurveyDialog();
        } else if (isPeriodDiscontinuationNotice()) {
            // Outside the two-week interval only the permission request runs here, and nothing
            // falls through to guidance.
            if (isShowDiscontinuationNotice()) {
                //終了のお知らせを２週間に１度表示
                showDiscontinuationNotice();
            } else if (mPermissionUpdates == false) {
                requestPermission();
                mPermissionUpdates = true;
            }
        } else if (isShowGuidance()) {
            //ガイドコンテンツを７日に１度表示
            showGuidance();
        } else if(mPermissionUpdates == false) {
            //ガイドの後に権限リクエスト
            requestPermission();
            mPermissionUpdates = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // レコメンド ページスライドショー開始
        startSlideShow();
        //ステータスを取得する
        BaseApplication.getInstance().doFetchStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // レコメンド ページスライドショー停止
        stopSlideShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // アプリ終了時の処理
        BaseApplication.getInstance().finalizeService();
        BaseApplication.clearAlreadyRunning();

    }

    /**
     *　表示日時を保存し、終了のお知らせを表示する
     */
    private void showDiscontinuationNotice() {
        // The time is recorded when the notice is shown, not when it is dismissed, so the next
        // 14-day wait counts from the moment of display.
        SharedPreferences.Editor e =     PreferenceManager.getDefaultSharedPreferences(this).edit();
        Date dt = new Date();
        e.putLong("ShowDiscontinuationNoticeDateTime", dt.getTime()).commit();
        e.apply();

        showDiscontinuationDialog();
    }

    /**
     *　表示日時を保存し、ガイドコンテンツを表示する
     */
    private void showGuidance() {
        // Stores the display time under the key that isShowGuidance reads, which restarts its
        // seven-day wait.
        SharedPreferences.Editor e =   PreferenceManager.getDefaultSharedPreferences(this).edit();
        Date dt = new Date();
        e.putLong("ConfirmLabelEditorModileDateTime", dt.getTime()).commit();
        e.apply();

        showGuidanceDialog();
    }

    /**
     * 権限リクエスト
     */
    private  void requestPermission() {
        // API 31 and above asks for the Bluetooth scan and connect permissions, and API 33 adds
        // notification posting. Older versions ask for location instead, which those Android
        // versions require for Bluetooth scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android12 以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android13以上
                multiPermissionRequest.launch(
                        new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.POST_NOTIFICATIONS}
                );
            } else { // Android12
                multiPermissionRequest.launch(
                        new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                                }
                );
            }
        } else {
            // Android11  以下
            multiPermissionRequest.launch(
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }
            );
        }
    }

    /**
     * 期間中か判定する（終了のお知らせ用）
     */
    private boolean isPeriodDiscontinuationNotice() {

        // The start day is parsed at local midnight in the device's default time zone. If parsing
        // fails, st stays null and the method returns false, so the notice period is treated as
        // not started.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date st = null;
        try {
            st = sdf.parse("2025/03/28");
        } catch (ParseException e) {
        }
        Date dt = new Date();
        // The current time is cut back to local midnight so the comparison works by whole days. At
        // any hour of the start day, currentDate equals st, compareTo returns 0, and the method
        // returns true.
        Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(dt);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date currentDate = cal.getTime();
        return (st != null && currentDate.compareTo(st) >= 0);
    }

    /**
     * 終了のお知らせを表示するか判定する
     * ２週間に１度表示する
     */
    private boolean isShowDiscontinuationNotice() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored value of 0 means the notice has never been shown, so it is due immediately.
        long preffData = pref.getLong("ShowDiscontinuationNoticeDateTime", 0);
        if (preffData == 0) {
            return true;
        } else {
            Date dt = new Date(preffData);
            Date dt2 = new Date();
            long diff = dt2.getTime() - dt.getTime();
            // Fourteen days is 1,209,600,000 ms, which still fits in an int. The notice is due
            // only when strictly more time than that has passed. A negative difference, such as
            // after the clock is set back, also returns false.
            if (diff <= 14 * 1000 * 60 * 60 *24) {
                return false;
            }
        }
        return true;

    }

    /**
     * ガイドコンテンツを表示するか判定する
     * ７日に１度表示する
     */
    private boolean isShowGuidance() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // When this flag is true, guidance is never shown again, whatever the stored timestamp
        // says.
        boolean isDontShowGuidance = pref.getBoolean("ConfLabelEditorMobileCheckShow", false);
        if ( isDontShowGuidance ) {
            //今後ガイドコンテンツ非表示
            return false;
        }
        long preffData = pref.getLong("ConfirmLabelEditorModileDateTime", 0);
        if (preffData == 0) {
            return true;
        } else {
            Date dt = new Date(preffData);
            Date dt2 = new Date();
            long diff = dt2.getTime() - dt.getTime();    // 時間差を算出
            // Seven days is 604,800,000 ms. Exactly seven days elapsed still counts as "within",
            // so guidance reappears only after that.
            if (diff <= 7 * 1000 * 60 * 60 * 24) {   //７日以内か判別
                return false;
            }
        }
        return true;

    }

    /**
     * 終了のお知らせをダイアログ表示
     */
    private void showDiscontinuationDialog() {

        // The tag lookup stops a second copy from stacking up when onStart runs again while the
        // dialog is still up, for example after a permission prompt closes.
        if (getSupportFragmentManager().findFragmentByTag("DiscontinuationDialog") != null) { // 同じTagの表示が無いかチェック
            return;
        }
        mDiscontinuationDialog =  DiscontinuationDialogFragment.newInstance();
        mDiscontinuationDialog.show(getSupportFragmentManager(), "DiscontinuationDialog");
    }

    /**
     * ガイドコンテンツをダイアログ表示
     */
    private void showGuidanceDialog() {

        if (getSupportFragmentManager().findFragmentByTag("GuidanceDialog") != null) { // 同じTagの表示が無いかチェック
            return;
        }

        mGuidanceDialog = GuidanceDialogFragment.newInstance();

        Bundle args = new Bundle();
        args.putBoolean("has_cancel_button", true);     // キャンセルボタンあり
        args.putBoolean("disable_cancel", true);        // 自動キャンセルの許可 ONにするとキャンセルされなくなる DialogFragment#setCancelable(boolean)の働き

        mGuidanceDialog.setArguments(args);
        mGuidanceDialog.show(getSupportFragmentManager(), "GuidanceDialog");
    }

    /**
     * トップカテゴリーのボタン初期化
     */
    private void initTopCategories() {
        // トップカテゴリーを取得
        List<Map<String, String>> topCategories = (List<Map<String, String>>) (List<?>) BaseApplication.getInstance().getTopCategories();
        // With a null or empty list, no tile gets a listener, image or title. The recommendation
        // tile does not read entry 0; the other three tiles read entries 1, 2 and 3.
        if (topCategories == null || topCategories.size() < 1) return;

        // おすすめ ページスライドショー
        {
            // ボタンの初期化
            LinearLayout layout = (LinearLayout)findViewById(R.id.button_row0_col0);

            //クリック時に呼ばれる部分
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ボタンを押された画像の位置に該当（より近い）カテゴリーの画面表示
                    if (mViewPager == null) return;
                    // When the pager rests on the appended copy of page 0, its index equals
                    // mSlideShowNumbers, but the application's list has no entry there, so it is
                    // mapped to 0. Example: with 3 recommendations the pager has 4 pages, and
                    // index 3 becomes 0.
                    int position = mViewPager.getCurrentItem();
                    if ( position >= mSlideShowNumbers ) { position = 0; }

                    // おすすめタブのおすすめ数を取得
                    List<Map<String, String>> recommendInfoList = (List<Map<String, String>>)
                            BaseApplication.getInstance().getRecommendInfo().get("RecommendationList");

                    // カテゴリーとposition（テンプレートの位置）を取得
                    String category    = recommendInfoList.get(position).get("Category");
                    // Position is stored 1-based and passed on 0-based. A "Position" of "2"
                    // becomes template position 1.
                    int   tplPosition  = Integer.parseInt(recommendInfoList.get(position).get("Position"));

                    // カテゴリー情報読み込み
                    BaseApplication.getInstance().getCatalogInfo().setCurrentFileReadManager(category);
                    // トップカテゴリー指定（SelectCatalogActivityで使用するので必須）
                    BaseApplication.getInstance().setCurrentTopCategory("Main_Recommendation");
                    // カテゴリー設定
                    BaseApplication.getInstance().setUpperCategory(category);
                    // テンプレートの位置する行を設定
                    BaseApplication.getInstance().setTemplatePosition(tplPosition - 1);
                    // 画面遷移
                    move(SelectCatalogActivity.class);
                }
            });
        }

        // 2番目のカテゴリー ボタン
        {
            // Captured as final so the click listener below can read this category's map.
            final Map<String, String> topCategory = topCategories.get(1);

            //ボタンの初期化
            View imageButton = findViewById(R.id.button_row0_col1);

            //クリック時に呼ばれる部分
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // トップカテゴリー指定
                    BaseApplication.getInstance().setCurrentTopCategory(topCategory.get("Category"));

                    // Whether the map has a SubCategory entry decides which screen opens: the
                    // sub-category list if it does, otherwise the template catalog.
                    Object subCategory = topCategory.get("SubCategory");
                    if (subCategory != null) {
                        // 画面遷移
                        move(SubCategoryActivity.class);
                    } else {
                        // テンプレート選択画面に遷移
                        move(SelectCatalogActivity.class);
                    }
                }
            });

            // 画像を配置
            ImageView imageView = (ImageView) findViewById(R.id.image_row0_col1);
            String imageFile = topCategories.get(1).get("Image");
            // The drawable is found at runtime by name, so the map's Image value must match a
            // drawable resource name. The title is looked up the same way, with Category as a
            // string resource name.
            imageView.setImageDrawable(ContextCompat.getDrawable(this,
                    getResources().getIdentifier(imageFile, "drawable", getPackageName())));

            // 文字列を配置
            TextView textView = (TextView) findViewById(R.id.text_row0_col1);
            String title = topCategories.get(1).get("Category");
            int id = getResources().getIdentifier(title, "string", getPackageName());
            textView.setText(getResources().getString(id));
        }

        // 3番目のカテゴリー ボタン
        {
            // Unlike tiles two and four, this tile loads its category's catalog data before
            // navigating, and it resets the template position to 0 when it goes straight to the
            // catalog.
            final Map<String, String> topCategory = topCategories.get(2);

            //ボタンの初期化
            View imageButton = findViewById(R.id.button_row1_col0);

            //クリック時に呼ばれる部分
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // カテゴリー読み込み
                    BaseApplication.getInstance().getCatalogInfo().setCurrentFileReadManager(topCategory.get("Category"));
                    // トップカテゴリー指定
                    BaseApplication.getInstance().setCurrentTopCategory(topCategory.get("Category"));

                    Object subCategory = topCategory.get("SubCategory");
                    if (subCategory != null) {
                        // 画面遷移
                        move(SubCategoryActivity.class);
                    } else {
                        // テンプレート位置設定 1ページ目
                        BaseApplication.getInstance().setTemplatePosition(0);
                        // テンプレート選択画面に遷移
                        move(SelectCatalogActivity.class);
                    }
                }
            });

            // 画像を配置
            ImageView imageView = (ImageView) findViewById(R.id.image_row1_col0);
            String imageFile = topCategories.get(2).get("Image");
            imageView.setImageDrawable(ContextCompat.getDrawable(this,
                    getResources().getIdentifier(imageFile, "drawable", getPackageName())));

            // 文字列を配置
            TextView textView = (TextView) findViewById(R.id.text_row1_col0);
            String title = topCategories.get(2).get("Category");
            int id = getResources().getIdentifier(title, "string", getPackageName());
            textView.setText(getResources().getString(id));
        }

        // 4番目のカテゴリー ボタン
        {
            final Map<String, String> topCategory = topCategories.get(3);

            //ボタンの初期化
            View imageButton = findViewById(R.id.button_row1_col1);

            //クリック時に呼ばれる部分
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // トップカテゴリー指定
                    BaseApplication.getInstance().setCurrentTopCategory(topCategory.get("Category"));

                    Object subCategory = topCategory.get("SubCategory");
                    if (subCategory != null) {
                        // 画面遷移
                        move(SubCategoryActivity.class);
                    } else {
                        // テンプレート選択画面に遷移
                        move(SelectCatalogActivity.class);
                    }
                }
            });

            // 画像を配置
            ImageView imageView = (ImageView)findViewById(R.id.image_row1_col1);
            String imageFile = topCategories.get(3).get("Image");
            imageView.setImageDrawable(ContextCompat.getDrawable(this,
                    getResources().getIdentifier(imageFile, "drawable", getPackageName())));

            // 文字列を配置
            TextView textView = (TextView)findViewById(R.id.text_row1_col1);
            String title = topCategories.get(3).get("Category");
            int id = getResources().getIdentifier(title, "string", getPackageName());
            textView.setText(getResources().getString(id));
        }
    }

    /**
     * ボタン等の初期化
     */
    private void initButtons() {
        // インフォメーション ボタン
        ImageView btnInformation = (ImageView)findViewById(R.id.image_view_information);
        btnInformation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 著作権情報画面に遷移
                move(CopyrightActivity.class);
            }
        });
    }

    /**
     * サービスの初期化
     */
    private void initService() {
        // サービスの初期化
        BaseApplication.getInstance().initServices();
    }


    /**
     * ライセンス同意の有無をプリファレンスから取得する。
     *
     * @return ライセンス同意済みの場合 true を返す
     */
    private boolean isLicenseAgreed() {
        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        // Defaults to false, so on a fresh install onStart shows the license dialog first.
        return sharedPreferences.getBoolean("license_is_agreed", false);
    }


    /**
     * ライセンス同意したことをプリファレンスに保存する。
     */
    private void saveLicenseAgreed() {
        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        /** ライセンス同意済みフラグをON */
        editor.putBoolean("license_is_agreed", true);
        editor.apply();
    }

    /**
     * ランダムに UUID を作成し、ユーザ設定に保存する。
     */
    private void saveUUID() {
        // Called only from the license listener after its already-agreed check, so one identifier
        // is generated and stored per agreement.
        String uuid = UUID.randomUUID().toString().toUpperCase();

        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("uuid", uuid);
        editor.apply();
    }

    /**
     * おすすめページスライドショー開始
     **/
    private void startSlideShow() {
        // ViewPagerとアダプタの設定
        if (mViewPager == null) {
            // If the map is empty, no pager or timer is set up and mViewPager stays null, so the
            // next onResume tries again.
            Map<String, Object> recommendInfo = BaseApplication.getInstance().getRecommendInfo();
            if (recommendInfo.size() == 0) return;

            String category = (String)recommendInfo.get("Category");
            // The list is copied so that appending the duplicate page does not change the list
            // held by the application, which the first tile's click handler still indexes.
            List<Map<String, String>> recommendInfoList = new ArrayList<Map<String, String>>(
                    (List<Map<String, String>>)recommendInfo.get("RecommendationList"));

            // ページ数保存
            mSlideShowNumbers = recommendInfoList.size();

            // 無限にスクロールして見せるため最初のページを最後に加える
            recommendInfoList.add(recommendInfoList.get(0));

            mRecommendationPagerAdapter = new RecommendationPagerAdapter(this, category, recommendInfoList);
            mViewPager = (WrapContentViewPager)findViewById(R.id.image_row0_col0);
            mViewPager.setAdapter(mRecommendationPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Holds the last selected page so the scroll-state callback knows where scrolling
                // came to rest.
                int currentPage = 0;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    currentPage = i;
                }

                // State 0 is ViewPager.SCROLL_STATE_IDLE. The jump back to page 0 is made without
                // animation, so the user does not see it.
                @Override
                public void onPageScrollStateChanged(int i) {
                    // スクロールが停止したかの判定
                    if (i == 0) {
                        // スクロールの終点が最初のページを動的に表示しているページ（ダミー）かの判定
                        if (currentPage == mSlideShowNumbers) {
                            // 無限スクロールのため、最初のページ（ダミー）に達したら最初のページに移動して見ているように見せる
                            mViewPager.setCurrentItem(0, false);
                        }
                    }
                }
            });

            // On first setup the first advance waits a full 3000 ms. When resuming with the pager
            // already built, the first advance happens at once, then repeats every 3000 ms.
            createTimerForSlideShow(SLIDE_SHOW_INTERVAL, SLIDE_SHOW_INTERVAL);

        } else {
            createTimerForSlideShow(0, SLIDE_SHOW_INTERVAL);
        }
    }

    private void createTimerForSlideShow(long delay, long period) {
        // Keeps repeated onResume calls from stacking timers; stopSlideShow must run first for a
        // new one to be created.
        if (mTimer != null) {
            // すでに出来上がっている
            return;
        }

        mTimer = new Timer();

        // The TimerTask runs on the timer's own background thread, so the page change is posted to
        // the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // UIスレッドで動かす
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 次のページを表示
                        int page = mViewPager.getCurrentItem();
                        // Advancing from the last real page lands on the copy of page 0, and the
                        // page listener then snaps back to 0. With 3 pages the sequence is 0, 1,
                        // 2, 3 (the copy), then 0.
                        mViewPager.setCurrentItem(++page, true);
                    }
                });
            }
        }, delay, period);
    }

    /**
     * おすすめページスライドショー終了
     **/
    private void stopSlideShow() {
        if (mTimer == null) {
            // 作られていない
            return;
        }

        // cancel stops future runs, purge drops the cancelled task, and clearing the field lets
        // the next onResume build a new timer.
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
    }

    private void showLicenseDialog() {

        if (getSupportFragmentManager().findFragmentByTag("LicenseDialog") != null) { // 同じTagの表示が無いかチェック
            return;
        }

        // ダイアログのボタンをクリックした時 or キャンセルした時の処理用のリスナを登録
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog fragment reports the pressed button through the standard
                // DialogInterface button constants.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 同意するボタン押下
                        if (isLicenseAgreed()) { // 既に同意ボタンが押された済みなら何もせず終了
                            break;
                        }
                        // The agreement and identifier are saved before the survey opens. If the
                        // activity restarts before the survey is answered, onStart will then offer
                        // the survey rather than the license again.
                        saveLicenseAgreed();
                        saveUUID();
                        showUsageSurveyDialog();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // 同意しないボタン押下
                        finish();   // アプリ実行を終了
                        break;
                }
            }
        };

        mLicenseDialog = LicenseDialogFragment.newInstance();

        Bundle args = new Bundle();
        args.putBoolean("has_cancel_button", true);     // キャンセルボタンあり
        args.putBoolean("disable_cancel", true);        // 自動キャンセルの許可 ONにするとキャンセルされなくなる DialogFragment#setCancelable(boolean)の働き

        mLicenseDialog.setClickListener(dialogListener);
        mLicenseDialog.setArguments(args);
        mLicenseDialog.show(getSupportFragmentManager(), "LicenseDialog");
    }

    /**
     * 利用状況調査 収集・送信同意の有無をプリファレンスに保存する。
     *
     * @param b 収集・送信に同意する場合はtrue
     */
    private void saveAllowUsageSurvey(boolean b) {
        SharedPreferences sharedPreferences;
        sharedPreferences = getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        /** 同意済みフラグをON/OFF */
        editor.putBoolean("allow_usage_survey", b);
        editor.apply();

        /** 分析モジュール全体の停止と再開 */
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(b);
    }

    /**
     * 利用状況調査について まだ選択しておらずアプリ利用するようとするとダイアログ出力し、選択を促す。
     */
    private void showUsageSurveyDialog() {
        if (getSupportFragmentManager().findFragmentByTag("AboutUsageSurveyDialog") != null) { // 同じTagの表示が無いかチェック
            return;
        }
        // ダイアログのボタンをクリックした時 or キャンセルした時の処理用のリスナを登録
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 同意する
                        saveAllowUsageSurvey(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // 同意しない
                        saveAllowUsageSurvey(false);
                        break;
                    // Any other button value stores no consent choice, yet the code below still
                    // marks the survey as answered.
                    default:
                        break;
                }

                // The answered flag is written for every button, so onStart never shows the survey
                // again once any choice is made.
                SharedPreferences sharedPreferences;
                sharedPreferences = getSharedPreferences("homecraftlabel_user_settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                /** 決定済みフラグをON */
                editor.putBoolean(PrefKey_ConnotationKey, true);
                editor.apply();

                 //共通通知判定
                if ( isPeriodDiscontinuationNotice() ) { //期間中かどうかをまず判定
                    if (isShowDiscontinuationNotice()) {
                        //２週間に１度表示
                        showDiscontinuationNotice();
                    }

                } else if ( isShowGuidance() ) {
                    //７日に１度表示
                    showGuidance();
                } else {
                    requestPermission();
                }
            }
        };
        Bundle args = new Bundle();
        args.putBoolean("disable_cancel", false);
        mUsageSurveyDialog = AboutUsageDialogFragment.newInstance();
        mUsageSurveyDialog.setArguments(args);
        mUsageSurveyDialog.setClickListener(dialogListener);
        mUsageSurveyDialog.show(getSupportFragmentManager(), "AboutUsageSurveyDialog");
    }

}
