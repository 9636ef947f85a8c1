/*
 * Tests application start-up, the HTTP REST helpers against the server from TestServer, chat
 * broadcasts, download URLs and rules of several DTO helpers. Class setup sets the server's
 * revoke-time config to 300 so the boot test can see start-up apply it. Teardown puts the server
 * back to 120 and resets the AppConfig fields to 120 and false for later test classes. Tests that
 * need a session call login and release through ImPeers.awaitThreadsOf.
 */
package com.selsatec.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selsatec.chat.network.http.HttpServiceFactory;
import com.selsatec.chat.network.http.RestPostService;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.chat.im.dto.MsgBodyRoot;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.Device;
import com.selvanor.framework.dto.LoginInfo2;
import com.selvanor.framework.dto.LogoutInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.chat.broadcast.ChatBroadcasts;
import app.download.DownloadUtils;
import chatserver.ChatServerStub;
import config.AppConfig;
import netservice.AbstractServiceFactory;
import testutil.ImPeers;
import testutil.TestServer;

/** The application's boot, the REST client against the stand-in, broadcasts, downloads and the DTO rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@BeforeClass
	public static void serverConfig()
	{
		// bootStartsSessionAndAppliesServerConfig waits for AppConfig.messageRevokeTime to reach
		// this value.
		TestServer.get().setConfig("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME", 300);
	}

	@AfterClass
	public static void resetConfig()
	{
		TestServer.get().setConfig("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME", 120);
		AppConfig.messageRevokeTime = 120;
		AppConfig.registerInviteCodeRequired = false;
		AppConfig.registerSmsVerifyEnabled = false;
	}

	@Test
	public void bootStartsSessionAndAppliesServerConfig() throws Exception
	{
		assertNotNull(MyApplication.getInstance().getNetworkManager());
		// Polls at most 100 times with 50 ms sleeps, about five seconds, because the value is set
		// asynchronously after boot.
		for (int i = 0; i < 100 && AppConfig.messageRevokeTime != 300; i++)
			Thread.sleep(50);
		assertEquals(300, AppConfig.messageRevokeTime);
	}

	@Test
	public void applyServerConfigRules()
	{
		AppConfig.messageRevokeTime = 5;
		AppConfig.registerSmsVerifyEnabled = false;
		AppConfig.registerInviteCodeRequired = false;
		// The string "TRUE" turns the invite-code flag on, but the string "1" does not turn SMS
		// verification on, and the missing revoke time leaves 5 in place.
		HttpRestHelper.applyServerConfig("{\"REGISTER_INVITE_CODE_REQUIRED\":\"TRUE\",\"REGISTER_SMS_VERIFY_ENABLED\":\"1\"}");
		assertTrue(AppConfig.registerInviteCodeRequired);
		assertFalse(AppConfig.registerSmsVerifyEnabled);
		assertEquals(5, AppConfig.messageRevokeTime);
		HttpRestHelper.applyServerConfig("{\"REGISTER_SMS_VERIFY_ENABLED\":true,\"CHATTING_MESSAGE_CAN_BE_REVOKE_TIME\":60}");
		// A JSON boolean true and a plain number are both applied.
		assertTrue(AppConfig.registerSmsVerifyEnabled);
		assertEquals(60, AppConfig.messageRevokeTime);
		// a non-numeric time stops the rest of the config
		HttpRestHelper.applyServerConfig("{\"CHATTING_MESSAGE_CAN_BE_REVOKE_TIME\":\"abc\",\"REGISTER_SMS_VERIFY_ENABLED\":false}");
		// SMS stays on because the false that follows the non-numeric time is never applied.
		assertTrue(AppConfig.registerSmsVerifyEnabled);
		// Non-JSON text and null are both ignored without throwing, leaving the revoke time at 60.
		HttpRestHelper.applyServerConfig("not json");
		HttpRestHelper.applyServerConfig(null);
		assertEquals(60, AppConfig.messageRevokeTime);
	}

	@Test
	public void isResultOkNeedsSuccessAndOne()
	{
		// isResultOk needs a non-null reply with success set and a value of 1, as a string or an
		// integer; "0", null or a failed reply all give false.
		assertFalse(HttpRestHelper.isResultOk(null));
		assertTrue(HttpRestHelper.isResultOk(reply(true, "1")));
		assertTrue(HttpRestHelper.isResultOk(reply(true, 1)));
		assertFalse(HttpRestHelper.isResultOk(reply(true, "0")));
		assertFalse(HttpRestHelper.isResultOk(reply(true, null)));
		assertFalse(HttpRestHelper.isResultOk(reply(false, "1")));
	}

	@Test
	public void restClientTalksToTheServer()
	{
		ChatServerStub server = TestServer.get();
		UserRegisterDTO dto = new UserRegisterDTO();
		dto.setUser_mail("core@test.com");
		dto.setNickname("core");
		dto.setUser_psw("pw");
		DataFromServer reg = HttpRestHelper.registerUser(dto);
		// The new uid is read from the registration reply and must parse as a positive integer.
		String uid = HttpRestHelper.getNewUid((String) reg.getReturnValue());
		assertTrue(Integer.parseInt(uid) > 0);

		// The SMS reply is JSON whose code is "1", and the server records a code for that number.
		assertEquals("1", JSON.parseObject((String) HttpRestHelper.sendSmsCode("13900000001").getReturnValue()).getString("code"));
		assertNotNull(server.getSmsCode("13900000001"));

		// A wrong password fails, and the right one returns a user whose uid matches the
		// registration.
		assertFalse(HttpRestHelper.login(login("core@test.com", "wrong")).isSuccess());
		DataFromServer ok = HttpRestHelper.login(login("core@test.com", "pw"));
		UserEntity user = HttpRestHelper.parseUserEntity((String) ok.getReturnValue());
		assertEquals(uid, user.getUser_uid());

		// without a session token the server refuses, and the token dialog shows
		DataFromServer refused = HttpRestHelper.getFriendProfile(uid, uid);
		assertFalse(refused.isSuccess());
		assertEquals(DataFromServer.CODE_INVALID_TOKEN, refused.getCode());
		// Idling the main looper runs the posted work so the token dialog can be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// Logging the session in is what makes the same profile request succeed afterwards.
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().login(user));
		assertTrue(HttpRestHelper.getFriendProfile(uid, uid).isSuccess());
		// After changePassword only the new password logs in.
		assertTrue(HttpRestHelper.isResultOk(HttpRestHelper.changePassword("pw", "pw2", uid)));
		assertTrue(HttpRestHelper.login(login("core@test.com", "pw2")).isSuccess() && !HttpRestHelper.login(login("core@test.com", "pw")).isSuccess());
		// Releasing leaves no logged-in user for the next test.
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().release());
	}

	@Test
	public void networkFailureAndNoInputReplies()
	{
		HttpServiceFactory.getInstance();
		// A port that refuses connections gives a failed reply whose value is the factory's
		// network-failure message.
		DataFromServer failed = new RestPostService("k", "http://127.0.0.1:1/rest_post", "rest_post")
				.request(DataFromClient.create().setProcessorId(1018));
		assertFalse(failed.isSuccess());
		assertEquals(AbstractServiceFactory.networkFailedMessage, failed.getReturnValue());
		assertNotNull(failed.getReturnValue());

		// An unknown mail still returns success, with a null value.
		DataFromServer noInput = HttpRestHelper.requestPasswordReset("nobody@test.com");
		assertTrue(noInput.isSuccess());
		assertNull(noInput.getReturnValue());
	}

	@Test
	public void chatBroadcastsReachOnlyTheirReceivers()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		List<Intent> names = new ArrayList<>();
		List<Intent> mutes = new ArrayList<>();
		BroadcastReceiver nameReceiver = receiver(names);
		BroadcastReceiver muteReceiver = receiver(mutes);
		// Each receiver is registered for its own broadcast only.
		ChatBroadcasts.registerGroupNameReceiver(ctx, nameReceiver);
		ChatBroadcasts.registerGroupMuteAllReceiver(ctx, muteReceiver);
		ChatBroadcasts.sendGroupNameChanged(ctx, "7", "New");
		// Idling the main looper delivers the queued broadcasts before the lists are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, names.size());
		assertEquals("7", names.get(0).getStringExtra("gid"));
		assertEquals("New", names.get(0).getStringExtra("newGroupName"));
		assertTrue(mutes.isEmpty());

		// After unregistering, the second name change is not recorded, while the mute change still
		// reaches its receiver.
		ChatBroadcasts.unregisterGroupNameReceiver(ctx, nameReceiver);
		ChatBroadcasts.sendGroupNameChanged(ctx, "7", "Newer");
		ChatBroadcasts.sendGroupMuteAllChanged(ctx, "7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, names.size());
		assertEquals(1, mutes.size());
		ChatBroadcasts.unregisterGroupMuteAllReceiver(ctx, muteReceiver);
	}

	@Test
	public void downloadUrlNeedsUserAndDirEndsWithName()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// Without a logged-in user buildResumeUrl returns null.
		assertNull(DownloadUtils.buildResumeUrl(ctx, "md5", 10));
		UserEntity user = new UserEntity().setUser_uid("42");
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().login(user));
		// The URL is AppConfig.downloadUrl with user_uid, file_md5 and skip_length as query
		// parameters, in that order.
		assertEquals(AppConfig.downloadUrl + "?user_uid=42&file_md5=md5&skip_length=10",
				DownloadUtils.buildResumeUrl(ctx, "md5", 10));
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().release());
		assertTrue(DownloadUtils.getDownloadDirPath().endsWith(AppConfig.downloadDirName));
		// The prefix is the directory path plus a trailing slash.
		assertEquals(DownloadUtils.getDownloadDirPath() + "/", DownloadUtils.getDownloadDirPrefix());
	}

	@Test
	public void dtoRules()
	{
		// The three numbers are joined with dashes; a 0 in the first place leaves it empty, giving
		// "-25-4", and all -9999999 give an empty string.
		assertEquals("1-25-4", DataFromClient.constructHttpInterfaceNum(1, 25, 4));
		assertEquals("-25-4", DataFromClient.constructHttpInterfaceNum(0, 25, 4));
		assertEquals("", DataFromClient.constructHttpInterfaceNum(-9999999, -9999999, -9999999));

		Device device = new Device();
		// A new Device reports the name "未知" and is not Android until a type is set.
		assertEquals("未知", device.getDeviceName());
		assertFalse(device.isAndroid());
		device.setDevice(Device.OS_TYPE_WEB);
		assertTrue(device.isWeb());

		// "0" maps to password login and null to SMS-code login.
		assertEquals("密码登录", LoginInfo2.getLoginTypeDesc("0"));
		assertEquals("短信验证码登录", LoginInfo2.getLoginTypeDesc(null));
		assertFalse(new LoginInfo2().isAndroid());

		LogoutInfo logout = new LogoutInfo();
		// setDontClearDeviceToken treats "1" as true, and setOsType("1") marks the logout as iOS.
		assertFalse(logout.isDontClearDeviceToken());
		logout.setDontClearDeviceToken("1");
		assertTrue(logout.isDontClearDeviceToken());
		logout.setOsType("1");
		assertTrue(logout.isIOS());

		// Malformed JSON yields null instead of throwing.
		assertNull(MsgBodyRoot.parseFromSender("{bad"));
		assertEquals(3, MsgBodyRoot.parseFromSender("{\"ty\":3,\"m\":\"rose\"}").getTy());

		UserEntity friend = new UserEntity().setNickname("nick");
		// A blank remark is ignored and the nickname shown; a non-blank remark takes its place.
		friend.setFriendRemark("  ");
		assertEquals("nick", friend.getNickNameWithRemark());
		friend.setFriendRemark("remark");
		assertEquals("remark", friend.getNickNameWithRemark());
		List<String[]> seen = new ArrayList<>();
		java.util.Observer obs = (o, arg) -> seen.add((String[]) arg);
		// online() notifies the static live-status observers with the nickname, "1" and the uid;
		// the observer is removed right after so other tests do not feed it.
		UserEntity.addLiveStatusChangeObs(obs);
		friend.setUser_uid("9").online();
		UserEntity.removeLiveStatusChangeObs(obs);
		assertTrue(friend.isOnline());
		assertArrayEquals(new String[]{"nick", "1", "9"}, seen.get(0));
	}

	private static DataFromServer reply(boolean success, Object value)
	{
		// Builds a reply with the given success flag and return value for the isResultOk checks.
		DataFromServer d = new DataFromServer().setSuccess(success);
		d.setReturnValue(value);
		return d;
	}

	private static LoginInfo2 login(String name, String psw)
	{
		LoginInfo2 l = new LoginInfo2();
		l.setLoginName(name);
		l.setLoginPsw(psw);
		return l;
	}

	private static BroadcastReceiver receiver(List<Intent> into)
	{
		// Records every received intent in the given list so tests can count deliveries.
		return new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				into.add(intent);
			}
		};
	}
}
