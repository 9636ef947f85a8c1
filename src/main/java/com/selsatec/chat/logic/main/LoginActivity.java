/*
 * Logs the user in and opens the group list. initViews pre-fills the form from the launching
 * Intent, and onActivityResult does the same with the registration result; both go through
 * fillLoginArgs. Each click on the login button creates a LoginTask. The task takes the form
 * values on the UI thread, calls HttpRestHelper.login in the background and parses the user only
 * on success. onSuccess hands that user to the session, then starts the group list and finishes
 * this screen.
 */
package com.selsatec.chat.logic.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;

/**
 * 登录界面（程序的入口）：以UID或邮箱和密码登录，成功后进入"我的群"；
 * 注册成功后带回的UID和密码会自动填入。
 */
public class LoginActivity extends ActivityRoot {

    /** 打开注册界面的请求码 */
    private static final int REQUEST_REGISTER = 1;

    private EditText uidOrMailEdit = null;
    private EditText passwordEdit = null;
    private Button loginButton = null;
    private TextView registerLink = null;
    private TextView forgetPasswordLink = null;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.login_form);

        uidOrMailEdit = (EditText) findViewById(R.id.login_form_uidOrMailEdit);
        passwordEdit = (EditText) findViewById(R.id.login_form_passwordEdit);
        loginButton = (Button) findViewById(R.id.login_form_loginBtn);
        registerLink = (TextView) findViewById(R.id.login_form_registerLink);
        forgetPasswordLink = (TextView) findViewById(R.id.login_form_forgetPswLink);

        fillLoginArgs(getIntent());
    }

    @Override
    protected void initListeners() {
        // A new task is created per click because the constructor copies the current field values.
        loginButton.setOnClickListener(v -> new LoginTask().execute());
        // The request code ties the registration result back to onActivityResult.
        registerLink.setOnClickListener(v -> startActivityForResult(ActivityIntents.createRegisterIntent(this), REQUEST_REGISTER));
        forgetPasswordLink.setOnClickListener(v -> startActivity(ActivityIntents.createForgetPasswordIntent(this)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功：结果是带着新UID和密码的登录Intent
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            fillLoginArgs(data);
        }
    }

    private void fillLoginArgs(Intent intent) {
        ArrayList args = ActivityIntents.parseLoginArgs(intent);
        // Index 0 is the login name and index 1 the password. A null entry leaves the field's
        // current text as it is.
        if (args.get(0) != null) {
            uidOrMailEdit.setText((String) args.get(0));
        }
        if (args.get(1) != null) {
            passwordEdit.setText((String) args.get(1));
        }
    }

    private class LoginTask extends LoadingTask {

        private final LoginInfo2 loginInfo = new LoginInfo2();
        private UserEntity user = null;

        /**
         * The login name is trimmed of surrounding spaces; the password is taken exactly as typed.
         */
        public LoginTask() {
            super(LoginActivity.this, getStringRes(R.string.login_form_logging_in));
            loginInfo.setLoginName(String.valueOf(uidOrMailEdit.getText()).trim());
            loginInfo.setLoginPsw(String.valueOf(passwordEdit.getText()));
        }

        @Override
        protected Object doInBackgroundImpl(Object[] params) {
            DataFromServer dfs = HttpRestHelper.login(loginInfo);
            // user stays null when the server reports failure. The DataFromServer is returned
            // either way, so the task's base class receives the outcome.
            if (dfs.isSuccess()) {
                user = HttpRestHelper.parseUserEntity((String) dfs.getReturnValue());
            }
            return dfs;
        }

        @Override
        protected void onSuccess(Object returnValue) {
            // The session gets the logged-in user before the group screen starts. finish() removes
            // login from the back stack.
            getNetworkManager().login(user);
            // 群列表作为根界面：在其上按返回键回到系统桌面
            startActivity(ActivityIntents.createGroupsIntent(LoginActivity.this, true));
            finish();
        }
    }
}
