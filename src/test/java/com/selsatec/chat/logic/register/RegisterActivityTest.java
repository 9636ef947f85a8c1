/*
 * Exercises registration with SMS verification and the invite code turned off on the
 * ChatServerStub. One test runs the whole path, from login through register and success back to a
 * prefilled login, and then logs in; the others cover the order of the form checks, the dialog
 * chosen for each server reply and the terms link. open() waits until AppConfig reflects the
 * server settings, since the form's rows depend on them.
 */
package com.selsatec.chat.logic.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selsatec.android.widget.CommonWebActivity2;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.logic.sns_group.GroupsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import chatserver.ChatServerStub;
import config.AppConfig;
import testutil.ImPeers;
import testutil.TestServer;

/** Registration with the server's SMS check and invite code off (set before the app boots and pings) */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest
{
	/**
	 * Shared by every test in the class and set up once in configOff.
	 */
	private static ChatServerStub server;

	@BeforeClass
	public static void configOff()
	{
		server = TestServer.get();
		server.setConfig("REGISTER_SMS_VERIFY_ENABLED", false);
		server.setConfig("REGISTER_INVITE_CODE_REQUIRED", false);
	}

	private static RegisterActivity open(Intent intent)
	{
		// The activity must not be created before both flags read false, or the SMS and invite
		// rows would be set up for checks that are off.
		waitFor(() -> !AppConfig.registerSmsVerifyEnabled && !AppConfig.registerInviteCodeRequired);
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	/**
	 * Types the four text fields in one step; the checkboxes are left to the caller.
	 */
	static void fill(Activity a, String nickname, String mail, String psw, String confirm)
	{
		type(a, R.id.resigter_form_nicknameEdit, nickname);
		type(a, R.id.register_form_emailEdit, mail);
		type(a, R.id.register_form_passwordEdit, psw);
		type(a, R.id.register_form_conformPswEdit, confirm);
	}

	@Test
	public void registersShowsTheSuccessAndComesBackToAPrefilledLogin()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_form_registerLink);
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = open(toRegister.intent);
		assertEquals(View.GONE, register.findViewById(R.id.register_form_smsRow).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.register_form_inviteCodeRow).getVisibility());

		// The mail has spaces around it and mixed case; the server finds the account by the
		// trimmed, lower-cased address, so the form normalises it.
		fill(register, "Ann", " Ann.Reg@Example.com ", "pw-ann", "pw-ann");
		click(register, R.id.register_form_womanCb);
		click(register, R.id.register_form_agreeLisenseCb);
		click(register, R.id.register_form_submitBtn);
		// Registration replies asynchronously, so the test waits for the success screen to be
		// started for a result.
		IntentForResult toSuccess = waitFor(() -> shadowOf(register).getNextStartedActivityForResult());
		String uid = server.findUid("ann.reg@example.com");
		assertNotNull(uid);

		RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, toSuccess.intent).setup().get();
		assertEquals(uid, text(success, R.id.register_sucess_uid_text));
		assertEquals("ann.reg@example.com", text(success, R.id.register_sucess_email_text));
		click(success, R.id.register_success_go_btn);
		assertTrue(success.isFinishing());

		// Results are passed back along the chain, success to register to login, and the login
		// form ends up prefilled with the new uid and password.
		shadowOf(register).receiveResult(toSuccess.intent, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
		assertTrue(register.isFinishing());
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(uid, text(login, R.id.login_form_uidOrMailEdit));
		assertEquals("pw-ann", text(login, R.id.login_form_passwordEdit));

		click(login, R.id.login_form_loginBtn);
		Intent groups = started(GroupsActivity.class);
		assertEquals(GroupsActivity.class.getName(), groups.getComponent().getClassName());
		assertEquals("Ann", MyApplication.getInstance().getNetworkManager().getLocalUserInfo().getNickname());
		// the session's load ends with the IM link up; then log out, so none of it reaches the next test
		ImPeers.await(() -> MyApplication.getInstance().getNetworkManager().getImClient() != null);
		// Releases the session from this login, so it does not reach the next test.
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().release());

		// opened without register data, the button only closes the screen
		RegisterSuccessActivity bare = Robolectric.buildActivity(RegisterSuccessActivity.class).setup().get();
		click(bare, R.id.register_success_go_btn);
		assertTrue(bare.isFinishing());
	}

	@Test
	public void checksRunInFormOrderAndSendNothingUntilAllPass()
	{
		// Built with no intent, as the validation checks need no caller data.
		RegisterActivity a = open(null);
		click(a, R.id.register_form_submitBtn);
		// The nickname is checked first; the later steps fill one more field each time, showing
		// the checks run in form order.
		assertEquals(a.getString(R.string.register_form_valid_nick_name), String.valueOf(error(a, R.id.resigter_form_nicknameEdit)));

		fill(a, "Bo", "", "", "");
		click(a, R.id.register_form_submitBtn);
		assertEquals(a.getString(R.string.register_form_valid_mail), String.valueOf(error(a, R.id.register_form_emailEdit)));
		// An address with no domain suffix gets the general invalid error instead of the
		// missing-mail error.
		type(a, R.id.register_form_emailEdit, "bo@example");
		click(a, R.id.register_form_submitBtn);
		assertEquals(a.getString(R.string.general_invild), String.valueOf(error(a, R.id.register_form_emailEdit)));

		type(a, R.id.register_form_emailEdit, "bo.checks@example.com");
		click(a, R.id.register_form_submitBtn);
		assertEquals(a.getString(R.string.register_form_valid_psw), String.valueOf(error(a, R.id.register_form_passwordEdit)));
		fill(a, "Bo", "bo.checks@example.com", "pw", "pw2");
		click(a, R.id.register_form_submitBtn);
		assertEquals(a.getString(R.string.register_form_valid_psw_not_same), String.valueOf(error(a, R.id.register_form_conformPswEdit)));
		type(a, R.id.register_form_conformPswEdit, "pw");
		click(a, R.id.register_form_submitBtn);
		// The licence checkbox is checked last, after both password checks have passed.
		assertEquals(a.getString(R.string.register_form_valid_agree_role), String.valueOf(error(a, R.id.register_form_agreeLisenseCb)));

		// Nothing was registered and the submit button is still enabled, so failed checks neither
		// send nor lock the form.
		assertNull(server.findUid("bo.checks@example.com"));
		assertTrue(a.findViewById(R.id.register_form_submitBtn).isEnabled());
	}

	@Test
	public void eachServerCodeShowsItsDialogAndOnlyAUidGoesOn()
	{
		RegisterActivity a = open(null);
		// RegisterTask is built directly so that raw server replies can be fed to onSuccess
		// without a network call.
		RegisterActivity.RegisterTask task = a.new RegisterTask();
		Object[][] cases = {
				{null, R.string.register_form_error_message},
				{"{}", R.string.register_form_error_message},
				{"{\"new_uid\":\"-1\"}", R.string.register_form_error_mail_valid},
				{"{\"new_uid\":\"0\"}", R.string.register_form_error_mail_exist},
				{"{\"new_uid\":\"-5\"}", R.string.register_form_error_invite_code_invalid},
				{"{\"new_uid\":\"-3\"}", R.string.register_form_error_phone_exist},
				{"{\"new_uid\":\"-2\"}", R.string.register_form_error_sms_invalid}};
		// A null reply, an empty object and each new_uid value of 0 or below map to their own
		// error dialog; none of them starts the success screen.
		for (Object[] c : cases)
		{
			task.onSuccess(c[0]);
			// The reply itself is the assertion message, so a failure names the case that broke.
			assertEquals(String.valueOf(c[0]), a.getString((Integer) c[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void clauseLinkOpensTheTermsPage()
	{
		RegisterActivity a = open(null);
		click(a, R.id.register_form_to_clause);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebActivity2.class.getName(), web.getComponent().getClassName());

		CommonWebActivity2 page = Robolectric.buildActivity(CommonWebActivity2.class, web).setup().get();
		// The page loads AppConfig.clauseUrlExternal and takes its title from the form's clause
		// label.
		assertEquals(AppConfig.clauseUrlExternal, shadowOf((WebView) page.findViewById(R.id.common_web_view)).getLastLoadedUrl());
		assertEquals(a.getString(R.string.register_form_view_look_caluse_simple), page.getTitle().toString());
	}
}
