/*
 * Runs every create method of ActivityIntents, passes most results to the matching parse method
 * and checks the arguments come back unchanged. It then checks that every recorded intent resolves
 * to an activity through the package manager. track collects every built intent, including those
 * that have no parser. A user is logged in partway through because the add-user QR intent needs a
 * uid, and the logout intent at the end must clear the session again.
 */
package app.chat.broadcast;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Friend;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4GroupMember;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.ImPeers;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntentsTest
{
	/**
	 * Every intent passed through track; each is resolved against the package manager at the end.
	 */
	private final List<Intent> built = new ArrayList<>();

	private Intent track(Intent i)
	{
		built.add(i);
		return i;
	}

	@Test
	public void eachBuilderIsReadBackByItsParserAndOpensADeclaredScreen()
	{
		// Builders typed to take an Activity get this one, and the rest get the application
		// context.
		Activity from = Robolectric.buildActivity(LoginActivity.class).get();
		Context ctx = RuntimeEnvironment.getApplication();
		UserEntity user = new UserEntity();
		// This uid is the one expected later in the add-user QR arguments.
		user.setUser_uid("400");
		GroupEntity group = new GroupEntity();
		UserRegisterDTO dto = new UserRegisterDTO();
		LocationMeta where = new LocationMeta();
		TargetSourceFilter4Friend friends = new TargetSourceFilter4Friend();
		TargetSourceFilter4GroupMember members = new TargetSourceFilter4GroupMember();

		assertEquals(Arrays.asList("u1", "rose"), ActivityIntents.parseGiftsHistoryArgs(track(ActivityIntents.createGiftsHistoryIntent(from, "u1", "rose"))));
		assertSame(dto, ActivityIntents.parseUserRegisterDto(track(ActivityIntents.createUserRegisterResultIntent(from, dto))));
		assertEquals(Arrays.asList("sampleapp://x/", "9"), ActivityIntents.parseQrCodeGenerateArgs(track(ActivityIntents.createQrCodeGenerateIntent(ctx, "sampleapp://x/", "9"))));
		assertEquals(Arrays.asList("sampleapp://join_group/", "g1"), ActivityIntents.parseQrCodeGenerateArgs(track(ActivityIntents.createJoinGroupQrIntent(ctx, "g1"))));
		// With no local user the add-user QR intent is null, so it is not tracked; tracking it
		// would make getComponent fail in the final loop.
		assertNull(ActivityIntents.createAddUserQrIntent(ctx));
		// login sets the user immediately and starts its connect thread; the call is wrapped in
		// ImPeers.awaitThreadsOf, as the logout below is.
		ImPeers.awaitThreadsOf(() -> MyApplication.getInstance().getNetworkManager().login(user));
		// After login the QR arguments carry the uid "400" set on the user above.
		assertEquals(Arrays.asList("sampleapp://add_user/", "400"), ActivityIntents.parseQrCodeGenerateArgs(track(ActivityIntents.createAddUserQrIntent(ctx))));
		assertEquals(Arrays.asList(user, false), ActivityIntents.parseFriendInfoArgs(track(ActivityIntents.createFriendInfoIntent(ctx, user))));
		assertEquals(Arrays.asList(user, true), ActivityIntents.parseFriendInfoArgs(track(ActivityIntents.createFriendInfoIntent(ctx, user, true))));
		assertEquals(Arrays.asList(user), ActivityIntents.parseFriendReqProcessArgs(track(ActivityIntents.createFriendReqProcessIntent(ctx, user))));
		assertEquals(Arrays.asList("f1"), ActivityIntents.parseFriendRemarkEditArgs(track(ActivityIntents.createFriendRemarkEditIntent(ctx, "f1"))));
		assertEquals(Arrays.asList(false), ActivityIntents.parseGroupsArgs(track(ActivityIntents.createGroupsIntent(ctx, false))));
		assertEquals(Arrays.asList("g1", "Team"), ActivityIntents.parseGroupChattingArgs(track(ActivityIntents.createGroupChattingIntent(ctx, "g1", "Team"))));
		// The one-id form reads back as false and 0L, the values the next line passes explicitly.
		assertEquals(Arrays.asList("f1", false, 0L), ActivityIntents.parseFriendChattingArgs(track(ActivityIntents.createFriendChattingIntent(ctx, "f1"))));
		assertEquals(Arrays.asList("f1", true, 77L), ActivityIntents.parseFriendChattingArgs(track(ActivityIntents.createFriendChattingIntent(ctx, "f1", true, 77L))));
		assertEquals("f1", ActivityIntents.parseFriendChattingFriendUid(track(ActivityIntents.createFriendChattingIntent(ctx, "f1"))));
		assertEquals("f2", ActivityIntents.parseVideoCallFriendUid(track(ActivityIntents.createVideoCallOutIntent(ctx, "f2"))));
		assertEquals("f3", ActivityIntents.parseVideoCallFriendUid(track(ActivityIntents.createVideoCallComeIntent(ctx, "f3"))));
		assertSame(group, ActivityIntents.parseGroupInfoEntity(track(ActivityIntents.createGroupInfoIntent(ctx, group))));
		// The same group comes back both alone and as a one-item list, from two different parsers.
		assertEquals(Arrays.asList(group), ActivityIntents.parseGroupInfoArgs(track(ActivityIntents.createGroupInfoIntent(ctx, group))));
		assertEquals(Arrays.asList("u2", "Ann"), ActivityIntents.parseChatInfoArgs(track(ActivityIntents.createChatInfoIntent(ctx, "u2", "Ann"))));
		assertEquals(Arrays.asList(3, "g1", true, "u3"), ActivityIntents.parseGroupMemberArgs(track(ActivityIntents.createGroupMemberIntent(ctx, 3, "g1", true, "u3"))));
		assertEquals(Arrays.asList("http://127.0.0.1/t", "T", true), ActivityIntents.parseCommonWebArgs(track(ActivityIntents.createCommonWebIntent(from, "http://127.0.0.1/t", "T", true))));
		// Null filters come back as null, and all seven positions keep their order.
		assertEquals(Arrays.asList(2, null, friends, null, members, "x", "g1"), ActivityIntents.parseTargetChooseArgs(track(ActivityIntents.createTargetChooseIntent(ctx, 2, null, friends, null, members, "x", "g1"))));
		assertEquals(Arrays.asList("u4", "Bo", 0), ActivityIntents.parseFromUserArgs(track(ActivityIntents.createTempChattingIntent(ctx, "u4", "Bo"))));
		assertEquals(Arrays.asList("u4", "Bo", 5), ActivityIntents.parseFromUserArgs(track(ActivityIntents.createTempChattingIntent(ctx, "u4", "Bo", 5))));
		assertEquals(Arrays.asList(where), ActivityIntents.parseLocationMetaArgs(track(ActivityIntents.createViewLocationIntent(ctx, where))));
		assertEquals("a@example.com", ActivityIntents.parseSendToMail(track(ActivityIntents.createInviteFriendByMailIntent(from, "a@example.com"))));
		// The plain invite intent carries no mail, so parseSendToMail gives null.
		assertNull(ActivityIntents.parseSendToMail(track(ActivityIntents.createInviteFriendIntent(from))));
		assertEquals(Arrays.asList("qr", 2), ActivityIntents.parseJoinGroupArgs(track(ActivityIntents.createJoinGroupIntent(ctx, "qr", 2))));
		assertEquals(Arrays.asList("u5", "pw"), ActivityIntents.parseLoginArgs(track(ActivityIntents.createLoginIntent(from, "u5", "pw"))));
		assertEquals(Arrays.asList("u6", true), ActivityIntents.parsePhotosViewArgs(track(ActivityIntents.createPhotosViewIntent(ctx, "u6", true))));
		// The PVoice intent is read back with the photo viewer parser, so both rely on the same
		// extras.
		assertEquals(Arrays.asList("u6", true), ActivityIntents.parsePhotoViewerArgs(track(ActivityIntents.createPVoiceViewIntent(ctx, "u6", true))));
		assertEquals(Arrays.asList("f.zip", "/d", "md5", 12L, true), ActivityIntents.parseBigFileViewerArgs(track(ActivityIntents.createBigFileViewerIntent(ctx, "f.zip", "/d", "md5", 12L, true))));
		assertSame(group, ActivityIntents.parseGroupMuteEntity(track(ActivityIntents.createGroupMuteIntent(ctx, group))));
		assertSame(group, ActivityIntents.parseGroupMuteEntity(track(ActivityIntents.createGroupMuteMemberListIntent(ctx, group))));
		// Only the presence of the save-dir extra is checked, not its value.
		assertNotNull(track(ActivityIntents.createShortVideoRecordIntent(ctx)).getStringExtra("__saveDir__"));
		// The uid is read by the raw key that IntentBuilder writes.
		assertEquals("u7", track(ActivityIntents.createViewPhotoIntent(ctx, 1, "p.jpg", "u7", true, "c", "d")).getStringExtra("__photoOfUid__"));
		// These builders have no parser; they are tracked only for the resolve check at the end.
		track(ActivityIntents.createPreviewAndSendIntent(ctx, 1, "p.jpg", "u7", 5));
		track(ActivityIntents.createPreviewAndUploadIntent(ctx, 1, "p.jpg", "u7"));
		track(ActivityIntents.createMainIntent(ctx));
		track(ActivityIntents.createQrCodeScanIntent(ctx));
		track(ActivityIntents.createRegisterIntent(from));
		track(ActivityIntents.createForgetPasswordIntent(ctx));
		track(ActivityIntents.createFindFriendIntent(from));
		track(ActivityIntents.createFriendsReqListIntent(ctx));
		track(ActivityIntents.createGetLocationIntent(from));
		// it logs the session out: wait for the logout's thread too
		ImPeers.awaitThreadsOf(() -> track(ActivityIntents.createLogoutLoginIntent(ctx)));
		// The logout intent is expected to have cleared the local user.
		assertNull(MyApplication.getInstance().getNetworkManager().getLocalUserInfo());

		for (Intent i : built)
			assertNotNull(i.getComponent().getClassName(), ctx.getPackageManager().resolveActivity(i, 0));
	}
}
