/*
 * Screen of global blocking switches, each tied to a key read and written through BlockUtils'
 * block status. onCreate loads the layout and the UserPreferencesStatus instance. initView then
 * wires each switch through initSW, which shows its icon, restores its stored state and attaches a
 * listener. Listeners store the new state, send an event through FirebaseHelperManager only when a
 * mode is turned on, and keep the switches consistent. "Block all" and "forward undefined" each
 * turn off the four narrower filters (undefined, short, non-contacts, international), and turning
 * on any narrower filter turns off both broad modes. These cross-switch changes fire the other
 * switches' own listeners, so each cascade stores and reports through the same path as a tap.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SmsUtils;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.background.utils.UserPreferencesStatus;
import com.zalvitia.isyblock.background.utils.WrongBlockHelper;
import com.zalvitia.isyblock.ui.views.CircularContactView;

public class AllBlockActivity extends ISYActivity {

    /**
     * Fetched in onCreate and used only by blockForward, which reinitialises it after the
     * forward-undefined status changes.
     */
    private UserPreferencesStatus ups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_block);
        ups = UserPreferencesStatus.getInstance(this);
        initView();
    }

    /**
     * Initialisation of activity view.
     */
    private void initView() {
        setToolbar(this, R.string.another_all_block, true);
        // The wiring order has no effect on behaviour. initSW attaches each listener after
        // restoring the state, so no listener runs until a later change, by which time every
        // switch is wired.
        initSWSilent();
        initSWBlockAll();
        initSWBlockUndefined();
        initSWBlockShortNumbers();
        initSWBlockNonContacts();
        initSWBlockInternational();
        initSWBlockForward();
        initSWBlockForwardUndefined();
    }

    /**
     * Initialisation of block forward undefined
     */
    private void initSWBlockForwardUndefined() {
        // This listener delegates to blockForward, which reads the state from the view rather than
        // from isChecked. The two agree because the listener fires after the switch has changed.
        initSW(
                R.id.ccvBlockForwardUndefinedActivityAllBlock,
                R.drawable.ic_block_all_with_wrong_number,
                R.id.swBlockForwardUndefinedNumberActivityAllBlock,
                "block_forward_undefined",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        blockForward(buttonView);
                    }
                }
        );
    }

    /**
     * Initialisation of silent mode
     */
    private void initSWSilent() {
        initSW(
                R.id.ccvBlockSilentModeActivityAllBlock,
                R.drawable.ic_set_silent_mode,
                R.id.swBlockSilentModeActivityAllBlock,
                "block_silent",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // saveRingingMode runs before the ringer is set to silent, so whatever it
                        // records is taken while the previous mode is still in effect. Turning the
                        // switch off calls restoreNormalRingingMode instead. This switch takes
                        // part in no exclusion with the others.
                        if(isChecked) {
                            BlockUtils.saveRingingMode(AllBlockActivity.this);
                            BlockUtils.setSilentRingerMode(AllBlockActivity.this);
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("13", "block_as_silent", "general_block");
                        } else {
                            BlockUtils.restoreNormalRingingMode(AllBlockActivity.this);
                        }
                        // The status is stored after the ringer change, in both directions.
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_silent", isChecked);
                        L.print(this, "silent mode changed to " + isChecked);
                    }
                }
        );
    }

    /**
     * Initialisation of block all mode
     */
    private void initSWBlockAll() {
        initSW(
                R.id.ccvAllBlockActivityAllBlock,
                R.drawable.ic_block_all_contacts,
                R.id.swBlockAllActivityAllBlock,
                "block_all",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The status is stored first. selectUnique then unchecks the four filters,
                        // and forward undefined if it is on, and those switches' listeners store
                        // false under their own keys.
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_all", isChecked);
                        selectUnique("block_all", isChecked);
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("14", "block_drive", "general_block");
                        }
                        L.print(this, "block drive changed to " + isChecked);
                    }
                }
        );
    }

    /**
     * Initialisation of block drive mode
     */
    private void initDrive() {
        // Drive mode needs an auto-answer text before it is stored as on. Turning the switch on
        // opens a dialog with an EditText prefilled from the "auto_answer" preference, and the
        // status is written only once SmsUtils.checkDefaultSmsManager sends what 0 to the handler.
        // Turning it off stores false directly, with no dialog.
        initSW(
                R.id.ccvBlockDriveActivityAllBlock,
                R.mipmap.ic_drive,
                R.id.swBlockDriveActivityAllBlock,
                "block_drive",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(AllBlockActivity.this);
                            alert.setTitle(R.string.set_text_callback);
                            final EditText etText = new EditText(AllBlockActivity.this);
                            etText.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                            );
                            String text = PreferenceManager.getDefaultSharedPreferences(AllBlockActivity.this).getString("auto_answer", "");
                            // An empty stored text leaves the field blank with a hint, so pressing
                            // OK unchanged counts as no answer.
                            if(!text.equals("")) {
                                etText.setText(text);
                            } else {
                                etText.setText("");
                                etText.setHint(R.string.message_text_auto_answer);
                            }
                            alert.setView(etText);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // When the field is empty on OK, the switch is unchecked, and
                                    // that re-enters this listener with false so block_drive is
                                    // stored as off. The saved answer is cleared as well.
                                    if(etText.getText() != null && !etText.getText().toString().equals("")) {
                                        // The Handler is created inside the click callback on the
                                        // main thread, so it is bound to the main looper and
                                        // handleMessage can touch views. What 0 stores the status,
                                        // applies selectUnique and commits the text. What 1
                                        // unchecks the switch, re-entering this listener with
                                        // false. Any other what value does nothing.
                                        SmsUtils.checkDefaultSmsManager(AllBlockActivity.this, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                switch (msg.what) {
                                                    case 0 : {
                                                        // isChecked and buttonView are effectively final
                                                        // parameters, so the nested anonymous classes can
                                                        // capture them; isChecked is always true on this
                                                        // path.
                                                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_drive", isChecked);
                                                        // "block_drive" matches neither key branch in
                                                        // selectUnique, so only the four filters are
                                                        // unchecked.
                                                        selectUnique("block_drive", isChecked);
                                                        // commit writes the preference synchronously, before
                                                        // handleMessage returns.
                                                        PreferenceManager.getDefaultSharedPreferences(AllBlockActivity.this)
                                                                .edit()
                                                                .putString("auto_answer", etText.getText().toString())
                                                                .commit();
                                                    }
                                                    break;
                                                    case 1 : {
                                                        buttonView.setChecked(false);
                                                    }
                                                    break;
                                                }
                                            }
                                        });
                                    } else {
                                        buttonView.setChecked(false);
                                        PreferenceManager.getDefaultSharedPreferences(AllBlockActivity.this)
                                                .edit()
                                                .putString("auto_answer","")
                                                .commit();
                                    }
                                }
                            });
                            // show does not block. This listener returns at once, and the stored
                            // status stays unchanged until a dialog button produces a result.
                            alert.create().show();
                        } else {
                            BlockUtils.setBlockStatus(AllBlockActivity.this, "block_drive", isChecked);
                        }
                        // This event is sent as soon as the switch turns on, before the dialog
                        // outcome is known.
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("14", "block_all_simple", "general_block");
                        }
                    }
                }
        );
    }

    /**
     * Initialisation of block undefined
     */
    private void initSWBlockUndefined() {
        initSW(
                R.id.ccvBlockUndefinedActivityAllBlock,
                R.drawable.ic_block_hidden_unknown_numbers,
                R.id.swBlockUndefinedActivityAllBlock,
                "block_undefined",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_undefined", isChecked);
                        // selectMultiple turns forward undefined off through a click, so its full
                        // off path runs, and unchecks block all.
                        selectMultiple(isChecked);
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("15", "block_all_u_numbers", "general_block");
                        }
                        L.print(this, "block undefined changed to " + isChecked);
                    }
                }
        );
    }

    /**
     * Initialisation of block short numbers
     */
    private void initSWBlockShortNumbers() {
        initSW(
                R.id.ccvBlockShortNumbersActivityAllBlock,
                R.drawable.ic_block_short_numbers,
                R.id.swBlockShortNumbersActivityAllBlock,
                "block_short",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_short", isChecked);
                        selectMultiple(isChecked);
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("16", "block_all_short", "general_block");
                        }
                        L.print(this, "block undefined changed to " + isChecked);
                    }
                }
        );
    }

    /**
     * Initialisation of block from not contacts
     */
    private void initSWBlockNonContacts() {
        initSW(
                R.id.ccvBlockNonContactsActivityAllBlock,
                R.drawable.ic_block_numbers_not_from_contact_list,
                R.id.swBlockNonContactsActivityAllBlock,
                "block_non_contacts",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Here the event goes out before selectMultiple rather than after it. That
                        // only changes when the event is sent relative to the cascaded switch
                        // changes.
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_non_contacts", isChecked);
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("17", "block_all_non_contacts", "general_block");
                        }
                        selectMultiple(isChecked);
                        L.print(this, "block non contact changed to " + isChecked);
                    }
                }
        );
    }

    /**
     * Initialisation of block international
     */
    private void initSWBlockInternational() {
        initSW(
                R.id.ccvBlockInternationalActivityAllBlock,
                R.drawable.ic_block_numbers_from_outside_country,
                R.id.swBlockInternationalActivityAllBlock,
                "block_international",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_international", isChecked);
                        selectMultiple(isChecked);
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("18", "block_all_international", "general_block");
                        }
                        L.print(this, "block international changed to " + isChecked);
                    }
                }
        );
    }

    /**
     * Initialisation of block forward wrong
     */
    private void initSWBlockForward() {
        initSW(
                R.id.ccvBlockForwardUndefinedActivityAllBlock,
                R.drawable.ic_block_all_with_wrong_number,
                R.id.swBlockForwardWrongNumberActivityAllBlock,
                "block_forward_wrong",
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The forward-wrong switch stores its status but triggers no exclusion
                        // with other switches.
                        BlockUtils.setBlockStatus(AllBlockActivity.this, "block_forward_wrong", isChecked);
                        L.print(this, "block forward wrong changed to " + isChecked);
                        if(isChecked) {
                            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                                    .send("19", "block_all_forward", "general_block");
                        }
                    }
                }
        );
    }

    /**
     * This is initialisation switch button
     * @param ccvViewId    circular view id
     * @param icon         draw icon id
     * @param swId         switch button id
     * @param key          unique key in main shared preference
     * @param listener     listener for switch changes
     */
    private void initSW(int ccvViewId, int icon, int swId, String key, SwitchCompat.OnCheckedChangeListener listener) {
        // The stored state is applied with setChecked before the listener is attached, so opening
        // the screen runs no listener and sends no events. Attaching first would fire the listener
        // of every switch stored as on, since its state changes from the layout default.
        int color = ThemeUtils.getColorOfCircularView(this);
        ((CircularContactView) findViewById(ccvViewId)).setImageResource(icon, color);
        ((SwitchCompat) findViewById(swId)).setChecked(BlockUtils.getBlockStatus(this, key));
        ((SwitchCompat) findViewById(swId)).setOnCheckedChangeListener(listener);
    }

    /**
     * This is block method for forward when user click on switch button
     * @param view    changed switch button
     */
    private void blockForward(View view) {
        // WrongBlockHelper is moved to its wrong or end state, then the status is stored and
        // exclusion applied. Example: turning this on while block all is on stores true, unchecks
        // the four filters and block all (block all's listener stores false), and sends event
        // "12".
        boolean isChecked = ((SwitchCompat) view).isChecked();
        WrongBlockHelper helper = new WrongBlockHelper(this);
        if(isChecked) {
            helper.changeStatusToWrong();
        } else {
            helper.changeStatusToEnd();
        }
        BlockUtils.setBlockStatus(this, "block_forward_undefined", isChecked);
        selectUnique("block_forward_undefined", isChecked);
        if(isChecked) {
            FirebaseHelperManager.getInstance(AllBlockActivity.this)
                    .send("12", "block_all_und", "general_block");
        }
        // Runs last, after the status write and every cascaded switch change.
        ups.reInitStatus();
    }

    /**
     * Unique mode when select only one switch button it very important changes
     * @param currentKey     current changed switch button
     * @param checked        checked status
     */
    private void selectUnique(String currentKey, boolean checked) {
        // Unchecking does nothing, so turning a broad mode off never turns another switch on. The
        // four filters are unchecked with setChecked; their listeners store false and call
        // selectMultiple(false), which does nothing, so the cascade stops there.
        if(checked) {
            ((SwitchCompat) findViewById(R.id.swBlockNonContactsActivityAllBlock)).setChecked(false);
            ((SwitchCompat) findViewById(R.id.swBlockUndefinedActivityAllBlock)).setChecked(false);
            ((SwitchCompat) findViewById(R.id.swBlockInternationalActivityAllBlock)).setChecked(false);
            ((SwitchCompat) findViewById(R.id.swBlockShortNumbersActivityAllBlock)).setChecked(false);
            if(currentKey.equals("block_all")) {
                if(((SwitchCompat) findViewById(R.id.swBlockForwardUndefinedNumberActivityAllBlock)).isChecked()) {
                    // performClick toggles the switch instead of just setting it, so forward
                    // undefined turns off through blockForward, which ends WrongBlockHelper's
                    // state and reinitialises ups. In the forward-undefined branch below,
                    // unchecking block all fires its listener with false, which stores false and
                    // calls selectUnique(false), which does nothing.
                    findViewById(R.id.swBlockForwardUndefinedNumberActivityAllBlock).performClick();
                }
            } else if(currentKey.equals("block_forward_undefined")) {
                ((SwitchCompat) findViewById(R.id.swBlockAllActivityAllBlock)).setChecked(false);
            }
        }
    }

    /**
     * When choose block without "all contacts block" we need remove contact from choose
     * @param checked    checked status
     */
    private void selectMultiple(boolean checked) {
        // Only enabling a filter acts; disabling one leaves the broad modes as they are. Forward
        // undefined is clicked off before block all is unchecked, and both listeners then receive
        // false and stop there.
        if (checked) {
            if (((SwitchCompat) findViewById(R.id.swBlockForwardUndefinedNumberActivityAllBlock)).isChecked()) {
                findViewById(R.id.swBlockForwardUndefinedNumberActivityAllBlock).performClick();
            }
            ((SwitchCompat) findViewById(R.id.swBlockAllActivityAllBlock)).setChecked(false);
        }
    }

}
