package com.selsatec.chat.logic.register;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;

import ui.StatusBarUtil;

import app.chat.broadcast.ActivityIntents;

public class RegisterSuccessActivity  extends ActivityRoot {

    private UserRegisterDTO userDto = null;

    private TextView uidText;
    private TextView emailText;
    private Button goButton;

    @Override
    protected void initDataFromIntent() {

        // This may yield null; initViews then leaves the labels as laid out.
        userDto = ActivityIntents.parseUserRegisterDto(getIntent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListeners() {

        goButton.setOnClickListener(v -> {
            // Returns RESULT_OK with a login intent holding the uid and password. RegisterActivity
            // passes it on to its own caller and finishes. Without register data it just closes.
            if (userDto != null)
                setResult(
                        RESULT_OK,
                        ActivityIntents.createLoginIntent(this, userDto.getUser_uid(), userDto.getUser_psw()));
            finish();
        });

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.register_success);

        uidText = (TextView) findViewById(R.id.register_sucess_uid_text);
        emailText = (TextView) findViewById(R.id.register_sucess_email_text);

        if (userDto != null) {

            uidText.setText(userDto.getUser_uid());
            emailText.setText(userDto.getUser_mail());
        }

        goButton = (Button) findViewById(R.id.register_success_go_btn);
    }
}
