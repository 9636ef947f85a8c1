/*
 * Builds and reads the Intents that open the app's screens, so that each screen's extra keys are
 * written and read back in one place. Each create method targets one Activity class, puts its
 * arguments under fixed "__name__" keys and sometimes sets FLAG_ACTIVITY_CLEAR_TOP. The matching
 * parse method reads the same keys back into a raw ArrayList whose index order is the contract
 * callers rely on. A few create methods also reach into MyApplication for the local user or the
 * network manager. A few parse methods read keys that no method here writes.
 */
package app.chat.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import util.IntentBuilder;

import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.selsatec.android.widget.CommonWebActivity2;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallComeActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallOutActivity;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.chat_guest.TempChattingActivity;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.selsatec.chat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.selsatec.chat.logic.chat_root.sendlocation.GetLocationActivity;
import com.selsatec.chat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Friend;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Group;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4GroupMember;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4LatestChatting;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;
import com.selsatec.chat.logic.profile.photo.PreviewAndUploadActivity;
import com.selsatec.chat.logic.profile.photo.ViewPhotoActivity;
import com.selsatec.chat.logic.profile.voice.PVoiceViewActivity;
import com.selsatec.chat.logic.qrcode.QRCodeGenerateActivity;
import com.selsatec.chat.logic.qrcode.QRCodeScanActivity;
import com.selsatec.chat.logic.register.ForgetPassWordActivity;
import com.selsatec.chat.logic.register.RegisterActivity;
import com.selsatec.chat.logic.register.RegisterSuccessActivity;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.logic.sns_friend.FindFriendFormActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.logic.sns_friend.FriendRemarkEditActivity;
import com.selsatec.chat.logic.sns_friend.FriendReqProcessActivity;
import com.selsatec.chat.logic.sns_friend.FriendsReqListActivity;
import com.selsatec.chat.logic.sns_friend.InviteFriendActivity;
import com.selsatec.chat.logic.sns_group.GroupInfoActivity;
import com.selsatec.chat.logic.sns_group.GroupMemberActivity;
import com.selsatec.chat.logic.sns_group.GroupMuteActivity;
import com.selsatec.chat.logic.sns_group.GroupMuteMemberListActivity;
import com.selsatec.chat.logic.sns_group.GroupsActivity;
import com.selsatec.chat.logic.sns_group.JoinGroupActivity;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;

import storage.StorageDirs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个用于方便创建和解析各Activity的Intent参数的工具类：避免使用的时候参数不知道要从哪里获取的麻烦。
 * <p>
 * 本类的实现原理很简单：就是把原本在各个地方都通用的Intent参数和类名桥接一下，
 * 这样方便客户端代码逻辑可以直接调用本类内的所有方法即可。
 */
public abstract class ActivityIntents {

    /**
     * Both values go in as plain String extras; parseGiftsHistoryArgs reads them back in the same
     * order, local uid at [0] and gift ident at [1].
     */
    public static Intent createGiftsHistoryIntent(Activity from, String local_uid, String gift_ident) {
        Intent i = new Intent(from, GiftsHistoryActivity.class);
        i.putExtra("__local_uid__", local_uid);
        i.putExtra("__gift_ident__", gift_ident);

        return i;
    }

    /**
     * Returns a two-element list: [0] local uid, [1] gift ident. A missing key gives null at that
     * index rather than a shorter list, so callers can always index 0 and 1.
     */
    public static ArrayList parseGiftsHistoryArgs(Intent data) {
        ArrayList<String> rets = new ArrayList<String>();
        rets.add(data.getStringExtra("__local_uid__"));
        rets.add(data.getStringExtra("__gift_ident__"));
        return rets;
    }

    /**
     * The DTO is passed as a Serializable extra, so the target receives its own copy, and
     * parseUserRegisterDto must cast it back.
     */
    public static Intent createUserRegisterResultIntent(Activity from, UserRegisterDTO userRegisterDto_) {
        Intent i = new Intent(from, RegisterSuccessActivity.class);
        i.putExtra("__UserRegisterDTO__", userRegisterDto_);

        return i;
    }

