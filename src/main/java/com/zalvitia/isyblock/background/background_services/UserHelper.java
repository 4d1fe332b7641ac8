/*
 * Signs users in to Firebase with email and password or with a Facebook token, and opens
 * MainActivity once the account is accepted. The context must be an Activity, and a
 * FragmentActivity for the verify dialog, because listeners are bound to it and it is finished
 * after login; init must run before any other call since it sets up mAuth and currentUserISY.
 * Email accounts go through registerUser, which sends a verification email, and then signIn, which
 * lets the user in only after checkVerify sees a verified address and the server record has been
 * fetched. Facebook sign-in skips the verification check and logs in directly.
 */
package com.zalvitia.isyblock.background.background_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalvitia.isyblock.background.utils.BackupPresenter;
import com.zalvitia.isyblock.background.utils.CallbackListener;
import com.zalvitia.isyblock.background.utils.CurrentUserISY;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.dialogs.VerifyEmailLoginDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class UserHelper {

    /**
     * Null until init runs, so every sign-in path needs init called first.
     */
    private FirebaseAuth mAuth;
    private Context context;
    /**
     * Updated after each successful email sign-up or sign-in; the Facebook path never sets it, so
     * getCurrentUser can then return null or an earlier user.
     */
    private FirebaseUser currentUser;
    private CurrentUserISY currentUserISY;

    public UserHelper(Context context) {
        this.context = context;
    }

    public UserHelper init() {
        mAuth = FirebaseAuth.getInstance();
        currentUserISY = CurrentUserISY.getInstance(context);
        return this;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * A new account is sent a verification email and stored by BackupPresenter; the main screen
     * opens only once signIn finds the email verified.
     */
    public void registerUser(String email, String password) {
        L.print(this, "email - " + email);
        // The listener is tied to the context cast to Activity, so Firebase drops it if that
        // activity stops before the task completes.
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success
                    currentUser = mAuth.getCurrentUser();
                    sendVerifyEmail();
                    // The email is stored through BackupPresenter right away, whether or not the
                    // verification email is delivered.
                    new BackupPresenter(context).addUser(email);
                    Toast.makeText(context, "Successfully created!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // If sign in fails, display a message to the user.
                    L.print(UserHelper.this, "createUserWithEmail:failure " + task.getException());
                    Toast.makeText(context, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A failed sign-in is logged and shown in a toast.
     */
    public void signIn(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // Sign in success
                            currentUser = mAuth.getCurrentUser();
                            checkVerify();
                        } else {
                            // If sign in fails, display a message to the user.
                            L.print(UserHelper.this, "Authentication failed email.");
                            Toast.makeText(context, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * mAuth and currentUser are read again from FirebaseAuth instead of reused; only a successful
     * sign-in reaches here, so getCurrentUser is treated as non-null.
     */
    private void checkVerify() {
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        L.print(this, "current email - " + currentUser.getEmail() + " is verified - " + currentUser.isEmailVerified());
        if (currentUser.isEmailVerified()) {
            // The user's record is read from the server before the main screen opens.
            new BackupPresenter(context).getUserFromServer(new CallbackListener() {
                @Override
                public void call(Object param) {
                    successfullyLogin();
                }
            });
        } else {
            // An unverified user stays on the current screen with the dialog, and the Firebase
            // session from the sign-in is left as it is.
            new VerifyEmailLoginDialog().show(((FragmentActivity) context).getSupportFragmentManager(), "Verify");

        }
    }

    /**
     * Marks the login in CurrentUserISY and calls applyChanged before leaving, then starts
     * MainActivity and finishes the calling activity so it is removed from the back stack.
     */
    private void successfullyLogin() {
        currentUserISY.setLoginned();
        currentUserISY.applyChanged();
        context.startActivity(new Intent(context, MainActivity.class));
        ((Activity) context).finish();
    }

    private void sendVerifyEmail() {
        // Only a successful send is logged; a failed send produces no message.
        currentUser.sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            L.print(this,"Email sent.");
                        }
                    }
                });
    }


    /**
     * Asks Facebook for the email and public_profile permissions and returns the CallbackManager,
     * which the caller has to pass its activity results to before the registered callback fires.
     * Cancel and error are only logged.
     */
    public CallbackManager initFBLoginButton(LoginButton loginButton) {
        // Initialize Facebook Login button
        CallbackManager callbackManager = CallbackManager.Factory.create();

        loginButton.setReadPermissions("email", "public_profile");
        L.print(this, "LOGINF initLoginFB");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                L.print(UserHelper.this, "LOGINF facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                L.print(UserHelper.this, "LOGINF facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                L.print(UserHelper.this, "LOGINF facebook:onError - " + error.toString());
            }
        });
        return callbackManager;
    }

    private void handleFacebookAccessToken(AccessToken token) {
        L.print(this, "LOGIN handleFacebookAccessToken: " + token);

        // The Facebook access token becomes a Firebase credential; on success login completes with
        // no email check, and on failure a toast is shown and the activity is finished.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            L.print(UserHelper.this, "LOGINF Authentication success facebook - user name - " + user.getDisplayName() + " uid - " + user.getUid());
                            successfullyLogin();
                        } else {
                            // If sign in fails, display a message to the user.
                            L.print(UserHelper.this, "LOGINF signInWithCredential:failure");
                            Toast.makeText(context, "Authentication failed facebook.",
                                    Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                        }
                    }
                });
    }


}
