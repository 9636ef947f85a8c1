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

@RunWith(RobolectricTestRunner.class)
public class ActivityIntentsTest
{
	private final List<Intent> built = new ArrayList<>();

	private Intent b(Intent i)
	{
		built.add(i);
		return i;
	}

	@Test
	public void eachBuilderIsReadBackByItsParserAndOpensADeclaredScreen()
	{
		Activity from = Robolectric.buildActivity(LoginActivity.class).get();
		Context ctx = RuntimeEnvironment.getApplication();
		UserEntity user = new UserEntity();
		user.setUser_uid("400");
		GroupEntity group = new GroupEntity();
		UserRegisterDTO dto = new UserRegisterDTO();
		LocationMeta where = new LocationMeta();
		TargetSourceFilter4Friend friends = new TargetSourceFilter4Friend();
		TargetSourceFilter4GroupMember members = new TargetSourceFilter4GroupMember();

		assertEquals(Arrays.asList("u1", "rose"), ActivityIntents.parseGiftsHistoryArgs(b(ActivityIntents.createGiftsHistoryIntent(from, "u1", "rose"))));
		assertSame(dto, ActivityIntents.parseUserRegisterDto(b(ActivityIntents.createUserRegisterResultIntent(from, dto))));
		assertEquals(Arrays.asList("sampleapp://x/", "9"), ActivityIntents.parseQrCodeGenerateArgs(b(ActivityIntents.createQrCodeGenerateIntent(ctx, "sampleapp://x/", "9"))));
		assertEquals(Arrays.asList("sampleapp://join_group/", "g1"), ActivityIntents.parseQrCodeGenerateArgs(b(ActivityIntents.createJoinGroupQrIntent(ctx, "g1"))));
		assertNull(ActivityIntents.createAddUserQrIntent(ctx));
		MyApplication.getInstance().getNetworkManager().login(user);
		assertEquals(Arrays.asList("sampleapp://add_user/", "400"), ActivityIntents.parseQrCodeGenerateArgs(b(ActivityIntents.createAddUserQrIntent(ctx))));
		assertEquals(Arrays.asList(user, false), ActivityIntents.parseFriendInfoArgs(b(ActivityIntents.createFriendInfoIntent(ctx, user))));
		assertEquals(Arrays.asList(user, true), ActivityIntents.parseFriendInfoArgs(b(ActivityIntents.createFriendInfoIntent(ctx, user, true))));
		assertEquals(Arrays.asList(user), ActivityIntents.parseFriendReqProcessArgs(b(ActivityIntents.createFriendReqProcessIntent(ctx, user))));
		assertEquals(Arrays.asList("f1"), ActivityIntents.parseFriendRemarkEditArgs(b(ActivityIntents.createFriendRemarkEditIntent(ctx, "f1"))));
		assertEquals(Arrays.asList(false), ActivityIntents.parseGroupsArgs(b(ActivityIntents.createGroupsIntent(ctx, false))));
		assertEquals(Arrays.asList("g1", "Team"), ActivityIntents.parseGroupChattingArgs(b(ActivityIntents.createGroupChattingIntent(ctx, "g1", "Team"))));
		assertEquals(Arrays.asList("f1", false, 0L), ActivityIntents.parseFriendChattingArgs(b(ActivityIntents.createFriendChattingIntent(ctx, "f1"))));
		assertEquals(Arrays.asList("f1", true, 77L), ActivityIntents.parseFriendChattingArgs(b(ActivityIntents.createFriendChattingIntent(ctx, "f1", true, 77L))));
		assertEquals("f1", ActivityIntents.parseFriendChattingFriendUid(b(ActivityIntents.createFriendChattingIntent(ctx, "f1"))));
		assertEquals("f2", ActivityIntents.parseVideoCallFriendUid(b(ActivityIntents.createVideoCallOutIntent(ctx, "f2"))));
		assertEquals("f3", ActivityIntents.parseVideoCallFriendUid(b(ActivityIntents.createVideoCallComeIntent(ctx, "f3"))));
		assertSame(group, ActivityIntents.parseGroupInfoEntity(b(ActivityIntents.createGroupInfoIntent(ctx, group))));
		assertEquals(Arrays.asList(group), ActivityIntents.parseGroupInfoArgs(b(ActivityIntents.createGroupInfoIntent(ctx, group))));
		assertEquals(Arrays.asList("u2", "Ann"), ActivityIntents.parseChatInfoArgs(b(ActivityIntents.createChatInfoIntent(ctx, "u2", "Ann"))));
		assertEquals(Arrays.asList(3, "g1", true, "u3"), ActivityIntents.parseGroupMemberArgs(b(ActivityIntents.createGroupMemberIntent(ctx, 3, "g1", true, "u3"))));
		assertEquals(Arrays.asList("http://127.0.0.1/t", "T", true), ActivityIntents.parseCommonWebArgs(b(ActivityIntents.createCommonWebIntent(from, "http://127.0.0.1/t", "T", true))));
		assertEquals(Arrays.asList(2, null, friends, null, members, "x", "g1"), ActivityIntents.parseTargetChooseArgs(b(ActivityIntents.createTargetChooseIntent(ctx, 2, null, friends, null, members, "x", "g1"))));
		assertEquals(Arrays.asList("u4", "Bo", 0), ActivityIntents.parseFromUserArgs(b(ActivityIntents.createTempChattingIntent(ctx, "u4", "Bo"))));
		assertEquals(Arrays.asList("u4", "Bo", 5), ActivityIntents.parseFromUserArgs(b(ActivityIntents.createTempChattingIntent(ctx, "u4", "Bo", 5))));
		assertEquals(Arrays.asList(where), ActivityIntents.parseLocationMetaArgs(b(ActivityIntents.createViewLocationIntent(ctx, where))));
		assertEquals("a@example.com", ActivityIntents.parseSendToMail(b(ActivityIntents.createInviteFriendByMailIntent(from, "a@example.com"))));
		assertNull(ActivityIntents.parseSendToMail(b(ActivityIntents.createInviteFriendIntent(from))));
		assertEquals(Arrays.asList("qr", 2), ActivityIntents.parseJoinGroupArgs(b(ActivityIntents.createJoinGroupIntent(ctx, "qr", 2))));
		assertEquals(Arrays.asList("u5", "pw"), ActivityIntents.parseLoginArgs(b(ActivityIntents.createLoginIntent(from, "u5", "pw"))));
		assertEquals(Arrays.asList("u6", true), ActivityIntents.parsePhotosViewArgs(b(ActivityIntents.createPhotosViewIntent(ctx, "u6", true))));
		assertEquals(Arrays.asList("u6", true), ActivityIntents.parsePhotoViewerArgs(b(ActivityIntents.createPVoiceViewIntent(ctx, "u6", true))));
		assertEquals(Arrays.asList("f.zip", "/d", "md5", 12L, true), ActivityIntents.parseBigFileViewerArgs(b(ActivityIntents.createBigFileViewerIntent(ctx, "f.zip", "/d", "md5", 12L, true))));
		assertSame(group, ActivityIntents.parseGroupMuteEntity(b(ActivityIntents.createGroupMuteIntent(ctx, group))));
		assertSame(group, ActivityIntents.parseGroupMuteEntity(b(ActivityIntents.createGroupMuteMemberListIntent(ctx, group))));
		assertNotNull(b(ActivityIntents.createShortVideoRecordIntent(ctx)).getStringExtra("__saveDir__"));
		assertEquals("u7", b(ActivityIntents.createViewPhotoIntent(ctx, 1, "p.jpg", "u7", true, "c", "d")).getStringExtra("__photoOfUid__"));
		b(ActivityIntents.createPreviewAndSendIntent(ctx, 1, "p.jpg", "u7", 5));
		b(ActivityIntents.createPreviewAndUploadIntent(ctx, 1, "p.jpg", "u7"));
		b(ActivityIntents.createMainIntent(ctx));
		b(ActivityIntents.createQrCodeScanIntent(ctx));
		b(ActivityIntents.createRegisterIntent(from));
		b(ActivityIntents.createForgetPasswordIntent(ctx));
		b(ActivityIntents.createFindFriendIntent(from));
		b(ActivityIntents.createFriendsReqListIntent(ctx));
		b(ActivityIntents.createGetLocationIntent(from));
		b(ActivityIntents.createLogoutLoginIntent(ctx));
		assertNull(MyApplication.getInstance().getNetworkManager().getLocalUserInfo());

		for (Intent i : built)
			assertNotNull(i.getComponent().getClassName(), ctx.getPackageManager().resolveActivity(i, 0));
	}
}
