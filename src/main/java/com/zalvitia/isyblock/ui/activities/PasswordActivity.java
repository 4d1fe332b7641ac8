/*
 * Lock screen that finishes only when the typed text equals the password stored under "password"
 * in the default SharedPreferences. Back presses are swallowed, the saved "locale" preference is
 * applied before the layout is inflated, and the apply button stays disabled until non-blank text
 * is typed.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zalvitia.isyblock.R;

public class PasswordActivity extends ISYActivity {
    private AppCompatEditText mEdtPassword;
    private AppCompatButton mBtnApply;

    /**
     * Left empty, so Back cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = preferences.getString("locale", "");
        // Applied before setContentView, ahead of inflating the layout.
        setLocale(language);
        setContentView(R.layout.activity_password);

        initUI();
    }

    private void initUI(){
        initPasswordView();
        initButtonApply();
    }

    private void initButtonApply(){
        mBtnApply = (AppCompatButton) findViewById(R.id.btn_apply);

        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input_password = mEdtPassword.getText().toString();
                if(input_password.isEmpty()){
                    mEdtPassword.setError(getApplicationContext().getResources().getString(R.string.password_empty_error));
                    return;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PasswordActivity.this);
                // With no stored password the default is "". Empty input is rejected above, so no
                // input can match then.
                String real_password = preferences.getString("password", "");
                if(!input_password.equals(real_password)){
                    mEdtPassword.setError(getApplicationContext().getResources().getString(R.string.password_mismatch));
                    return;
                }

                finish();
            }
        });


        // Starts disabled; the watcher on the password field turns it on.
        mBtnApply.setEnabled(false);
    }




    private void initPasswordView(){
        mEdtPassword = (AppCompatEditText) findViewById(R.id.edt_input_password);

        mEdtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimmed here, so spaces alone keep the button disabled. Once enabled, though,
                // the untrimmed text is what gets compared.
                if(charSequence.toString().trim().length() > 0){
                    mBtnApply.setEnabled(true);
                } else{
                    mBtnApply.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

}
