/*
 * Drives the registration screen under Robolectric with the stub server's SMS check and
 * invite-code rule switched on. The class setup turns both server flags on once. open() then waits
 * until AppConfig reports both before building RegisterActivity, so every screen is laid out with
 * the phone, SMS and invite rows. The first test submits again and again to show that the fields
 * fail in order (phone, then SMS code, then invite code) before an account is made and the success
 * screen starts. The second test times the SMS button's countdown on the main looper's clock and
 * checks the toast for a phone that is already registered.
 */
package com.selsatec.chat.logic.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.*;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.chat.broadcast.ActivityIntents;
import chatserver.ChatServerStub;
import config.AppConfig;
import testutil.TestServer;

/** Registration with the server's SMS check and invite code on (set before the app boots and pings) */
@RunWith(RobolectricTestRunner.class)
public class RegisterWithSmsAndInviteTest
{
	private static ChatServerStub server;

	@BeforeClass
	public static void configOn()
	{
		server = TestServer.get();
		server.setConfig("REGISTER_SMS_VERIFY_ENABLED", true);
		server.setConfig("REGISTER_INVITE_CODE_REQUIRED", true);
	}

	private static RegisterActivity open()
	{
		// Both fields must read true first, since a screen built earlier could lack the rows the
		// tests assert on.
		waitFor(() -> AppConfig.registerSmsVerifyEnabled && AppConfig.registerInviteCodeRequired);
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@Test
	public void registersWithTheSmsCodeAndAnInviteCode()
	{
		// The value addUser returns is later typed as the invite code, so this account acts as the
		// inviter.
		String inviter = server.addUser("inviter.sms@example.com", "pw", "Ivy");
		RegisterActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_form_smsRow).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_form_inviteCodeRow).getVisibility());
		assertEquals(a.getString(R.string.register_form_view_sms_code_required), ((TextView) a.findViewById(R.id.register_form_smsCodeEdit)).getHint().toString());

		RegisterActivityTest.fill(a, "Cy", "cy.sms@example.com", "pw-cy", "pw-cy");
		click(a, R.id.register_form_agreeLisenseCb);
		click(a, R.id.register_form_submitBtn);
		// String.valueOf turns a missing error into the text "null", so the check fails as a
		// mismatch instead of throwing.
		assertEquals(a.getString(R.string.register_form_valid_phone), String.valueOf(error(a, R.id.register_form_phoneEdit)));
		type(a, R.id.register_form_phoneEdit, "13712340001");
		click(a, R.id.register_form_submitBtn);
		assertEquals(a.getString(R.string.register_form_valid_sms_code_empty), String.valueOf(error(a, R.id.register_form_smsCodeEdit)));

		click(a, R.id.register_form_getSmsCodeBtn);
		// the countdown starts once the server has answered
		waitFor(() -> !text(a, R.id.register_form_getSmsCodeBtn).equals(a.getString(R.string.register_form_btn_get_sms_code)));
		// The stub holds the code it issued for that number, so the test reads it back instead of
		// receiving an SMS.
		type(a, R.id.register_form_smsCodeEdit, server.getSmsCode("13712340001"));
		click(a, R.id.register_form_submitBtn);
		assertEquals(a.getString(R.string.register_form_valid_invite_code_empty), String.valueOf(error(a, R.id.register_form_inviteCodeEdit)));
		// With the invite code still empty the submit is refused, and the server must have no
		// account for this mail yet.
		assertNull(server.findUid("cy.sms@example.com"));

		type(a, R.id.register_form_inviteCodeEdit, inviter);
		click(a, R.id.register_form_submitBtn);
		UserRegisterDTO registered = ActivityIntents.parseUserRegisterDto(started(RegisterSuccessActivity.class));
		assertEquals(server.findUid("cy.sms@example.com"), registered.getUser_uid());
	}

	@Test
	public void smsButtonCountsDownSixtySecondsAndSaysWhenThePhoneIsTaken()
	{
		RegisterActivity a = open();
		Button sms = (Button) a.findViewById(R.id.register_form_getSmsCodeBtn);
		// Seven digits are rejected on the client, and the button stays enabled because no
		// countdown starts.
		type(a, R.id.register_form_phoneEdit, "1390000");
		click(a, R.id.register_form_getSmsCodeBtn);
		assertEquals(a.getString(R.string.register_form_valid_phone), String.valueOf(error(a, R.id.register_form_phoneEdit)));
		assertTrue(sms.isEnabled());

		type(a, R.id.register_form_phoneEdit, "13712340002");
		click(a, R.id.register_form_getSmsCodeBtn);
		String sixty = a.getString(R.string.register_form_btn_sms_code_countdown, 60);
		waitFor(() -> sixty.equals(sms.getText().toString()));
		assertNotNull(server.getSmsCode("13712340002"));
		assertFalse(sms.isEnabled());
		// idleFor moves the main looper's clock forward and runs whatever falls due, so 60 minus
		// 30 leaves the label at 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(a.getString(R.string.register_form_btn_sms_code_countdown, 30), sms.getText().toString());
		// 30 + 31 = 61 seconds, just past the 60-second countdown, so the button is enabled again
		// with its first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(sms.isEnabled());
		assertEquals(a.getString(R.string.register_form_btn_get_sms_code), sms.getText().toString());

		// another user registers with that phone first
		HttpRestHelper.sendSmsCode("13712340003");
		UserRegisterDTO other = new UserRegisterDTO();
		other.setUser_mail("phone.owner@example.com");
		other.setPhoneNum("13712340003");
		// The server runs with both checks on, so this account also needs the SMS code issued for
		// its phone and an invite code from a fresh inviter.
		other.setPhoneSms(server.getSmsCode("13712340003"));
		other.setInviteCode(server.addUser("inviter.po@example.com", "pw", "Ip"));
		HttpRestHelper.registerUser(other);
		assertNotNull(server.findUid("phone.owner@example.com"));
		type(a, R.id.register_form_phoneEdit, "13712340003");
		click(a, R.id.register_form_getSmsCodeBtn);
		assertEquals(a.getString(R.string.register_form_error_phone_exist), waitFor(ShadowToast::getTextOfLatestToast));
		// A refused phone must leave the button usable rather than counting down.
		assertTrue(sms.isEnabled());
	}
}
