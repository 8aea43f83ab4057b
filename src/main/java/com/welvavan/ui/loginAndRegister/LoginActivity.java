/*
 * onCreate wires the policy, appeal and login buttons, and login builds a LoginRequest from the
 * fields and runs it. The request's callback drives the screen. On start it disables the button
 * and hides the old error, and on failure it enables the button again and shows a message. On
 * success it returns RESULT_OK to the caller and closes the screen.
 */
package com.welvavan.ui.loginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.loginAndRegister.LoginRequest;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.other.UserAppealActivity;

/**
 * Logs in with account and password; a refusal shows the server's message, a login closes the screen. Beside the
 * policy link, a person who can't log in finds the account appeal.
 */
public class LoginActivity extends HTBaseActivity {
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Hidden at the start of each request and shown only after a failure.
     */
    private TextView errorText;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText(getString(R.string.login_title));
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        errorText = (TextView) findViewById(R.id.tv_login_error);
        loginButton = (Button) findViewById(R.id.btn_login);
        findViewById(R.id.tv_login_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PolicyActivity.class));
            }
        });
        findViewById(R.id.tv_login_appeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserAppealActivity.class));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Each tap builds a new request, so the fields are read at the moment of the tap.
     */
    private void login() {
        LoginRequest request = new LoginRequest();
        request.setLoginType(0);
        // The account is trimmed but the password is sent as typed, so spaces in it count.
        request.setAccount(accountEdit.getText().toString().trim());
        request.setPassword(passwordEdit.getText().toString());
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestStart(HttpResponse response) {
                // While the button is disabled, taps on it can't start a second request.
                loginButton.setEnabled(false);
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFail(HttpResponse response) {
                loginButton.setEnabled(true);
                String message = response.getErrorMessage();
                // When the response has no message of its own, the generic network error text is
                // shown.
                errorText.setText(message != null ? message : getString(R.string.login_network_error));
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestDone(HttpResponse response) {
                // The button is left disabled, since the screen is closing.
                setResult(RESULT_OK);
                finish();
            }
        });
        request.execute();
    }
}
