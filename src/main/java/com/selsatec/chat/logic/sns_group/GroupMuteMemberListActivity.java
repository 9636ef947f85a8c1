/*
 * Lists the members muted in one group and lets the user unmute them or open a picker to add more.
 * queryData fetches the muted members by the group's id, and refreshToView parses the returned
 * string into GroupMemberEntity items and switches between the empty view and the list. onResume
 * reloads the list and registers a receiver that reloads again when a broadcast names this group's
 * id. onPause unregisters that receiver, so such updates arrive only while the screen is in the
 * foreground. Unmuting runs on a plain background thread and reloads the list on success.
 */
package com.selsatec.chat.logic.sns_group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.ChatBroadcasts;

/**
 * 被禁言成员列表：展示被禁言的成员，并提供解除禁言 / 添加禁言。
 */
public class GroupMuteMemberListActivity extends DataLoadableActivity {

    /**
     * Parsed from the intent; its id keys every request and the broadcast filter, and its owner
     * uid is sent with the unmute request.
     */
    private GroupEntity group;

    private Button addButton;
    private Button addTopButton;
    private View emptyView;
    private View hasDataView;
    private ListView listView;
    /**
     * Created on the first resume and reused; registered in onResume and unregistered in onPause,
     * so each registration has a matching unregister.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void initDataFromIntent() {
        group = ActivityIntents.parseGroupMuteEntity(getIntent());
        if (group == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Null when the group was missing, because onResume then never creates the receiver.
        if (receiver != null) {
            ChatBroadcasts.unregisterGroupMuteMemberListReceiver(this, receiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (group != null) {
            // Reloads on every resume, so members added in the picker screen appear on return.
            loadData(true);
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // Only broadcasts whose gid extra equals this group's id trigger a reload;
                        // a null intent or missing extra is ignored.
                        String gid = intent != null ? intent.getStringExtra("gid") : null;
                        if (gid != null && gid.equals(group.getG_id())) {
                            loadData(false);
                        }
                    }
                };
            }
            ChatBroadcasts.registerGroupMuteMemberListReceiver(this, receiver);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        customTitleBarResId = R.id.group_mute_member_list_title_bar;
        setContentView(R.layout.group_mute_member_list);
        setTitle(getString(R.string.group_mute_member_list_title));

        addButton = findViewById(R.id.group_mute_member_list_add_btn);
        emptyView = findViewById(R.id.group_mute_member_list_empty_ll);
        hasDataView = findViewById(R.id.group_mute_member_list_has_data_ll);
        listView = findViewById(R.id.group_mute_member_list_listView);
        addTopButton = findViewById(R.id.group_mute_member_list_add_btn_top);

        // Starts a first load as soon as the views exist; onResume loads again afterwards when a
        // group is present.
        loadData(false);
    }

    private void openAddMember() {
        if (group == null) {
            return;
        }
        // The owner flag and the group id go to the member picker; the literal 4 and the null last
        // argument are passed through unchanged.
        boolean isOwner = DisplayNameUtils.isLocalUser(group.getG_owner_user_uid());
        ContextCompat.startActivity(this, ActivityIntents.createGroupMemberIntent(this,
                4,
                group.getG_id(),
                isOwner,
                null), null);
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(v -> openAddMember());
        // The top add button is null-checked because findViewById returns null when the layout
        // lacks it.
        if (addTopButton != null) {
            addTopButton.setOnClickListener(v -> openAddMember());
        }
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // Without a group there is no id to query.
        if (group == null) {
            return null;
        }
        return HttpRestHelper.getMutedGroupMembers(group.getG_id());
    }

    @Override
    protected void refreshToView(Object data) {
        // The loaded data is cast to String and parsed; null data or a null parse result both
        // become an empty list, so the empty view shows instead of a crash.
        ArrayList<GroupMemberEntity> items = data != null ? HttpRestHelper.parseMemberList((String) data) : null;
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            hasDataView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            hasDataView.setVisibility(View.VISIBLE);
            // A new adapter is set on every refresh rather than updating the old one.
            listView.setAdapter(new MemberAdapter(items));
        }
    }

    private void unmuteMember(GroupMemberEntity member) {
        if (group == null || member == null) {
            return;
        }
        // The unmute call takes a list of uids; here it always holds the single tapped member.
        final ArrayList<String> uids = new ArrayList<>();
        uids.add(member.getUser_uid());
        new Thread(() -> {
            DataFromServer df = HttpRestHelper.unmuteGroupMembers(
                    group.getG_id(),
                    group.getG_owner_user_uid(),
                    uids);
            // Result handling moves back to the UI thread because the toast and loadData touch
            // views.
            runOnUiThread(() -> {
                // String.valueOf turns a null return value into "null", which counts as failure
                // like any value other than "1".
                if (df != null && df.isSuccess() && "1".equals(String.valueOf(df.getReturnValue()))) {
                    WidgetUtils.showToast(this, getString(R.string.group_mute_member_list_unmute_success), WidgetUtils.ToastType.OK);
                    loadData(false);
                } else {
                    WidgetUtils.showToast(this, getString(R.string.group_mute_member_list_unmute_fail), WidgetUtils.ToastType.WARN);
                }
            });
        }).start();
    }

    /**
     * ListView adapter over a fixed snapshot of members; getView rebinds every field of a reused
     * row.
     */
    private class MemberAdapter extends BaseAdapter {
        private final ArrayList<GroupMemberEntity> members;

        MemberAdapter(ArrayList<GroupMemberEntity> members) {
            // A null list becomes empty, so getCount returns 0.
            this.members = members != null ? members : new ArrayList<>();
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.group_mute_member_list_item, parent, false);
            }
            final GroupMemberEntity member = members.get(position);
            TextView nameView = convertView.findViewById(R.id.group_mute_member_list_item_name);
            ImageView avatarView = convertView.findViewById(R.id.group_mute_member_list_item_avatar);
            Button removeButton = convertView.findViewById(R.id.group_mute_member_list_item_remove_btn);

            nameView.setText(DisplayNameUtils.getMemberDisplayName(member.getNickname(), member.getNickname_ingroup()));
            // The default avatar is set first, so a recycled row never keeps the previous member's
            // picture while the loader runs or when there is no file name.
            avatarView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
            if (member.getUserAvatarFileName() != null && !member.getUserAvatarFileName().isEmpty()) {
                AvatarLoader.loadUserAvatar(GroupMuteMemberListActivity.this, member.getUser_uid(),
                        member.getUserAvatarFileName(), avatarView, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
            }

            // The listener is replaced on each bind, so a recycled row unmutes the member now at
            // its position.
            removeButton.setOnClickListener(v -> unmuteMember(member));
            return convertView;
        }
    }
}
