/*
 * Collects a sign-up form, validates it and registers the user over HTTP. AppConfig flags show or
 * hide the phone, SMS and invite code rows, and the same flags decide which of those fields
 * validateInput demands. The SMS button sends the phone number through SmsCodeTask; once the
 * server accepts it, a 60-second countdown keeps the button disabled. Submitting runs
 * RegisterTask, which builds the DTO, posts it, and maps the server's reply to an error dialog or
 * to a result screen started with request code 3. When that screen returns RESULT_OK, its data is
 * forwarded to this activity's caller.
 */
package com.selsatec.chat.logic.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import validator.MailUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.alert.CustomAlertDialog;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.DataFromServer;

import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.StorageUtils;
import config.AppConfig;
import util.StringUtil;

public class RegisterActivity extends DataLoadableActivity {

    private TextView nicknameEdit = null;

    private TextView emailEdit = null;

    private TextView phoneEdit = null;

    private TextView smsCodeEdit = null;

    private Button getSmsCodeButton = null;

    /**
     * Holds the running SMS countdown so startCountdown can cancel it before starting another;
     * null until the first code is accepted.
     */
    private CountDownTimer countDownTimer = null;

    private TextView inviteCodeEdit = null;

    private TextView passwordEdit = null;

    private TextView confirmPswEdit = null;

    private RadioButton manRadio = null;

    private RadioButton womanRadio = null;

    private CheckBox agreeCheckBox = null;

    private TextView clauseText = null;

    private Button submitButton = null;

