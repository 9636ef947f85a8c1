/*
 * Walks the forgot-password flow from the login screen's link. An empty and then a malformed
 * address each set an error on the field and open no dialog. With the default HTTP service pointed
 * at a port where nothing listens, the network toast shows and the screen stays. With the live
 * service restored, an address with spaces around it makes the server record a reset mail, and the
 * confirm dialog's negative button closes the screen.
 */
package com.selsatec.chat.logic.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.network.http.HttpServiceFactory;
import com.selsatec.chat.network.http.RestPostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServerStub;
import netservice.AbstractServiceFactory;
import netservice.HttpService;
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
		// started() fetches the intent that the login link started, so the screen is built the way
		// the app opens it.
		ForgetPassWordActivity a = Robolectric.buildActivity(ForgetPassWordActivity.class, started(ForgetPassWordActivity.class)).setup().get();

		click(a, R.id.forget_password_next_btn);
		assertEquals(a.getString(R.string.forget_password_mail_address), String.valueOf(error(a, R.id.forget_password_edit_text)));
		type(a, R.id.forget_password_edit_text, "forgot.me@");
		click(a, R.id.forget_password_next_btn);
		assertEquals(a.getString(R.string.forget_password_mail_address_invalid), String.valueOf(error(a, R.id.forget_password_edit_text)));
		// Neither check reached the server, so no dialog exists yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// no network: the user is told so and stays on the screen
		HttpService live = HttpServiceFactory.getInstance().getDefaultService();
		// Port 1 on the loopback address makes the request fail; the finally block restores the
		// live service even if an assertion fails, so later tests are unaffected.
		HttpServiceFactory.getInstance().addService(AbstractServiceFactory.DEFAULT_SERVICE, new RestPostService("down", "http://127.0.0.1:1/rest_post", "rest_post"));
		try
		{
			type(a, R.id.forget_password_edit_text, "forgot.me@example.com");
			click(a, R.id.forget_password_next_btn);
			waitFor(() -> a.getString(R.string.general_network_faild).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(a.isFinishing());
		}
		finally
		{
			HttpServiceFactory.getInstance().addService(AbstractServiceFactory.DEFAULT_SERVICE, live);
		}

		// Spaces around the address; the server recording the bare address below shows the input
		// is trimmed.
		type(a, R.id.forget_password_edit_text, " forgot.me@example.com ");
		click(a, R.id.forget_password_next_btn);
		// The progress dialog shown while the request runs is skipped; waitFor yields the first
		// alert that is not a progress dialog.
		AlertDialog sent = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.forget_password_send_request_message), shadowOf(sent).getMessage());
		assertTrue(server.getResetMails().contains("forgot.me@example.com"));
		// Dismissing the result dialog with its negative button finishes the screen, which may
		// happen asynchronously.
		sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(a::isFinishing));
	}
}
