package app.chat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 聊天广播发送类。
 * <p>
 * 提供发送本地广播以及注册、移除广播接收器的功能。
 */
public abstract class ChatBroadcasts {
    private static final String TAG = "ChatBroadcasts";

    // 注册BroadcastReceiver
    private static void registerLocalReceiver(Context context, BroadcastReceiver br, String action) {
        // A null receiver is skipped silently. Any exception from registration, such as one from a
        // null context, is swallowed without logging, so a failed register leaves the receiver
        // never called and nothing in the log.
        if (br != null) {
            try {
                // Each call builds its own filter with exactly one action; registering the same
                // receiver for a second action adds a separate registration rather than widening
                // an earlier one.
                IntentFilter filter = new IntentFilter();
                filter.addAction(action);
                LocalBroadcastManager.getInstance(context).registerReceiver(br, filter);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    // 发送广播（非粘连广播）
    private static void sendLocalBroadcast(Context context, Intent intent) {
        // Delivery stays inside this process and is posted to the main thread, so receivers run
        // after this call returns, not on the sender's thread. It is not sticky: a receiver
        // registered after the send never sees it. A null context throws here instead of being
        // caught as in registration.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // 移除广播接收器
    private static void unregisterLocalReceiver(Context context, BroadcastReceiver br) {
        if (br != null) {
            try {
                // This removes every registration of br across all actions, not only the one named
                // by the calling wrapper. A receiver that was never registered is simply ignored;
                // any exception is logged and dropped.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(br);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    // ~~ 以下内容为各广播的注册、发送与移除方法 ~~

    /**
     * 注册“__bc_action_friend_remark_changed__”广播接收器。
     *
     * @param context    上下文
     * @param br         广播接收器
     */
    public static void registerFriendRemarkReceiver(Context context, BroadcastReceiver br) {
        // The action string must match the one in the send method character for character, or the
        // receiver never fires.
        registerLocalReceiver(context, br, "__bc_action_friend_remark_changed__");
    }

    /**
     * 发送“__bc_action_friend_remark_changed__”广播。
     *
     * @param context              上下文
     * @param friendUid            好友uid
     * @param friendNicknameWithRemark 带好友备注的昵称
     */
    public static void sendFriendRemarkChanged(Context context, String friendUid, String friendNicknameWithRemark) {
        Log.i(TAG, "【好友备注更新】开始广播通知好友备注更新成功了。(friendUid=" + friendUid + "，friendNicknameWithRemark=" + friendNicknameWithRemark + ")");

        // Receivers must read the extras with these exact keys; a null argument is stored as a
        // null extra.
        Intent intent = new Intent("__bc_action_friend_remark_changed__");
        intent.putExtra("friend_uid", friendUid);
        intent.putExtra("friend_nickname_with_remark", friendNicknameWithRemark);
        ChatBroadcasts.sendLocalBroadcast(context, intent);
    }

    /**
     * 移除“__bc_action_friend_remark_changed__”广播接收者。
     *
     * @param context    上下文
     * @param br         自定义广播接收器的实例对象
     */
    public static void unregisterFriendRemarkReceiver(Context context, BroadcastReceiver br) {
        // Like every other unregister wrapper here, this drops br from all actions it was
        // registered for.
        unregisterLocalReceiver(context, br);
    }

    /**
     * 注册“__bc_action_group_mute_all_changed__”广播接收器。
     *
     * @param context    上下文
     * @param br         广播接收器
     */
    public static void registerGroupMuteAllReceiver(Context context, BroadcastReceiver br) {
        registerLocalReceiver(context, br, "__bc_action_group_mute_all_changed__");
    }

    /**
     * 发送“__bc_action_group_mute_all_changed__”广播。
     *
     * @param context      上下文
     * @param gid          群id
     */
    public static void sendGroupMuteAllChanged(Context context, String gid) {
        Intent intent = new Intent("__bc_action_group_mute_all_changed__");
        intent.putExtra("gid", gid);
        ChatBroadcasts.sendLocalBroadcast(context, intent);
    }

    /**
     * 移除“__bc_action_group_mute_all_changed__”广播接收者。
     *
     * @param context    上下文
     * @param br         自定义广播接收器的实例对象
     */
    public static void unregisterGroupMuteAllReceiver(Context context, BroadcastReceiver br) {
        unregisterLocalReceiver(context, br);
    }

    /**
     * 注册“__bc_action_group_mute_member_list_changed__”广播接收器。
     *
     * @param context    上下文
     * @param br         广播接收器
     */
    public static void registerGroupMuteMemberListReceiver(Context context, BroadcastReceiver br) {
        registerLocalReceiver(context, br, "__bc_action_group_mute_member_list_changed__");
    }

    /**
     * 发送“__bc_action_group_mute_member_list_changed__”广播
     *
     * @param context      上下文
     * @param gid          群id
     */
    public static void sendGroupMuteMemberListChanged(Context context, String gid) {
        Intent intent = new Intent("__bc_action_group_mute_member_list_changed__");
        intent.putExtra("gid", gid);
        ChatBroadcasts.sendLocalBroadcast(context, intent);
    }

    /**
     * 移除“__bc_action_group_mute_member_list_changed__”广播接收者。
     *
     * @param context    上下文
     * @param br         自定义广播接收器的实例对象
     */
    public static void unregisterGroupMuteMemberListReceiver(Context context, BroadcastReceiver br) {
        unregisterLocalReceiver(context, br);
    }

    /**
     * 注册“__bc_action_group_name_changed__”广播接收器。
     *
     * @param context    上下文
     * @param br         广播接收器
     */
    public static void registerGroupNameReceiver(Context context, BroadcastReceiver br) {
        registerLocalReceiver(context, br, "__bc_action_group_name_changed__");
    }

    /**
     * 发送“__bc_action_group_name_changed__”广播。
     *
     * @param context        上下文
     * @param gid            修改群名称的群id
     * @param newGroupName   新的群名称
     */
    public static void sendGroupNameChanged(Context context, String gid, String newGroupName) {
        Log.i(TAG, "【群名称更新】开始广播通知群名称被修改了。(gid=" + gid + "，newGroupName=" + newGroupName + ")");

        Intent intent = new Intent("__bc_action_group_name_changed__");
        intent.putExtra("gid", gid);
        // This key is camel case while the other multi-word keys in this class use underscores; receivers
        // must read it exactly as written.
        intent.putExtra("newGroupName", newGroupName);
        ChatBroadcasts.sendLocalBroadcast(context, intent);
    }

    /**
     * 移除“__bc_action_group_name_changed__”广播接收者。
     *
     * @param context    上下文
     * @param br         自定义广播接收器的实例对象
     */
    public static void unregisterGroupNameReceiver(Context context, BroadcastReceiver br) {
        unregisterLocalReceiver(context, br);
    }

    /**
     * 注册“__bc_action_location_msg_preview_saved__”广播接收器。
     *
     * @param context    上下文
     * @param br         广播接收器
     */
    public static void registerLocationMsgPreviewReceiver(Context context, BroadcastReceiver br) {
        registerLocalReceiver(context, br, "__bc_action_location_msg_preview_saved__");
    }

    /**
     * 发送“__bc_action_location_msg_preview_saved__”广播。
     *
     * @param context     上下文
     * @param fname       定位消息预览文件名
     */
    public static void sendLocationMsgPreviewSaved(Context context, String fname) {
        Intent intent = new Intent("__bc_action_location_msg_preview_saved__");
        intent.putExtra("fname", fname);
        ChatBroadcasts.sendLocalBroadcast(context, intent);
    }

    /**
     * 移除“__bc_action_location_msg_preview_saved__”广播接收者。
     *
     * @param context    上下文
     * @param br         自定义广播接收器的实例对象
     */
    public static void unregisterLocationMsgPreviewReceiver(Context context, BroadcastReceiver br) {
        unregisterLocalReceiver(context, br);
    }

    /**
     * 注册“__bc_action_revoke_cmd_recieved__”广播接收器。
     *
     * @param context    上下文
     * @param br         广播接收器
     */
    public static void registerRevokeCmdReceiver(Context context, BroadcastReceiver br) {
        // The action string must stay spelled exactly as it is here and in the send method, or
        // registration and delivery stop matching.
        registerLocalReceiver(context, br, "__bc_action_revoke_cmd_recieved__");
    }

    /**
     * 发送“__bc_action_revoke_cmd_recieved__”广播。
     *
     * @param context             上下文
     * @param fpForRevokeCmd      撤回命令的指纹
     * @param fpForMessage        消息的指纹
     */
    public static void sendRevokeCmdReceived(Context context, String fpForRevokeCmd, String fpForMessage) {
        Log.i(TAG, "【消息撤回】开始广播通知消息撤回成功执行完成了。(fpForRevokeCMD=" + fpForRevokeCmd + "，fpForRMessage=" + fpForMessage + ")");

        Intent intent = new Intent("__bc_action_revoke_cmd_recieved__");
        intent.putExtra("fp_for_revoke_cmd", fpForRevokeCmd);
        intent.putExtra("fp_for_message", fpForMessage);
        ChatBroadcasts.sendLocalBroadcast(context, intent);
    }

    /**
     * 移除“__bc_action_revoke_cmd_recieved__”广播接收者。
     *
     * @param context    上下文
     * @param br         自定义广播接收器的实例对象
     */
    public static void unregisterRevokeCmdReceiver(Context context, BroadcastReceiver br) {
        unregisterLocalReceiver(context, br);
    }
}
