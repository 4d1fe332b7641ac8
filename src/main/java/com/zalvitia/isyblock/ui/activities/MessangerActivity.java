/*
 * Lists the user's SMS conversations and opens NewMessageActivity from a floating button. The
 * messages are loaded only when this app is the default SMS app or the platform is older than
 * Android M. Each load result either reuses the shared SMSBox's grouped cursor or hands it the new
 * cursor to regroup, and then the loading card gives way to the list. A saved password makes
 * onCreate open PasswordActivity over this screen.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import com.github.clans.fab.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SMSBox;
import com.zalvitia.isyblock.background.utils.SmsUtils;
import com.zalvitia.isyblock.ui.adapters.MessageListAdapter;

public class MessangerActivity extends ISYActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView rvMain;
    private CardView cvLoad;
    private static final String KEY_RECYCLER_STATE = "state";
    /**
     * Static, so the saved scroll position outlives this activity instance and is applied when a
     * new one resumes in the same process.
     */
    private static Bundle mBundleRecyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        initViews();
        checkIfWeHavePassword();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBundleRecyclerViewState = new Bundle();
        Parcelable listState = rvMain.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.print(this, "restarted");
        // On M and later, when the default SMS app is another package, it only logs the
        // default-app check and starts no loader, so the list stays hidden behind the loading
        // card.
        if (!"com.zalvitia.isyblock".equals(SmsUtils.getDefaultSmsMessanger(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            L.print(this, "Default is - " + SmsUtils.checkDefaultSmsManager(MessangerActivity.this));
        } else {
            // initLoader reuses loader 1 on later resumes instead of querying again, and each such
            // resume also logs the open_messenger analytics event.
            getSupportLoaderManager().initLoader(1, null, this);
            FirebaseHelperManager.getInstance(this).send("8", "open_messenger", "app_use_cases");
        }

        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            rvMain.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All messages, newest first, from Const.URI_SMS; grouping into conversations is left to
        // SMSBox.
        return new CursorLoader(this, Const.URI_SMS, null, null, null, "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        SMSBox box = SMSBox.getInstance();
        // Reuses the box's cached grouping only when the box is set up, not flagged for update,
        // and its send counter is exactly 1. Any other state gives it this cursor and raises the
        // counter by one before building the adapter.
        if ((!box.isNotInit() && !box.isNeedToUpdate()) && box.getUpdateWhenSend() == 1) {
            rvMain.setAdapter(new MessageListAdapter(this, box.getGroupSMSCursor()));
            L.print(this, "Set adapter 1 "+ box.isNeedToUpdate());
        } else {
            box.setContext(this);
            box.setDataCursor(data);
            box.setUpdateWhenSend(box.getUpdateWhenSend() + 1);
            L.print(this, "Set adapter 2 ");
            rvMain.setAdapter(new MessageListAdapter(this, box.getGroupSMSCursor()));
        }
        rvMain.setVisibility(View.VISIBLE);
        cvLoad.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void initViews() {
        setToolbarRecyclerActivity(this, R.string.title_activity_messanger, false);
        rvMain = (RecyclerView) findViewById(R.id.rvMainActivityRecyclerView);
        rvMain.setLayoutManager(new LinearLayoutManager(this));

        cvLoad = (CardView) findViewById(R.id.cdvActivityRecyclerView);
        // The loading card stays visible until the first load finishes.
        cvLoad.setVisibility(View.VISIBLE);

        FloatingActionButton newMessageFAB = (FloatingActionButton) findViewById(R.id.fabActivityRecyclerView);
        newMessageFAB.setVisibility(View.VISIBLE);
        newMessageFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewMessageActivity();
            }
        });
    }

    private void startNewMessageActivity() {
        Intent intent = new Intent(this, NewMessageActivity.class);
        startActivity(intent);
    }

    private void checkIfWeHavePassword() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any non-empty saved "password" preference opens PasswordActivity on top of this screen.
        if (!preferences.getString("password", "").equals("")) {
            Intent inPass = new Intent(this, PasswordActivity.class);
            startActivity(inPass);
        }
    }
}
