/*
 * Lets a user ask for a password reset by mail. The next button checks the typed address and then
 * runs ForgetPasswordTask. The task sends the trimmed address through HttpRestHelper in the
 * background and reduces the reply to a success flag. On failure a warning toast leaves the screen
 * open. On success a dialog appears whose OK button finishes the activity.
 */
package com.selsatec.chat.logic.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import validator.MailUtil;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.CustomAlertDialog;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;

public class ForgetPassWordActivity extends DataLoadableActivity {

    private EditText mailEdit = null;
    private Button nextButton = null;

    @Override
    protected void initListeners() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure, so only one error shows at a
                // time; a mail of only spaces counts as empty, not invalid.
                if (String.valueOf(mailEdit.getText()).trim().length() <= 0) {
                    mailEdit.setError(getStringRes(R.string.forget_password_mail_address));
                    return;
                }

                if (!MailUtil.isValidMail(
                        String.valueOf(mailEdit.getText()).trim())) {
                    mailEdit.setError(getStringRes(R.string.forget_password_mail_address_invalid));
                    return;
                }

                // The empty array goes on to sendResetRequest, which ignores it and reads the mail
                // field again itself.
                new ForgetPasswordTask().execute(new String[0]);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        customTitleBarResId = R.id.forget_password_title_bar;

        setContentView(R.layout.forget_password);

        mailEdit = (EditText) findViewById(R.id.forget_password_edit_text);
        nextButton = (Button) findViewById(R.id.forget_password_next_btn);

        setTitle(R.string.forget_password_title);

        super.initViews(savedInstanceState);
    }

    /**
     * Neither data hook is used; this screen's only request goes through ForgetPasswordTask.
     */
    @Override
    protected DataFromServer queryData(String... params) {

        return null;
    }

    @Override
    protected void refreshToView(Object dataObj) {

    }

    private class ForgetPasswordTask extends ProgressTask {

        public ForgetPasswordTask() {
            super(ForgetPassWordActivity.this, getStringRes(R.string.general_send));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Reduces the DataFromServer reply to a Boolean, which onPostExecuteImpl casts back
            // and checks.
            return sendResetRequest((String[]) params).isSuccess();
        }

        @Override
        protected void onPostExecuteImpl(Object object) {

            // A request that did not go through keeps the screen open for another try.
            if (!(Boolean) object) {
                WidgetUtils.showToast(ForgetPassWordActivity.this,
                        getStringRes(R.string.general_network_faild), WidgetUtils.ToastType.WARN);
                return;
            }

            // Shown once the request has gone through. Confirming closes this screen.
            new CustomAlertDialog.AlertDialogBuilder(ForgetPassWordActivity.this)
                    .setTitle(R.string.general_tip)
                    .setMessage(R.string.forget_password_send_request_message)
                    .addButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }

        protected DataFromServer sendResetRequest(String... param) {

            // The field is read at send time rather than taken from the params, so this sends the
            // value the click handler validated unless the field changed in between.
            return HttpRestHelper.requestPasswordReset(
                    String.valueOf(mailEdit.getText()).trim());

        }


    }
}
