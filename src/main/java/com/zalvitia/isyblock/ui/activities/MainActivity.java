/*
 * Runs the app's main screen: it starts ads, counts launches for a Facebook prompt, asks for a
 * password screen when one is stored, and on first use gets contact, phone-state and storage
 * permissions before starting a contact transfer, a phone-number dialog and a swipe tutorial.
 * Later starts build the toolbar, drawer, floating action menu and a tabbed ViewPager instead.
 * Shared preference flags ("is_first_time", "is_loaded_contacts", "position_tutorial") carry that
 * progress across restarts. The first-run sequence ends with an activity restart only after both
 * the tutorial end (stopTutorial) and the transfer end (handlerStopLoad calling stopDialog) have
 * happened, in either order.
 */
package com.zalvitia.isyblock.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.ContactTransferThread;
import com.zalvitia.isyblock.background.background_services.LoadTask;
import com.zalvitia.isyblock.background.utils.AdvPresenter;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.CurrentUserISY;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.UserPreferencesStatus;
import com.zalvitia.isyblock.ui.adapters.NewTutorialPagerAdapter;
import com.zalvitia.isyblock.ui.adapters.SectionsPagerAdapter;
import com.zalvitia.isyblock.ui.dialogs.FacebookDialog;
import com.zalvitia.isyblock.ui.views.MyNavigationItemListener;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * OnClickListener serves btnTest and the floating menu. The OnPageChangeListener methods here are
 * registered only on the tutorial pager; the tab pager uses its own anonymous listener set up in
 * initList.
 */
