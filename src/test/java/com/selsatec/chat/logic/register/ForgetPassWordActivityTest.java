package com.selsatec.chat.logic.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import chatserver.ChatServerStub;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassWordActivityTest
{
	@Test
	public void marksABadAddressAndSendsTheResetForAGoodOne()
	{
		ChatServerStub server = TestServer.get();
		server.addUser("forgot.me@example.com", "old", "Fay");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_form_forgetPswLink);
		ForgetPassWordActivity a = Robolectric.buildActivity(ForgetPassWordActivity.class, started(ForgetPassWordActivity.class)).setup().get();

		click(a, R.id.forget_password_next_btn);
		assertEquals(a.getString(R.string.forget_password_mail_address), String.valueOf(error(a, R.id.forget_password_edit_text)));
		type(a, R.id.forget_password_edit_text, "forgot.me@");
		click(a, R.id.forget_password_next_btn);
		assertEquals(a.getString(R.string.forget_password_mail_address_invalid), String.valueOf(error(a, R.id.forget_password_edit_text)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		type(a, R.id.forget_password_edit_text, " forgot.me@example.com ");
		click(a, R.id.forget_password_next_btn);
		AlertDialog sent = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.forget_password_send_request_message), shadowOf(sent).getMessage());
		assertTrue(server.getResetMails().contains("forgot.me@example.com"));
		sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(a::isFinishing));
	}
}
