/*
 * Checks that the launcher intent resolves to LoginActivity and that a login against the
 * ChatServerStub from TestServer works end to end. A wrong password must leave the screen open and
 * the session empty, with a toast. The right one must start GroupsActivity and finish the login
 * screen. The test then waits for the IM client and releases the network manager, so the next test
 * starts without a logged-in session.
 */
package com.selsatec.chat.logic.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.sns_group.GroupsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chat.broadcast.ActivityIntents;
import chatserver.ChatServerStub;
import testutil.ImPeers;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Test
	public void launcherOpensTheLoginScreen()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving MAIN/LAUNCHER inside the app's package finds the activity the manifest
		// declares as launcher.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

		// The screen is built with the resolved component, so it starts the way the launcher would
		// start it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form_loginBtn).getVisibility());
		assertEquals("", text(login, R.id.login_form_uidOrMailEdit));
	}

	@Test
	public void logsInAndOpensTheGroupsAsRootOrSaysWhyNot()
	{
		ChatServerStub server = TestServer.get();
		// addUser returns the new uid; the second attempt logs in with that uid instead of the
		// mail, so both forms are covered.
		String uid = server.addUser("login.user@example.com", "secret1", "Lou");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		type(login, R.id.login_form_uidOrMailEdit, "login.user@example.com");
		type(login, R.id.login_form_passwordEdit, "wrong");
		click(login, R.id.login_form_loginBtn);
		// waitFor returns the toast text once a toast exists, since the failure arrives
		// asynchronously.
		assertEquals("登录失败，账号或密码错误！", waitFor(ShadowToast::getTextOfLatestToast));
		assertFalse(login.isFinishing());
		// A failed login leaves no local user in the network manager.
		assertNull(MyApplication.getInstance().getNetworkManager().getLocalUserInfo());

		type(login, R.id.login_form_uidOrMailEdit, uid);
		type(login, R.id.login_form_passwordEdit, "secret1");
		click(login, R.id.login_form_loginBtn);
		Intent groups = started(GroupsActivity.class);
		assertEquals(GroupsActivity.class.getName(), groups.getComponent().getClassName());
		// The first argument parsed from the groups intent is TRUE.
		assertEquals(Boolean.TRUE, ActivityIntents.parseGroupsArgs(groups).get(0));
		assertEquals(uid, MyApplication.getInstance().getNetworkManager().getLocalUserInfo().getUser_uid());
		assertTrue(login.isFinishing());
		// the session's load ends with the IM link up; then log out, so none of it reaches the next test
		ImPeers.await(() -> MyApplication.getInstance().getNetworkManager().getImClient() != null);
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().release());
	}
}
