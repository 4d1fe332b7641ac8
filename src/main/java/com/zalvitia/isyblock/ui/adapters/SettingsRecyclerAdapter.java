/*
 * Shows a fixed three-row settings list (theme, password, language) in a RecyclerView and opens a
 * dialog for the tapped row. onBindViewHolder tags each row view with its position and makes the
 * adapter its click listener, so onClick reads the tag back to choose which dialog to build. Each
 * dialog stores its result in the default SharedPreferences under "theme", "password" or "locale".
 * The theme and language dialogs then restart the hosting activity through
 * ISYActivity.restartActivity so the new value is applied. The context passed in must be a
 * SettingsActivity, because those restarts cast it to one.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.ui.activities.ISYActivity;
import com.zalvitia.isyblock.ui.activities.SettingsActivity;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

public class SettingsRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Inflates the rows and dialogs and is the activity handed to restartActivity, so it has to be
     * an activity context.
     */
    private Context mContext;

    public SettingsRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the contact list row layout; onBindViewHolder hides the contact picture and
        // header parts that settings rows don't use.
        View v = LayoutInflater.from(mContext).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(v);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactUniverseViewHolder vh = (ContactUniverseViewHolder) holder;
        // Stays 0 only for a position outside 0–2, and the fixed count of 3 from getItemCount
        // keeps such positions from being bound.
        int drawableId = 0;
        String title = "";
        switch (position) {
            case 0:
                title = mContext.getString(R.string.setting_theme);
                drawableId = R.drawable.ic_settings_color_themes;
                break;
            case 1:
                title = mContext.getString(R.string.setting_password);
                drawableId = R.drawable.ic_settings_password;
                break;
            case 2:
                title = mContext.getString(R.string.setting_language);
                drawableId = R.drawable.ic_settings_language;
                break;
        }

        vh.tvName.setText(title);
        vh.ivIcon.setVisibility(View.VISIBLE);
        vh.cvContactImage.setVisibility(View.GONE);
        vh.flHeader.setVisibility(View.GONE);
        // The two-argument getDrawable, which resolves theme attributes, exists from Lollipop on;
        // older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vh.ivIcon.setBackground(mContext.getResources().getDrawable(drawableId, mContext.getTheme()));
        } else {
            vh.ivIcon.setBackground(mContext.getResources().getDrawable(drawableId));
        }

        // onClick switches on this position tag to pick the dialog.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        // Must match the cases in onBindViewHolder and onClick: row 0 is theme, 1 is password and
        // 2 is language.
        return 3;
    }

    /**
     * Lists the entries of change_language_variant_array and, on a tap, writes a locale code to
     * the "locale" preference: index 0 stores "en", 1 stores "ru" and 2 stores "uk", so the
     * array's order must follow these cases. An index outside 0–2 writes nothing but still
     * restarts the activity.
     */
    private void startAlertDialogSetLanguage() {
        AlertDialog alert = new AlertDialog.Builder(mContext).
                setItems(R.array.change_language_variant_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("NewIsyBlock", "SettingsRecyclerAdapter: set theme " + which);
                        FirebaseHelperManager.getInstance(mContext).send("19", "settings_change_language", "settings");

                        switch (which) {
                            case 0:
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("locale", "en").apply();
                                break;
                            case 1:
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("locale", "ru").apply();
                                break;
                            case 2:
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("locale", "uk").apply();
                                break;
                        }
                        // Restarts the settings activity so the chosen locale takes effect;
                        // apply() has already updated the in-memory preferences by this point.
                        ISYActivity.restartActivity((SettingsActivity) mContext, true);
                    }
                }).create();
        alert.show();

    }

    /**
     * Builds a RadioGroup with one button per entry of change_theme_variant_array and preselects
     * the button of the stored theme. On Save it stores the style resource id of the chosen button
     * under "theme". The array order must match the style order in both switches: 0 Blue, 1 Green,
     * 2 Orange, 3 Teal.
     */
    private void startNewAlertDialogSetTheme() {
        AlertDialog.Builder builder;
        final RadioGroup radioGroup = new RadioGroup(mContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(layoutParams);

        String[] items = mContext.getResources().getStringArray(R.array.change_theme_variant_array);
        for (int i = 0; i < items.length; i++) {
            RadioButton rbBtn = new RadioButton(mContext);
            rbBtn.setText(items[i]);

            rbBtn.setPadding(30, 30, 30, 30);

            // The id equals the button's index, so the checked id read on Save maps straight back
            // to a position in the array.
            rbBtn.setId(i);
            radioGroup.addView(rbBtn);
            radioGroup.setPadding(40, 40, 40, 40);
        }

        int radioBtnPosition = 0;
        // With no stored theme, the default Teal style selects button 3; a stored value that
        // matches no case leaves button 0 selected.
        int theme = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("theme", R.style.Teal_NoActionBar);
        switch (theme) {
            case R.style.Blue_NoActionBar:
                radioBtnPosition = 0;
                break;
            case R.style.Green_NoActionBar:
                radioBtnPosition = 1;
                break;
            case R.style.Orange_NoActionBar:
                radioBtnPosition = 2;
                break;
            case R.style.Teal_NoActionBar:
                radioBtnPosition = 3;
                break;
        }

        // Checking a button up front means a selection exists when Save is pressed.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(radioBtnPosition);
        radioGroup.check(rb.getId());

        builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.color_theme);
        builder.setView(radioGroup);
        builder.setPositiveButton(R.string.save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Example: if the third button (id 2) is checked, the loop below finds
                        // index 2 and the switch stores R.style.Orange_NoActionBar.
                        int clickRadioButtonId = radioGroup.getCheckedRadioButtonId();
                        int index = 0;

                        // в цикле проходим по всем RadioButton радиогруппы
                        for (int i = 0; i < 4; i++) {
                            // получаем очередной RadioButton
                            RadioButton rbRadioButton = (RadioButton) radioGroup.getChildAt(i);
                            // если id совпал с выбранным, запоминаем его позицию
                            if (rbRadioButton.getId() == clickRadioButtonId) {
                                index = i;
                            }
                        }

                        switch (index) {
                            case 0: //Blue
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("theme", R.style.Blue_NoActionBar).apply();
                                break;
                            case 1:
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("theme", R.style.Green_NoActionBar).apply();
                                break;
                            case 2:
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("theme", R.style.Orange_NoActionBar).apply();
                                break;
                            case 3: //Teal
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("theme", R.style.Teal_NoActionBar).apply();
                                break;
                        }
                        // Restarts the settings activity so the new theme style is applied, then
                        // reports the change through FirebaseHelperManager.
                        ISYActivity.restartActivity((SettingsActivity) mContext, true);
                        FirebaseHelperManager.getInstance(mContext).send("20", "settings_change_theme", "settings");
                    }
                }
        );
        // Close only dismisses the dialog and leaves the stored theme unchanged.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Asks for a password twice and stores it under "password" only when both fields are filled
     * and equal. The Clear button stores an empty string instead. The checkbox switches both
     * fields between plain and masked text.
     */
    private void startAlertDialogSetPassword() {

        // The layout is inflated with a null parent because the dialog hosts it rather than an
        // existing view hierarchy.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.password_dialog, null, false);
        final EditText mEdtPasswordInput = (EditText) view.findViewById(R.id.etInputPasswordPasswordDialog);
        final EditText mEdtPasswordReInput = (EditText) view.findViewById(R.id.etReInputPasswordPasswordDialog);
        CheckBox mcbShowPassword = (CheckBox) view.findViewById(R.id.cbShowPasswordPasswordDialog);
        // The positive button gets no listener here; its real handler is attached in onShow below.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setTitle(R.string.setting_password)
                .setPositiveButton(R.string.apply, null)
                .setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear stores an empty string as the password, and the dialog closes by
                        // itself because this listener goes through the builder.
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("password", "").apply();
                    }
                }).create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // replaced listener keeps the dialog open while the input is invalid
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String password1 = mEdtPasswordInput.getText().toString();
                        String password2 = mEdtPasswordReInput.getText().toString();

                        // Only the first field empty puts the error on the first field. Only the
                        // second empty, or both empty, puts it on the second. Example: "" and
                        // "abc" flags the first field; "" and "" flags the second.
                        if (password1.isEmpty() || password2.isEmpty()) {
                            if (password1.isEmpty() && !password2.isEmpty()) {
                                mEdtPasswordInput.setError(mContext.getResources().getString(R.string.password_empty_error));
                                Log.d("NewIsyBlock", "SettingsRecyclerAdapter: empty first");
                            } else {
                                mEdtPasswordReInput.setError(mContext.getResources().getString(R.string.password_empty_error));
                                Log.d("NewIsyBlock", "SettingsRecyclerAdapter: empty second");
                            }
                        } else if (!password1.equals(password2)) {
                            // Both fields are filled but differ, so the error goes on the repeat
                            // field and the dialog stays open.
                            mEdtPasswordReInput.setError(mContext.getResources().getString(R.string.password_mismatch));
                            Log.d("NewIsyBlock", "SettingsRecyclerAdapter: passwords mismatch");
                        } else {
                            // The fields are equal here, so storing the second one stores the
                            // first. dismiss is called by hand because this listener replaced the
                            // default closing one.
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("password", password2).apply();
                            Log.d("NewIsyBlock", "SettingsRecyclerAdapter: password install");
                            FirebaseHelperManager.getInstance(mContext).send("11", "set_password", "settings");
                            mAlertDialog.dismiss();
                        }
                    }
                });
            }
        });
        mAlertDialog.show();

        // Registered after show(). Toggling changes only how the fields display input, not their
        // text.
        mcbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the input type drops the password variation and the transformation
                // is removed, so the text shows plainly. When unchecked, both are restored and the
                // characters are masked.
                mEdtPasswordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtPasswordInput.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
                mEdtPasswordReInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtPasswordReInput.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
                mEdtPasswordReInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtPasswordReInput.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position stored in onBindViewHolder: 0 opens the theme dialog, 1 the
        // password dialog and 2 the language dialog.
        int id = (Integer) v.getTag();
        switch (id) {
            case 0:
                startNewAlertDialogSetTheme();
                break;
            case 1:
                startAlertDialogSetPassword();
                break;
            case 2:
                startAlertDialogSetLanguage();
                break;
        }

    }
}