    public static UserRegisterDTO parseUserRegisterDto(Intent data) {
        // The cast returns null when the extra is absent, so callers must check for null before
        // using the DTO.
        return (UserRegisterDTO) data.getSerializableExtra("__UserRegisterDTO__");
    }

    /**
     * 获取一个intent：跳转到主页面。
     *
     * @param context
     * @return
     */
    public static Intent createMainIntent(Context context) {
        // setFlags replaces any flags already on the Intent; it does not add to them.
        Intent i = new Intent(context, MainActivity.class);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }




    /**
     * The QR payload is built from a fixed scheme plus the local user's uid, and the Intent is
     * created by createQrCodeGenerateIntent.
     */
    public static Intent createAddUserQrIntent(Context context) {
        // 二维码中有这样的参数：当前用户UID.
        UserEntity self = MyApplication.getInstance().getNetworkManager().getLocalUserInfo();
        // When no local user info is available yet, the method returns null, so every caller must
        // check the result before calling startActivity.
        if (self != null) {
            return ActivityIntents.createQrCodeGenerateIntent(context, "sampleapp://add_user/", self.getUser_uid());
        } else {
            // 取不到当前用户时返回null
            return null;
        }
    }

    /**
     * 获取一个intent：跳转到二维码生成页面（主二维码显示页）。
     *
     * @param context
     * @param scheme  二维码scheme参数
     * @param id      二维码id参数（如果你的二维码没有此参数则传null）
     * @return
     */
    public static Intent createQrCodeGenerateIntent(Context context, String scheme, String id) {
        // Both extras are always written, even when id is null; the generate screen then reads
        // null at index [1] of parseQrCodeGenerateArgs.
        Intent i = new Intent(context, QRCodeGenerateActivity.class);
        i.putExtra("__scheme__", scheme);
        i.putExtra("__id__", id);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * 二维码生成页面所需要的Extras参数从intent中解析后的信息。
     *
     * @return [0]为String类型的scheme、[1]为String类型的id
     */
    public static ArrayList parseQrCodeGenerateArgs(Intent data) {
        // Keys and order match createQrCodeGenerateIntent exactly; reordering either side silently
        // swaps scheme and id.
        ArrayList<String> rets = new ArrayList<String>();
        rets.add(data.getStringExtra("__scheme__"));
        rets.add(data.getStringExtra("__id__"));
        return rets;
    }

    /**
     * 获取一个intent：跳转到扫描二维码页面。
     *
     * @param context
     * @return
     */
    public static Intent createQrCodeScanIntent(Context context) {
        // Has no extras; the only setting is CLEAR_TOP, so an existing scan screen in the task is
        // brought back instead of stacking a second one.
        Intent i = new Intent(context, QRCodeScanActivity.class);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    public static Intent createShortVideoRecordIntent(Context context) {
        // The save directory is resolved when the Intent is built, not when the recording screen
        // starts, so a later change to StorageDirs does not affect an Intent built earlier.
        Intent i = new Intent(context, ShortVideoRecordActivity.class);
        i.putExtra("__saveDir__", StorageDirs.getSaveDir());
        return i;
    }

    public static Intent createRegisterIntent(Activity from) {
        // Carries no extras; the register screen needs no input.
        return new Intent(from, RegisterActivity.class);
    }

    public static Intent createForgetPasswordIntent(Context context) {
        // Carries no extras; takes a Context rather than an Activity, so callers outside an
        // Activity can build it too.
        return new Intent(context, ForgetPassWordActivity.class);
    }

    public static Intent createFindFriendIntent(Activity from) {
        // Carries no extras.
        return new Intent(from, FindFriendFormActivity.class);
    }

    public static Intent createFriendInfoIntent(Context from, UserEntity uie) {
        // Delegates with fromFindFriend set to FALSE, so parseFriendInfoArgs yields false at index
        // [1] for this path.
        return createFriendInfoIntent(from, uie, Boolean.FALSE);
    }

    public static Intent createFriendInfoIntent(Context from, UserEntity uie, Boolean fromFindFriend) {
        // The user entity travels as a Serializable extra under "__friendInfo__", the same key
        // that createFriendReqProcessIntent uses.
        Intent i = new Intent(from, FriendInfoActivity.class);
        i.putExtra("__friendInfo__", uie);
        i.putExtra("__fromFindFriend__", fromFindFriend);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Returns [0] the user entity (null if absent) and [1] the fromFindFriend flag, which defaults
     * to false when missing.
     */
    public static ArrayList parseFriendInfoArgs(Intent data) {
        ArrayList<Object> rets = new ArrayList<Object>();
        rets.add(data.getSerializableExtra("__friendInfo__"));
        rets.add(data.getBooleanExtra("__fromFindFriend__", false));
        return rets;
    }

    /**
     * Reads "__onlineStatus__" and "__male__" as Serializables. No method here writes these keys,
     * so they must come from whoever builds the incoming Intent; absent keys yield null at that
     * index.
     */
    public static ArrayList parseOnlineStatusAndGenderArgs(Intent data) {
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__onlineStatus__"));
        rets.add(data.getSerializableExtra("__male__"));
        return rets;
    }

    public static Intent createFriendReqProcessIntent(Context from, UserEntity uie) {
        // Uses the same "__friendInfo__" key as the friend info screen, so an entity built for one
        // screen is read the same way by the other.
        Intent i = new Intent(from, FriendReqProcessActivity.class);
        i.putExtra("__friendInfo__", uie);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Returns a one-element list with the user entity at [0], or null there if the extra is
     * absent.
     */
    public static ArrayList parseFriendReqProcessArgs(Intent data) {
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__friendInfo__"));
        return rets;
    }

    public static Intent createFriendRemarkEditIntent(Context from, String friend_uid) {
        // The uid is written as a String; parseFriendRemarkEditArgs reads it back as a
        // Serializable, which works because String is Serializable.
        Intent i = new Intent(from, FriendRemarkEditActivity.class);
        i.putExtra("__friend_uid__", friend_uid);
        return i;
    }

    /**
     * One-element list: [0] the friend uid, or null when the extra is missing.
     */
    public static ArrayList parseFriendRemarkEditArgs(Intent data) {
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__friend_uid__"));
        return rets;
    }

    public static Intent createFriendsReqListIntent(Context from) {
        // Carries no extras.
        return new Intent(from, FriendsReqListActivity.class);
    }

    public static Intent createGroupsIntent(Context from, boolean goHomeOnBackPressed) {
        // The flag is always written here, so parseGroupsArgs falls back to its default only when
        // the Intent came from somewhere else.
        Intent i = new Intent(from, GroupsActivity.class);
        i.putExtra("__goHomeOnBackPressed__", goHomeOnBackPressed);
        return i;
    }

    public static ArrayList parseGroupsArgs(Intent data) {
        ArrayList<Boolean> rets = new ArrayList<Boolean>();
        // The default is true, unlike most boolean reads in this class: an Intent without the key
        // behaves as if goHomeOnBackPressed were set.
        rets.add(data.getBooleanExtra("__goHomeOnBackPressed__", true));
        return rets;
    }

    public static Intent createGroupChattingIntent(Context from, String gid, String group_name) {
        // Stores the group id and name as Strings under "__gid__" and "__gname__"; "__gid__" is
        // the same key used by the group member and target choose Intents.
        Intent i = new Intent(from, GroupChattingActivity.class);
        i.putExtra("__gid__", gid);
        i.putExtra("__gname__", group_name);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * 群聊天界面所需要的Extras参数从intent中解析后的信息。
     *
     * @return [0]为gid、[1]为群名称
     */
    public static ArrayList parseGroupChattingArgs(Intent data) {
        // Values come back as Serializable, so callers cast each element to String; a missing key
        // gives null at that index.
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__gid__"));
        rets.add(data.getSerializableExtra("__gname__"));
        return rets;
    }

    public static Intent createFriendChattingIntent(Context from, String friend_uid) {
        // Delegates with the real-time voice flag false and time 0, so parseFriendChattingArgs
        // returns [uid, false, 0L] for this path.
        return ActivityIntents.createFriendChattingIntent(from, friend_uid, false, 0);
    }

    /**
     * 获取一个intent：跳转到好友聊天界面。
     */
    public static Intent createFriendChattingIntent(Context from, String friend_uid, boolean startupRealTimeVoiceBeCallingForInit_, long startupRealTimeVoiceBeCallingTimeForInit_) {
        // The friend uid uses the key "__selected$friend__", which both parseFriendChattingArgs
        // and parseFriendChattingFriendUid read.
        Intent i = new Intent(from, FriendChattingActivity.class);
        i.putExtra("__selected$friend__", friend_uid);
        i.putExtra("__startupRealTimeVoiceBeCallingForInit__", startupRealTimeVoiceBeCallingForInit_);
        i.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTimeForInit_);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Returns [0] friend uid, [1] the start-voice-on-entry flag (default false), [2] its long time
     * value (default 0L). Index [2] is a Long, not an Integer.
     */
    public static ArrayList parseFriendChattingArgs(Intent data) {
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__selected$friend__"));
        // 实时语音对讲聊天：返回是否进入后立即启动实时语音对讲初始化标识
        rets.add(data.getBooleanExtra("__startupRealTimeVoiceBeCallingForInit__", false));
        rets.add(data.getLongExtra("__startupRealTimeVoiceBeCallingTimeForInit__", 0l));
        return rets;
    }

    public static Intent createVideoCallOutIntent(Context from, String friend_uid) {
        // The uid extra is written only when it is non-null, so parseVideoCallFriendUid returns
        // null both when none was passed and when the key was never set.
        Intent i = new Intent(from, VideoCallOutActivity.class);
        if (friend_uid != null)
            i.putExtra("__friendUIDForInit__", friend_uid);
        return i;
    }

    public static Intent createVideoCallComeIntent(Context from, String friend_uid) {
        // Same rule as the outgoing call: the uid extra is written only when non-null, under the
        // same "__friendUIDForInit__" key.
        Intent i = new Intent(from, VideoCallComeActivity.class);
        if (friend_uid != null)
            i.putExtra("__friendUIDForInit__", friend_uid);
        return i;
    }

    public static String parseVideoCallFriendUid(Intent data) {
        // Serves both the outgoing and the incoming video call screens, because both create
        // methods use the same key.
        return data.getStringExtra("__friendUIDForInit__");
    }


    public static String parseFriendChattingFriendUid(Intent data) {
        // A shortcut for index [0] of parseFriendChattingArgs, read directly as a String.
        return data.getStringExtra("__selected$friend__");
    }

    public static Intent createGroupInfoIntent(Context from, GroupEntity groupInfo) {
        // The entity is passed as a Serializable, so the receiving screen gets its own
        // deserialized copy; changes there do not reach the caller's object.
        Intent i = new Intent(from, GroupInfoActivity.class);
        i.putExtra("__groupInfo__", groupInfo);
        return i;
    }

    public static GroupEntity parseGroupInfoEntity(Intent data) {
        // Returns null when the extra is absent; parseGroupInfoArgs reads the same key into a
        // one-element list.
        return (GroupEntity) data.getSerializableExtra("__groupInfo__");
    }

    public static ArrayList parseGroupInfoArgs(Intent data) {
        // One-element list version of parseGroupInfoEntity, with the same null behaviour.
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__groupInfo__"));
        return rets;
    }

    public static Intent createChatInfoIntent(Context from, String uid, String nickname) {
        // The uid and nickname are stored as plain Strings; parseChatInfoArgs returns them in this
        // order.
        Intent i = new Intent(from, ChatInfoActivity.class);
        i.putExtra("__uid__", uid);
        i.putExtra("__nickname__", nickname);
        return i;
    }

    public static ArrayList parseChatInfoArgs(Intent data) {
        // [0] uid, [1] nickname; each is null when its key is missing.
        ArrayList<String> rets = new ArrayList<String>();
        rets.add(data.getStringExtra("__uid__"));
        rets.add(data.getStringExtra("__nickname__"));
        return rets;
    }

    public static Intent createGroupMemberIntent(Context from, int used_for, String gid, boolean isGroupOwner, String defaultSelectedUid) {
        // Every extra is always written, including a null defaultSelectedUid, which reads back as
        // null at index [3].
        Intent i = new Intent(from, GroupMemberActivity.class);
        // 本参数只是为了标识用户是要使用群成员这个ui的功能是什么
        i.putExtra("__usedFor__", used_for);
        i.putExtra("__gid__", gid);
        i.putExtra("__isGroupOwner__", isGroupOwner);
        i.putExtra("__defaultSelectedUid__", defaultSelectedUid);

        return i;
    }

    public static ArrayList parseGroupMemberArgs(Intent data) {
        ArrayList<Object> rets = new ArrayList<Object>();
        // Defaults: usedFor -1, isGroupOwner false. A -1 at [0] therefore means the Intent carried
        // no usedFor value.
        rets.add(data.getIntExtra("__usedFor__", -1));
        rets.add(data.getStringExtra("__gid__"));
        rets.add(data.getBooleanExtra("__isGroupOwner__", false));
        rets.add(data.getStringExtra("__defaultSelectedUid__"));
        return rets;
    }

    public static Intent createCommonWebIntent(Activity from, String url, String title, boolean forSafe) {
        // The forSafe boolean is stored as a primitive extra but read back in parseCommonWebArgs
        // through getSerializableExtra, which returns it as a Boolean object.
        Intent i = new Intent(from, CommonWebActivity2.class);
        i.putExtra("__url__", url);
        i.putExtra("__title__", title);
        i.putExtra("__for_safe__", forSafe);
        return i;
    }

    public static ArrayList parseCommonWebArgs(Intent data) {
        // Returns [0] url, [1] title, [2] the forSafe Boolean. A missing key gives null rather
        // than false, so callers must handle null at [2].
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__url__"));
        rets.add(data.getSerializableExtra("__title__"));
        rets.add(data.getSerializableExtra("__for_safe__"));
        return rets;
    }

    /**
     * 获取一个intent：跳转到选择发送对象的页面。
     *
     * @param filterLC                      最近聊天人过滤器
     * @param filterF                       好友过滤器
     * @param filterGroup                   群过滤器
     * @param filterMember                  群成员过滤器
     * @param supportedTargetSource         表示支持那几种方式的选择方式（比如：最近联系人/好友/群等）
     * @param gid_for_group_member_choosing 如果是要选择群成员，本字段必须填写
     */
    public static Intent createTargetChooseIntent(Context from
            , int supportedTargetSource
            , TargetSourceFilter4LatestChatting filterLC
            , TargetSourceFilter4Friend filterF
            , TargetSourceFilter4Group filterGroup
            , TargetSourceFilter4GroupMember filterMember
            , Serializable extra_obj
            , String gid_for_group_member_choosing) {
        // Only supportedTargetSource is always written; every other argument is added only when
        // non-null, so the chooser sees an absent key instead of a null value.
        Intent i = new Intent(from, TargetChooseActivity.class);
        i.putExtra("__supportedTargetSource__", supportedTargetSource);

        // 此过滤器允许为空
        if (filterLC != null)
            i.putExtra("__targetSourceFilterLatestChatting__", filterLC);

        // 此过滤器允许为空
        if (filterF != null)
            i.putExtra("__targetSourceFilterFriend__", filterF);

        // 此过滤器允许为空
        if (filterGroup != null)
            i.putExtra("__targetSourceFilterGroup__", filterGroup);

        // 此过滤器允许为空
        if (filterMember != null)
            i.putExtra("__targetSourceFilterGroupMembers__", filterMember);

        // The extra object is optional and passes through untouched; it is read back at index [5]
        // of parseTargetChooseArgs.
        if (extra_obj != null)
            i.putExtra("__extraObj__", extra_obj);

        // Required only when choosing group members. It shares the "__gid__" key with the group
        // chat and group member Intents.
        if (gid_for_group_member_choosing != null)
            i.putExtra("__gid__", gid_for_group_member_choosing);

        return i;
    }

    /**
     * Order: [0] supportedTargetSource (default -1), [1] latest-chat filter, [2] friend filter,
     * [3] group filter, [4] group-member filter, [5] extra object, [6] gid. Unset optional entries
     * are null, so the list always has seven elements.
     */
    public static ArrayList parseTargetChooseArgs(Intent data) {
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getIntExtra("__supportedTargetSource__", -1));
        rets.add(data.getSerializableExtra("__targetSourceFilterLatestChatting__"));
        rets.add(data.getSerializableExtra("__targetSourceFilterFriend__"));
        rets.add(data.getSerializableExtra("__targetSourceFilterGroup__"));
        rets.add(data.getSerializableExtra("__targetSourceFilterGroupMembers__"));
        rets.add(data.getSerializableExtra("__extraObj__"));
        rets.add(data.getSerializableExtra("__gid__"));
        return rets;
    }

    /**
     * 选择发送对象页面返回的结果：所选的用户（UserEntity），没有时为null。
     */
    public static ArrayList<UserEntity> parseTargetChooseResult(Intent data) {
        // Unchecked cast of the result extra; it returns null when the chooser set no
        // "__chosenTargets__" extra.
        return (ArrayList<UserEntity>) data.getSerializableExtra("__chosenTargets__");
    }

    /**
     * 获取一个intent：选择要发送其名片的用户（结果见parseTargetChooseResult）。
     */
    public static Intent buildContactCardIntent(Activity from) {
        // Opens the chooser with no extras, so parseTargetChooseArgs on this Intent returns [-1,
        // null, null, null, null, null, null].
        return new Intent(from, TargetChooseActivity.class);
    }

    /**
     * 获取一个intent：跳转到临时聊天页面。
     *
     * @param fromUserUid
     * @param fromUserNickName
     */
    public static Intent createTempChattingIntent(Context from, String fromUserUid, String fromUserNickName) {
        // Delegates with maxFriend 0, which parseFromUserArgs then returns at index [2].
        return ActivityIntents.createTempChattingIntent(from, fromUserUid, fromUserNickName, 0);
    }

    public static Intent createTempChattingIntent(Context from, String fromUserUid, String fromUserNickName, int maxFriend) {
        // The uid, nickname and maxFriend are always written; CLEAR_TOP reuses an existing temp
        // chat screen lower in the task.
        Intent i = new Intent(from, TempChattingActivity.class);
        i.putExtra("__fromUserUid__", fromUserUid);
        i.putExtra("__fromUserNickName__", fromUserNickName);
        i.putExtra("__maxFriend__", maxFriend);
        // 清空目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    public static ArrayList parseFromUserArgs(Intent data) {
        // [0] uid, [1] nickname (both Serializable Strings), [2] maxFriend as an int with default
        // 0. For example, the three-argument create gives [uid, nick, 0].
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__fromUserUid__"));
        rets.add(data.getSerializableExtra("__fromUserNickName__"));
        rets.add(data.getIntExtra("__maxFriend__", 0));
        return rets;
    }

    public static Intent createGetLocationIntent(Activity from) {
        // Carries no extras; the picked location comes back through the caller's result Intent.
        return new Intent(from, GetLocationActivity.class);
    }

    public static Intent createViewLocationIntent(Context from, LocationMeta lm) {
        // The LocationMeta is passed as a Serializable extra and read back at index [0] of
        // parseLocationMetaArgs.
        Intent i = new Intent(from, ViewLocationActivity.class);
        i.putExtra("__locationMeta__", lm);
        return i;
    }

    public static ArrayList parseLocationMetaArgs(Intent data) {
        // One-element list holding the LocationMeta, or null if the extra is absent.
        ArrayList<Object> rets = new ArrayList<Object>();
        rets.add(data.getSerializableExtra("__locationMeta__"));
        return rets;
    }


    public static Intent createInviteFriendIntent(Activity from) {
        // Opens the same screen as createInviteFriendByMailIntent, but without "__sendToMail__",
        // so parseSendToMail returns null on this Intent.
        return new Intent(from, InviteFriendActivity.class);
    }

    public static String parseSendToMail(Intent data) {
        // Returns null when the Intent was built without a mail address.
        return data.getStringExtra("__sendToMail__");
    }

    public static Intent createInviteFriendByMailIntent(Activity from, String send_to_mail) {
        // The address is written even when it is null; in that case parseSendToMail still returns
        // null.
        Intent i = new Intent(from, InviteFriendActivity.class);
        i.putExtra("__sendToMail__", send_to_mail);
        return i;
    }

    /**
     * @param qrv     群的二维码参数
     * @param join_by
     */
    public static Intent createJoinGroupIntent(Context from, String qrv, int join_by) {
        // Both the QR value and join_by are always written; parseJoinGroupArgs returns join_by at
        // [1] with default 0 when it is missing.
        Intent i = new Intent(from, JoinGroupActivity.class);
        i.putExtra("__qrv__", qrv);
        i.putExtra("__join_by__", join_by);
        return i;
    }

    public static ArrayList parseJoinGroupArgs(Intent data) {
        ArrayList<Object> rets = new ArrayList<Object>();
        // [0] QR value String (null if missing), [1] join_by int.
        rets.add(data.getStringExtra("__qrv__"));
        rets.add(data.getIntExtra("__join_by__", 0));
        return rets;
    }

    public static Intent createLoginIntent(Activity from, String loginUidOrEmail, String loginPassword) {
        // Both credentials are carried as String extras; parseLoginArgs returns uid-or-email at
        // [0] and password at [1].
        Intent i = new Intent(from, LoginActivity.class);
        i.putExtra("__loginUidOrEmail__", loginUidOrEmail);
        i.putExtra("__loginPassword__", loginPassword);
        return i;
    }

    public static ArrayList parseLoginArgs(Intent data) {
        // Each element is null when its key is absent, for example when the login screen is opened
        // through createLogoutLoginIntent.
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__loginUidOrEmail__"));
        rets.add(data.getSerializableExtra("__loginPassword__"));
        return rets;
    }

    public static Intent createLogoutLoginIntent(Context from) {
        // Building this Intent calls release() on the network manager at once, before the Intent
        // is returned; the call happens even if the caller never starts the Activity.
        MyApplication.getInstance().getNetworkManager().release();
        // 回到登陆界面
        return new Intent(from, LoginActivity.class);
    }

    /**
     * The canEdit flag goes in as a String, so canEdit=true is passed as "1" and false as "0".
     */
    public static Intent createViewPhotoIntent(Context from, int selectedType, String selectedFileFullName, String photoOfUid, boolean canEdit, String comment, String dateTime) {
        // 是否可编辑以"1"/"0"字符串的形式传递
        String canEditStr = canEdit ? "1" : "0";
        // IntentBuilder.build takes a fixed list of positional arguments; here the two -1 values
        // and the trailing nulls fill slots this screen does not use.
        return IntentBuilder.build(from, selectedType, selectedFileFullName, ViewPhotoActivity.class, -1, -1, photoOfUid, canEditStr, comment, dateTime, null, null);
    }

    public static Intent createPreviewAndSendIntent(Context from, int selectedType, String selectedFileFullName, String photoOfUid, int maxFriend) {
        // maxFriend goes in as a String through String.valueOf, in the slot where
        // createViewPhotoIntent puts canEdit; a maxFriend of 3 becomes "3".
        return IntentBuilder.build(from, selectedType, selectedFileFullName, PreviewAndSendActivity.class, -1, -1, photoOfUid, String.valueOf(maxFriend), null, null, null, null);
    }

    public static Intent createPreviewAndUploadIntent(Context from, int selectedType, String filePath, String uploadForUID) {
        // Only the file path and upload uid are filled in; the other slots are -1 or null.
        return IntentBuilder.build(from, selectedType, filePath, PreviewAndUploadActivity.class, -1, -1, uploadForUID, null, null, null, null, null);
    }

    public static Intent createPVoiceViewIntent(Context from, String uid, boolean canMgr) {
        // Shares the "__photoOfUid__" and "__canMgr__" keys with createPhotosViewIntent, so either
        // screen's Intent reads the same way.
        Intent intent = new Intent(from, PVoiceViewActivity.class);
        intent.putExtra("__photoOfUid__", uid);
        // canMgr is stored under "__canMgr__", which parsePhotosViewArgs and
        // parsePhotoViewerArgs read back at index [1].
        intent.putExtra("__canMgr__", canMgr);
        return intent;
    }

    public static Intent createPhotosViewIntent(Context from, String uid, boolean canMgr) {
        // Same two keys as the voice view Intent; parsePhotosViewArgs returns [uid, canMgr].
        Intent intent = new Intent(from, PhotosViewActivity.class);
        intent.putExtra("__photoOfUid__", uid);
        intent.putExtra("__canMgr__", canMgr);
        return intent;
    }

    public static Intent createJoinGroupQrIntent(Context context, String gid) {
        // Reuses the QR generate screen with the group id in the id slot; unlike
        // createAddUserQrIntent it never returns null.
        return ActivityIntents.createQrCodeGenerateIntent(context, "sampleapp://join_group/", gid);
    }

    public static Intent createBigFileViewerIntent(Context from, String mSelectedFileFullName, String mSelectedFileDir, String mSelectedFileMd5, long file_length, boolean can_download) {
        // All five extras are always written; the length is a long and is read back with
        // getLongExtra, not as a Serializable.
        Intent intent = new Intent(from, BigFileViewerActivity.class);
        intent.putExtra("__fileName__", mSelectedFileFullName);
        intent.putExtra("__fileDir__", mSelectedFileDir);
        intent.putExtra("__fileMd5__", mSelectedFileMd5);
        intent.putExtra("__fileLength__", file_length);
        intent.putExtra("__canDownload__", can_download);
        return intent;
    }

    public static ArrayList parseBigFileViewerArgs(Intent data) {
        // [0] file name, [1] directory, [2] MD5, [3] length (default 0L), [4] can-download flag
        // (default false). The three Strings come back as Serializables and need casting.
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getSerializableExtra("__fileName__"));
        rets.add(data.getSerializableExtra("__fileDir__"));
        rets.add(data.getSerializableExtra("__fileMd5__"));
        rets.add(data.getLongExtra("__fileLength__", 0L));
        rets.add(data.getBooleanExtra("__canDownload__", false));
        return rets;
    }

    public static Intent createGroupMuteIntent(Context from, GroupEntity groupInfo) {
        // Uses the same "__groupInfo__" key as the group info and muted-member list screens.
        Intent i = new Intent(from, GroupMuteActivity.class);
        i.putExtra("__groupInfo__", groupInfo);
        return i;
    }

    public static GroupEntity parseGroupMuteEntity(Intent data) {
        // Returns null when the extra is absent; the key is shared, so it also reads the entity
        // from a group info Intent.
        return (GroupEntity) data.getSerializableExtra("__groupInfo__");
    }

    public static Intent createGroupMuteMemberListIntent(Context from, GroupEntity groupInfo) {
        // No matching parse method here; parseGroupMuteEntity reads this Intent's entity too,
        // because the key is the same.
        Intent i = new Intent(from, GroupMuteMemberListActivity.class);
        i.putExtra("__groupInfo__", groupInfo);
        return i;
    }

    public static ArrayList parsePhotosViewArgs(Intent data) {
        // [0] uid String, [1] canMgr with default false; works on Intents from both
        // createPhotosViewIntent and createPVoiceViewIntent.
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getStringExtra("__photoOfUid__"));
        rets.add(data.getBooleanExtra("__canMgr__", false));
        return rets;
    }

    public static ArrayList parsePhotoViewerArgs(Intent data) {
        // Reads the same keys in the same order as parsePhotosViewArgs, so both return identical
        // lists for the same Intent.
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getStringExtra("__photoOfUid__"));
        rets.add(data.getBooleanExtra("__canMgr__", false));
        return rets;
    }

    /**
     * Unlike the other keys, these have no double underscores and are not written anywhere in this
     * class. Defaults: -1 for finish_action, false for isJiaocheng.
     */
    public static ArrayList parseFinishActionArgs(Intent data) {
        ArrayList<Serializable> rets = new ArrayList<Serializable>();
        rets.add(data.getIntExtra("finish_action", -1));
        rets.add(data.getBooleanExtra("isJiaocheng", false));
        return rets;
    }

}
