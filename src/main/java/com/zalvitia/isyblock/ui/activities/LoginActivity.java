package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.UserHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;

/**
 * Login screen opened after log-out: register or sign in with e-mail and password, or sign in
 * with Facebook. UserHelper opens MainActivity and closes this screen once signed in.
 */
public class LoginActivity extends ISYActivity implements View.OnClickListener {

    private UserHelper userHelper;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook login button needs the SDK set up before it is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        userHelper = new UserHelper(this).init();
        callbackManager = userHelper.initFBLoginButton((LoginButton) findViewById(R.id.btnFacebookLogin));
        findViewById(R.id.btnRegisterLogin).setOnClickListener(this);
        findViewById(R.id.btnSignInLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = ((EditText) findViewById(R.id.etEmailLogin)).getText().toString();
        String password = ((EditText) findViewById(R.id.etPasswordLogin)).getText().toString();
        if (v.getId() == R.id.btnRegisterLogin) {
            userHelper.registerUser(email, password);
        } else {
            userHelper.signIn(email, password);
        }
    }

    /**
     * The Facebook login reports back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