public class MainActivity extends ISYActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * When the launching intent carries this extra as true, checkIfWeHavePassword does not open
     * PasswordActivity.
     */
    public static final String EXTRA_RESTART = "restart";
    /**
     * Counter value at which checkFacebookAdv shows the dialog and resets. Starting from 0, nine
     * creations raise it to 9, so the tenth creation shows the dialog.
     */
    public static final int FACEBOOK_COUNT_REPLY = 9;
    /**
     * Request code that onRequestPermissionsResult matches for the three-permission request sent
     * from startPermissionDialog.
     */
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 2;
    private AdvPresenter advPresenter;
    private FirebaseUser currentUser;
    private CurrentUserISY currentUserISY;
    private DrawerLayout drawer;

    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Id of the last phone-book row, read just before the new-contact editor opens. 0 means
     * nothing was read, and readAndInsertNewContact then does nothing.
     */
    private int newId;

    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    ViewPager tutorialPager;
    private UserPreferencesStatus ups;

    public AdvPresenter getAdvPresenter() {
        return advPresenter;
    }
    /**
     * Refilled with permission name to grant result on each reply whose first result is granted.
     */
    private HashMap<String, Integer> mMapPermissionKey = new HashMap<>();

    public boolean isTutorialStarted = false;
    /**
     * Set by stopDialog when the transfer ends. It tells stopTutorial to restart at once instead
     * of showing a progress dialog for a transfer that has already finished.
     */
    private boolean disableDialog = false;
    /**
     * Last tab page shown. initList returns to it after rebuilding the adapter on each onStart.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // testBillingState runs before anything else is set up.
        super.onCreate(savedInstanceState);
        testBillingState();

        // The presenter must exist before the floating-menu click handlers call startAdvertise.
        advPresenter = new AdvPresenter(this);
        advPresenter.init("ca-app-pub-0000000000000000/0000000000");
        newId = 0;
        checkFacebookAdv();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The layout is set before testFirstStarted, because initViews and the permission dialog
        // both look up views by id.
        setContentView(R.layout.activity_main);
        L.print(this, "MainActivity: created");
        // checkIfWeHavePassword assigns sharedPreferences, which setLocale's argument then reads
        // on the next line.
        checkIfWeHavePassword();
        setLocale(this.sharedPreferences.getString("locale", ""));
        L.print(this, "MainActivity: onCreate " + this.sharedPreferences.getBoolean("restart_activity", false));
        testFirstStarted();
        L.print(this, "MainActivity: try to register receiver!");
    }



    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Reads the launch counter. At 9 it resets the counter to 0 and shows the dialog; otherwise it
     * adds one. Example: a counter of 3 becomes 4 and no dialog is shown.
     */
    private void checkFacebookAdv() {
        this.ups = UserPreferencesStatus.getInstance(this);
        if (this.ups.getFacebookCounter() == FACEBOOK_COUNT_REPLY) {
            this.ups.setFacebookCounter(0);
            FacebookDialog fbd = new FacebookDialog();
            fbd.show(getSupportFragmentManager(), "Facebook");
            return;
        }
        this.ups.setFacebookCounter(this.ups.getFacebookCounter() + 1);
    }

    /**
     * Opens PasswordActivity over this screen when a non-empty password is stored and no
     * EXTRA_RESTART is set. This activity goes on with its own setup underneath.
     */
    private void checkIfWeHavePassword() {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!this.sharedPreferences.getString("password", "").equals("") && !getIntent().getBooleanExtra(EXTRA_RESTART, false)) {
            startActivity(new Intent(this, PasswordActivity.class));
        }
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity. The flag is then
        // forced to true, so it reads as loaded once this screen is gone, whether or not the
        // transfer finished.
        super.onDestroy();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_loaded_contacts", true).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.print(this, "MainActivity: onActivityResult request code - " + requestCode);
        if (requestCode == 1212 && resultCode == RESULT_OK) {
            readAndInsertNewContact();
        }
        if (requestCode != 14) {
            switch (requestCode) {
                case 0:
                    L.print(this, "MainActivity: onActivityResult fragment contacts");
                    this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
                    if (this.mViewPager != null) {
                        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
                        this.mViewPager.setCurrentItem(0);
                        return;
                    }
                    return;
                case 1:
                    L.print(this, "MainActivity: onActivityResult fragment blocked contacts");
                    if (this.mViewPager != null) {
                        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
                        this.mViewPager.setCurrentItem(1);
                        return;
                    }
                    return;
                default:
                    L.print(this, "MainActivity: onActivityResult restart");
                    restartActivity(this, true);
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so Back leaves the screen only when the drawer is shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_SOME_FEATURES_PERMISSIONS) {
            try {
                // An interrupted request gives empty arrays and ends the screen like a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMapPermissionKey.clear();

                    for (int index = 0; index < grantResults.length; index++) {
                        mMapPermissionKey.put(permissions[index], grantResults[index]);
                    }

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // On API 23 and up, testFirstStarted never sets "is_first_time", so this
                        // is where that flag is first written.
                        if (!sharedPreferences.getBoolean("is_first_time", false)) {
                            sharedPreferences.edit().putBoolean("is_first_time", true).apply();
                            // Resetting the flag to false lets onRestart reopen the tutorial until
                            // the transfer or the tutorial marks the contacts as loaded.
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_loaded_contacts", false).apply();
                            startTransfer();
                            startDialogCheckNumber();
                            startTutorial();
                        } else {
                            initViews();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.printHashKey(this);
        initViews();
        this.mAuth = FirebaseAuth.getInstance();
        this.currentUser = this.mAuth.getCurrentUser();
        this.currentUserISY = CurrentUserISY.getInstance(this);

        if (((FloatingActionMenu) findViewById(R.id.famFloatinActionMain)).isOpened()) {
            findViewById(R.id.ivBlurEffect).setVisibility(View.VISIBLE);
        }

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
        L.print(this, "end tutorial is onStart " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_loaded_contacts", false));
        initList();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.print(this, "end tutorial is onReStart " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_loaded_contacts", false));
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_loaded_contacts", false)) {
            startTutorial();
        }
    }

    private void readAndInsertNewContact() {
        // Submits one LoadTask, starting at the id after the last row read before the editor
        // opened. shutdown lets that task finish and then frees the pool. Example: a last id of 57
        // submits LoadTask(this, 58, 0). If newId is still 0, no task is submitted.
        try {
            if (this.newId != 0) {
                ExecutorService es = Executors.newFixedThreadPool(20);
                es.submit(new LoadTask(this, this.newId + 1, 0));
                es.shutdown();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something goes wrong :(", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.famFloatinActionMain:
                ((FloatingActionMenu) v).showMenu(true);
                return;
            case R.id.btnTest:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    public void initViews() {

        NavigationView mNavigationView = initToolbarNavigation();
        initHeaderView(mNavigationView);
        findViewById(R.id.btnTest).setOnClickListener(this);
        initFAM();
    }

    private NavigationView initToolbarNavigation() {

        Toolbar toolbarLayout = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarLayout);

        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.drawer_layout), toolbarLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        if (mNavigationView != null) {
            mNavigationView.setNavigationItemSelectedListener(new MyNavigationItemListener(this, mNavigationView));
        }
        return mNavigationView;
    }

    private void initFAM() {
        // The blur overlay follows the menu: visible while it is open, gone when it closes.
        FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.famFloatinActionMain);
        if (menu != null) {
            menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if (opened) {
                        MainActivity.this.findViewById(R.id.ivBlurEffect).setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.this.findViewById(R.id.ivBlurEffect).setVisibility(View.GONE);
                    }
                }
            });
        }


    }

    public void onClickNewContactFAB(View v) {
        // Each floating-menu action waits for the ad presenter to post to its Handler, then acts
        // inside handleMessage.
        this.advPresenter.startAdvertise(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The INSERT action with the contact directory type opens the system contact
                // editor. The extra asks that editor to return here once the contact is saved.
                Intent intent = new Intent("android.intent.action.INSERT");
                intent.setType("vnd.android.cursor.dir/contact");
                FirebaseHelperManager.getInstance(MainActivity.this).send("21", "add_new_contact", "app_use_cases");
                intent.putExtra("finishActivityOnSaveCompleted", true);
                // readAndInsertNewContact imports the id after the last one of the phone book
                Cursor contacts = new ContactTransferThread(MainActivity.this, null, 1).getCursorForLoading();
                // A null or empty cursor leaves newId at its earlier value: 0, or the id saved by
                // an earlier insert.
                if (contacts != null && contacts.moveToLast()) newId = contacts.getInt(0);
                if (contacts != null) contacts.close();
                // Request code 1212 routes the editor's result to readAndInsertNewContact in
                // onActivityResult.
                MainActivity.this.startActivityForResult(intent, 1212);
            }
        });
    }

    public void onClickContactFromListFAB(View v) {
        this.advPresenter.startAdvertise(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, ContactsActivity.class));
            }
        });
    }

    public void onClickFromHistoryFAB(View v) {
        this.advPresenter.startAdvertise(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                FirebaseHelperManager.getInstance(MainActivity.this).send("22", "add_from_history", "app_use_cases");
                // The history screen's result comes back through onActivityResult under this
                // request code.
                MainActivity.this.startActivityForResult(new Intent(MainActivity.this, HistoryActivity.class), Const.NEW_FROM_HISTORY_ACTIVITY_REQUEST);
            }
        });
    }

    public void onClickNewGroupFAB(View v) {
        this.advPresenter.startAdvertise(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, EditGroupActivity.class));
            }
        });
    }

    public void initList() {
        // A new adapter is built on each call. The icon array is indexed by tab position, so it
        // must hold one entry for every tab the adapter produces.
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        this.mViewPager = (ViewPager) findViewById(R.id.container);
        if (this.mViewPager != null) {
            this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(this.mViewPager);
            int[] tabIcons = new int[]{R.drawable.ic_tab_dashboard, R.drawable.ic_tab_contacts, R.drawable.ic_tab_log};
            for (int index = 0; index < tabLayout.getTabCount(); index++) {
                tabLayout.getTabAt(index).setIcon(tabIcons[index]);
            }
        }
        // Both scroll and select events update the position, so the floating menu follows the page
        // even in the middle of a swipe.
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MainActivity.this.setCurrentPosition(position);
            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Returns to the last tab after the new adapter has replaced the old one.
        this.mViewPager.setCurrentItem(currentPosition);
    }

    /**
     * The floating menu is shown only on page 1 and hidden on every other page; the page is then
     * saved for initList.
     */
    private void setCurrentPosition(int position) {
        L.print(this, "position - " + position);
        if (position == 1) {
            ((FloatingActionMenu) findViewById(R.id.famFloatinActionMain)).showMenu(true);
        } else {
            ((FloatingActionMenu) findViewById(R.id.famFloatinActionMain)).hideMenu(true);
        }
        currentPosition = position;
    }

    /**
     * On API 23 and up, all three permissions already granted means the views are built now;
     * otherwise the explanatory dialog leads to onRequestPermissionsResult. Below API 23 no
     * runtime request is made: the first run starts the transfer, the phone dialog and the
     * tutorial, and later runs only build the views.
     */
    private void testFirstStarted() {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTimeDone = this.sharedPreferences.getBoolean("is_first_time", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initViews();
            } else {
                startPermissionDialog();
            }
        } else if (!firstTimeDone) {
            if (!this.sharedPreferences.getBoolean("is_first_time", false)) {
                this.sharedPreferences.edit().putBoolean("is_first_time", true).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_loaded_contacts", false).apply();
                if (this.swipeRefreshLayout != null) {
                    this.swipeRefreshLayout.setRefreshing(false);
                }
                L.print(this, "try to start transfer");
                startTransfer();
                startDialogCheckNumber();
                startTutorial();
            } else {
                initViews();
            }
        } else {
            initViews();
        }
    }

    /**
     * Builds the explanation as HTML from string resources, shows it in a WebView and offers only
     * an OK button. The dialog cannot be cancelled, so the permission request is the only way
     * forward.
     */
    private void startPermissionDialog() {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View viewWebView = inflater.inflate(R.layout.dialog_permission, null, false);

        WebView webView = (WebView) viewWebView.findViewById(R.id.wvDialogPermission);

        final String titleTag = "<h2>" + getString(R.string.request_record_text_title) + "</h2>";
        final String textOneTag = "<p align=\"justify\"> <b>" + getString(R.string.request_record_text_1_title) + "</b> " + getString(R.string.request_record_text_1) + "</p>";
        final String textTwoTag = "<p align=\"justify\"> <b>" + getString(R.string.request_record_text_2_title) + "</b> " + getString(R.string.request_record_text_2) + "</p>";
        final String textThreeTag = "<p align=\"justify\"> <b>" + getString(R.string.request_record_text_3_title) + "</b> " + getString(R.string.request_record_text_3) + "</p>";
        final String textFourTag = "<p align=\"justify\">" + getString(R.string.request_record_text_4) + "</p>";
        final String linkTagFirst = "<a href = \"" + "http://policy.example/privacy_policy.pdf";
        final String linkTagSecond = "\">" + getString(R.string.privacy_policy) + "</a>";
        final String finalData = titleTag + textOneTag + textTwoTag + textThreeTag + textFourTag + linkTagFirst + linkTagSecond;

        // The page text is built from string resources and loaded as UTF-8 HTML at a fixed font
        // size of 12.
        webView.loadData(finalData, "text/html", "utf-8");
        webView.getSettings().setDefaultFontSize(12);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // http and https links open in an outside viewer, and returning true keeps the
                // WebView from loading them itself. Any other scheme returns false and loads
                // inside the WebView.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        builderAlert.setView(viewWebView).setCancelable(false).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                L.print(this, "Request permissions!!!");
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},

                        REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        });

        AlertDialog dialog = builderAlert.create();
        dialog.show();
    }

    /**
     * Asks for the user's phone number, pre-filled from "phone_profile". The dialog cannot be
     * cancelled, so Save is the only way out, and Save is only enabled for an acceptable length.
     */
    private void startDialogCheckNumber() {
        String numberProfile =
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("phone_profile", "");
        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.enter_phone_message))
                        .setMessage(R.string.enter_phone_text);
        View layout = LayoutInflater
                .from(this).inflate(R.layout.phone_layout, null, false);
        final EditText etPhone = (EditText) layout.findViewById(R.id.etPhoneLayout);
        etPhone.setText(numberProfile);
        builder.setView(layout);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = etPhone.getText().toString();
                // Keeps only digits, dots and plus signs, since a dot inside the brackets is
                // literal. Example: "+1 (555) 010-9999" becomes "+15550109999".
                phone = phone.replaceAll("[^\\d.+]", "");
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("phone_profile", phone).apply();
            }
        });

        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // getButton returns a button only after show, so show must come before both the enable
        // call and the watcher.
        dialog.show();
        // Before any typing, Save is enabled only if a stored number was filled in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!numberProfile.equals(""));
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only for 7 to 13 characters as typed, before stripping. Example:
                // 6 characters disables it, 7 enables it, 14 disables it again.
                if (s.length() <= 6 || s.length() >= 14) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Handler given to the contact transfer thread. Created with no Looper argument during
     * construction, it handles messages on the main thread. Its message marks the contacts as
     * loaded and calls stopDialog.
     */
    private Handler handlerStopLoad = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.print(MainActivity.this, "handle stop");
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                    .putBoolean("is_loaded_contacts", true).apply();
            stopDialog();
        }
    };

    /**
     * Starts the background transfer that reports to handlerStopLoad, saves the ringing mode
     * through BlockUtils, and loads the profile data.
     */
    private void startTransfer() {
        new ContactTransferThread(this, this.handlerStopLoad,
                1).start();
        BlockUtils.saveRingingMode(this);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadUserData();
    }

    /**
     * Stores the profile phone number, and then the photo and name from the two array entries,
     * each only if non-empty. A NullPointerException is logged and skips whatever fields were
     * left.
     */
    private void loadUserData() {
        try {
            String phone = getProfilePhoneNumber();
            if (!(phone == null || phone.equals(""))) {
                // commit writes the phone number synchronously; the later fields use apply.
                this.sharedPreferences.edit().putString(
                        "phone_profile", phone).commit();
            }

            String[] data = getProfilePhotoAndName();
            if (!data[0].equals("")) {
                this.sharedPreferences.edit().putString("photo", data[0]).apply();
            }
            if (!data[1].equals("")) {
                this.sharedPreferences.edit().putString("name_profile", data[1]).apply();
            }
        } catch (NullPointerException e) {
            Log.d("NewIsyBlock", "Error when loading");
        }
    }

    /**
     * Locks the drawer closed so it cannot cover the tutorial, shows the tutorial pager and
     * resumes at the saved page. This activity listens to the pager's scrolling to detect the end.
     */
    public void startTutorial() {

        FirebaseHelperManager.getInstance(this).send("24", "start_tutorial", "tutorial");
        isTutorialStarted = true;
        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        tutorialPager = (ViewPager) findViewById(R.id.pgTutorial);
        NewTutorialPagerAdapter adapter = new NewTutorialPagerAdapter(getSupportFragmentManager(),this);
        if (tutorialPager != null) {
            tutorialPager.setVisibility(View.VISIBLE);
            tutorialPager.setAdapter(adapter);
            tutorialPager.addOnPageChangeListener(this);
            tutorialPager.setCurrentItem(PreferenceManager.getDefaultSharedPreferences(this).getInt("position_tutorial", 0));
        }

    }

    /**
     * Set by stopTutorial, so later scroll events do not end the tutorial twice. It also tells
     * stopDialog whether the tutorial has already ended.
     */
    boolean pagedScrolledEnd = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("position_tutorial", position).apply();
        // A swipe reports many scroll steps, and the tutorial ends on the first one past page five.
        if(position > 5 && !pagedScrolledEnd){
            stopTutorial();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Hides the pager, unlocks the drawer and marks the contacts as loaded. If the transfer is
     * still running, a progress dialog shows until stopDialog dismisses it and restarts; if it
     * already ended, the activity restarts now.
     */
    public void stopTutorial() {

        FirebaseHelperManager.getInstance(this).send("25", "finish_tutorial", "tutorial");
        this.tutorialPager.setVisibility(View.GONE);
        this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("is_loaded_contacts", true).apply();
        if (!disableDialog) {
            this.progressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.load_contact_title),
                    getResources().getString(R.string.load_contact_message));
        } else {
            restartActivity(this, true);
        }
        pagedScrolledEnd = true;
        L.print(this, "MainActivity: end tutorial");
    }

    @Override
    public void onPageSelected(int position) {

    }

    public void moveToLeftTutorial(int number) {
        // Moves the tutorial to the page after the given number.
        tutorialPager.setCurrentItem(number + 1);
    }

    public void moveToRightTutorial(int number) {
        // Moves the tutorial to the page before the given number.
        tutorialPager.setCurrentItem(number - 1);
    }


    /**
     * Called when the transfer ends. It records that fact for stopTutorial and closes any progress
     * dialog. It restarts only if the tutorial has already ended; otherwise stopTutorial does the
     * restart later.
     */
    public void stopDialog() {
        this.disableDialog = true;
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (pagedScrolledEnd) {
            restartActivity(this, true);
        }
    }

    public void testBillingState() {
    }
}