    /**
     * Snapshots the form into a new DTO on each call; RegisterTask calls it inside
     * submitRegistration.
     */
    public UserRegisterDTO buildUserDto() {

        UserRegisterDTO userDTO = new UserRegisterDTO();
        userDTO.setNickname(String.valueOf(nicknameEdit.getText()));
        // The mail is stored trimmed, as validateInput checked it, and lowercased. The nickname
        // and password go in untrimmed.
        userDTO.setUser_mail(String.valueOf(emailEdit.getText()).trim().toLowerCase());
        userDTO.setPhoneNum(String.valueOf(phoneEdit.getText()).trim());
        userDTO.setPhoneSms(String.valueOf(smsCodeEdit.getText()).trim());
        // The phone flag sent to the server follows the same config flag that shows the phone rows
        // and makes validateInput check them.
        userDTO.setNeadPhone(AppConfig.registerSmsVerifyEnabled);
        userDTO.setInviteCode(String.valueOf(inviteCodeEdit.getText()).trim());
        userDTO.setUser_psw(String.valueOf(passwordEdit.getText()));
        // Whenever the man button is not checked, including when neither button is checked, the
        // user registers as woman.
        userDTO.setUser_sex(manRadio.isChecked()?UserEntity.SEX_MAN:UserEntity.SEX_WOMAN);

        return userDTO;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, setting an error on that
     * one field; only when every check passes does it start RegisterTask. Emptiness is judged on
     * trimmed text, so a field holding only spaces fails.
     */
    private void validateInput() {

        if (String.valueOf(nicknameEdit.getText()).trim().length() <= 0) {
            nicknameEdit.setError(getStringRes(R.string.register_form_valid_nick_name));
        }

        else if (String.valueOf(emailEdit.getText()).trim().length() <= 0) {
            emailEdit.setError(getStringRes(R.string.register_form_valid_mail));
        }

        else if (!MailUtil.isValidMail(String.valueOf(emailEdit.getText()).trim())) {
            emailEdit.setError(getStringRes(R.string.general_invild));
        }

        else {
            if (AppConfig.registerSmsVerifyEnabled) {
                // The trimmed number must be exactly 11 characters of any kind, so "1234567890a"
                // passes while a 10-digit number fails; requestSmsCode applies the same rule.
                if (String.valueOf(phoneEdit.getText()).trim().length() != 11) {
                    phoneEdit.setError(getStringRes(R.string.register_form_valid_phone));
                    return;
                }

                if (String.valueOf(smsCodeEdit.getText()).trim().length() <= 0) {
                    smsCodeEdit.setError(getStringRes(R.string.register_form_valid_sms_code_empty));
                    return;
                }
            }

            // Required only when the invite row is shown, matching the visibility set in initViews.
            if (AppConfig.registerInviteCodeRequired
                && String.valueOf(inviteCodeEdit.getText()).trim().length() <= 0) {
                inviteCodeEdit.setError(getStringRes(
                    R.string.register_form_valid_invite_code_empty));
                return;
            }

            // A password of spaces fails here, yet the match below compares untrimmed text, so
            // "abc " against "abc" is reported as not the same.
            if (String.valueOf(passwordEdit.getText()).trim().length() <= 0) {
                passwordEdit.setError(getStringRes(R.string.register_form_valid_psw));
            }

            else if (!String.valueOf(passwordEdit.getText()).equals(
                    String.valueOf(confirmPswEdit.getText()))) {

                confirmPswEdit.setError(getStringRes(R.string.register_form_valid_psw_not_same));
            }

            else if (!agreeCheckBox.isChecked()) {
                // The agreement box is checked last, so its error only appears once every text
                // field passes.
                agreeCheckBox.setError(getStringRes(R.string.register_form_valid_agree_role));
            }

            else {


                new RegisterTask().execute(new String[0]);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the one onSuccess uses to start the result screen; only its RESULT_OK
        // closes this form and hands the returned intent on, while any other outcome leaves the
        // form open.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initListeners() {
        clauseText.setOnClickListener(v -> {
            // Picks one of two configured clause addresses depending on whether external storage
            // is available, then opens it in the common web screen.
            String url = StorageUtils.isExternalAvailable()
                    ? AppConfig.clauseUrlExternal
                    : AppConfig.clauseUrlInternal;
            startActivity(ActivityIntents.createCommonWebIntent(this, url, getStringRes(R.string.register_form_view_look_caluse_simple), true));
        });

        submitButton.setOnClickListener(v -> validateInput());

        getSmsCodeButton.setOnClickListener(v -> requestSmsCode());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        customTitleBarResId = R.id.register_form_titleBar;

        setContentView(R.layout.register_form);

        setTitle(R.string.register_form_title);
        setTitleBarVisible(false);

        nicknameEdit = (TextView) findViewById(R.id.resigter_form_nicknameEdit);
        emailEdit = (TextView) findViewById(R.id.register_form_emailEdit);
        phoneEdit = (TextView) findViewById(R.id.register_form_phoneEdit);
        smsCodeEdit = (TextView) findViewById(R.id.register_form_smsCodeEdit);
        getSmsCodeButton = (Button) findViewById(R.id.register_form_getSmsCodeBtn);
        inviteCodeEdit = (TextView) findViewById(R.id.register_form_inviteCodeEdit);
        passwordEdit = (TextView) findViewById(R.id.register_form_passwordEdit);
        confirmPswEdit = (TextView) findViewById(R.id.register_form_conformPswEdit);
        manRadio = (RadioButton) findViewById(R.id.register_form_manCb);
        womanRadio = (RadioButton) findViewById(R.id.register_form_womanCb);
        agreeCheckBox = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb);
        clauseText = (TextView) findViewById(R.id.register_form_to_clause);
        submitButton = (Button) findViewById(R.id.register_form_submitBtn);

        // Row visibility here and the required checks in validateInput read the same flags, so
        // they must change together or the form would demand hidden fields or ignore shown ones.
        findViewById(R.id.register_form_phoneRow).setVisibility(
                AppConfig.registerSmsVerifyEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.register_form_smsRow).setVisibility(
                AppConfig.registerSmsVerifyEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.register_form_inviteCodeRow).setVisibility(
                AppConfig.registerInviteCodeRequired ? View.VISIBLE : View.GONE);
        smsCodeEdit.setHint(getStringRes(AppConfig.registerSmsVerifyEnabled
                ?R.string.register_form_view_sms_code_required
                :R.string.register_form_view_sms_code));
    }

    /**
     * Neither data hook is used; this form's requests go through SmsCodeTask and RegisterTask.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataObj) {

    }

    private void requestSmsCode() {
        String phone = String.valueOf(phoneEdit.getText()).trim();
        // Checked here as well as in validateInput, because a code can be requested before the
        // form is submitted.
        if (phone.length() != 11) {
            phoneEdit.setError(getStringRes(R.string.register_form_valid_phone));
            return;
        }
        // Disabled before the request so repeated taps cannot send several codes. Every failure
        // path in handleSmsResponse enables it again, while success keeps it off until the
        // countdown ends.
        getSmsCodeButton.setEnabled(false);
        new SmsCodeTask().execute(new String[]{phone});
    }

    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 60 seconds with a tick each second, and the label shows whole seconds left by
        // integer division, so 59,400 ms remaining shows 59. onFinish re-enables the button and
        // restores its label.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getSmsCodeButton.setText(getString(
                        R.string.register_form_btn_sms_code_countdown,
                        (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                getSmsCodeButton.setEnabled(true);
                getSmsCodeButton.setText(getStringRes(R.string.register_form_btn_get_sms_code));
            }
        }.start();
    }

    private class SmsCodeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSmsCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleSmsResponse((DataFromServer) object);
        }

        protected DataFromServer fetchSmsCode(String... params) {
            // Without a phone argument no request is made and null is returned, which
            // handleSmsResponse treats like a network failure.
            return params == null || params.length == 0 ? null : HttpRestHelper.sendSmsCode(params[0]);
        }

        /**
         * Expects the reply's return value to be a JSON string with "code" and "desc". A null
         * reply, a non-string value or unparseable JSON each give the generic error toast and
         * re-enable the button.
         */
        protected void handleSmsResponse(DataFromServer response) {
            if (response == null) {
                getSmsCodeButton.setEnabled(true);
                Toast.makeText(RegisterActivity.this, R.string.register_form_error_message, Toast.LENGTH_SHORT).show();
                return;
            }

            Object returnValue = response.getReturnValue();
            if (!(returnValue instanceof String)) {
                getSmsCodeButton.setEnabled(true);
                Toast.makeText(RegisterActivity.this, R.string.register_form_error_message, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject result = JSON.parseObject((String) returnValue);
                String code = result.getString("code");
                String desc = result.getString("desc");
                // "1": code sent, "-1": phone already registered
                if ("1".equals(code)) {
                    startCountdown();
                    return;
                }

                getSmsCodeButton.setEnabled(true);
                if ("-1".equals(code)) {
                    Toast.makeText(RegisterActivity.this, getStringRes(R.string.register_form_error_phone_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For any other code the server's own desc is shown, falling back to the invalid
                // SMS message when desc is missing or empty.
                if (desc == null || desc.isEmpty()) {
                    desc = getStringRes(R.string.register_form_error_sms_invalid);
                }
                Toast.makeText(RegisterActivity.this, desc, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                getSmsCodeButton.setEnabled(true);
                Toast.makeText(RegisterActivity.this, R.string.register_form_error_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected class RegisterTask extends LoadingTask {

        /**
         * Set on the background thread in submitRegistration and read in onSuccess, where the new
         * uid is added before the DTO goes to the result screen.
         */
        private UserRegisterDTO registerDto = null;

        public RegisterTask() {
            super(RegisterActivity.this, getStringRes(R.string.general_submitting));
        }

        @Override
        protected Object doInBackgroundImpl(Object[] params) {
            return submitRegistration((String[]) params);
        }

        @Override
        protected void onPostExecuteImpl(Object object) {

            handleRegisterResponse((DataFromServer) object);
        }

        @Override
        protected void onPreExecuteImpl() {
            super.onPreExecuteImpl();
            // Submit stays disabled for the whole request so the form cannot be sent twice;
            // handleRegisterResponse enables it again after the reply is handled.
            submitButton.setEnabled(false);
        }

        @Override
        protected void onSuccess(Object object) {

            // A null object gets the same generic error dialog as an empty uid below.
            if (object == null) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_message)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();

                return;
            }

            // The server answers with the new uid, or a negative/zero error code
            String newUid = HttpRestHelper.getNewUid((String) object);

            // An empty uid gives the generic error. The branches after it map -1, 0, -5, -3 and -2
            // to their own messages, and any other non-empty value, e.g. "1024", is taken as the
            // uid of the new account.
            if (StringUtil.isEmpty(newUid)) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_message)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();
            }

            else if (newUid.equals("-1")) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_mail_valid)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();
            }

            else if (newUid.equals("0")) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_mail_exist)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();
            }

            else if (newUid.equals("-5")) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_invite_code_invalid)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();
            }
            else if (newUid.equals("-3")) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_phone_exist)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();
            }
            else if (newUid.equals("-2")) {
                new CustomAlertDialog.AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.register_form_error_sms_invalid)
                        .addPositiveButton(R.string.general_ok, null)
                        .addButton(R.string.general_cancel, null)
                        .show();
            }
            else {
                // registerDto is the instance submitRegistration sent, so the result screen gets
                // the submitted form data plus the uid.
                registerDto.setUser_uid(newUid);
                Intent intent = ActivityIntents.createUserRegisterResultIntent(RegisterActivity.this, registerDto);
                // This 3 must match the request code checked in onActivityResult.
                startActivityForResult(intent, 3);
            }
        }

        protected void handleRegisterResponse(DataFromServer dataFromServer) {
            // Hands the reply to LoadingTask's own onPostExecuteImpl, then re-enables submit once
            // that call returns.
            super.onPostExecuteImpl(dataFromServer);
            submitButton.setEnabled(true);
        }

        protected DataFromServer submitRegistration(String... params) {

            registerDto = buildUserDto();
            return HttpRestHelper.registerUser(registerDto);
        }
    }
}
