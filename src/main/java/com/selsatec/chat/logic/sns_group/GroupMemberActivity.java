/*
 * Shows a selectable list of people for one of five modes chosen by an integer passed in the
 * launching intent: picking friends to create a group, viewing or (as owner) removing group
 * members, inviting friends who are not yet members, picking a new owner, and muting individual
 * members. initDataFromIntent fills mode, groupId, the owner flag and a preselected uid. initViews
 * sets the title, the title-bar action button, the checkboxes and the search box for that mode.
 * queryData fetches friends or group detail, and refreshToView turns the result into the shared
 * members list that the adapter shows. Row taps flip each entity's selected flag, and the
 * adapter's notifyDataSetChanged recounts the selections to restyle the action button. That button
 * starts a CreateGroupTask or a MemberActionTask, whose result updates the cached group, reports
 * back through setResult and usually closes the screen.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.CustomAlertDialog.AlertDialogBuilder;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import app.chat.broadcast.ActivityIntents;
import groupcache.GroupCacheUpdater;
import profile.UserProfileNavigator;
import util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 群成员列表界面。
 */
public class GroupMemberActivity extends DataLoadableActivity
{
    /**
     * Used by every log call in this activity and its inner tasks.
     */
    private final static String TAG = GroupMemberActivity.class.getSimpleName();

    /**
     * Created in initViews. Most helpers below dereference it, so they can only run after the
     * views are built.
     */
    private GroupMemberAdapter adapter = null;
    private ListView listView = null;
    /**
     * Shown in place of the list whenever the adapter holds no rows;
     * GroupMemberAdapter.notifyDataSetChanged switches between the two.
     */
    private ViewGroup addGroupLayout = null;
    /**
     * The title bar's right button. Its text and enabled style follow the number of selected rows.
     */
    private Button actionButton = null;

    /**
     * A text-change listener is attached only in mode 4.
     */
    private EditText searchEditText = null;
    /**
     * Trimmed search text. An empty string means no filtering.
     */
    private String searchKeyword = "";

    /**
     * Full, unfiltered list of GroupMemberEntity for the current mode. The adapter's
     * createListData returns this same reference, while filterMembers hands the adapter a filtered
     * list and leaves this one intact.
     */
    private ArrayList members = null;
    // 0 创建群聊，1 查看/管理群员，2 邀请入群，3 选择新群主，4 单独禁言群成员
    private int mode = -1;
    /**
     * Group whose members are loaded and changed; it is also copied into entities built by
     * toGroupMember and used for the in-group nickname lookups.
     */
    private String groupId = null;
    /**
     * In mode 1 it decides between view-only and remove. A successful owner transfer sets it back
     * to false.
     */
    private boolean isGroupOwner = false;
    /**
     * In mode 0 the friend with this uid starts selected and is marked not editable, so its row
     * cannot be toggled off.
     */
    private String selectedUid = null;

    /**
     * Decides whether rows show checkboxes and whether a row tap toggles selection or opens the
     * profile. It is false only for a non-owner in mode 1. It must not change once rows exist,
     * because getView picks the listener type only when it inflates a row and later casts the
     * stored tag to the type matching this flag.
     */
    private boolean showCheckbox = true;
    /**
     * True only in mode 3. A tap then clears every other selection first, so at most one member
     * stays selected.
     */
    private boolean singleSelect = false;

    /**
     * 根据当前选中的成员选择更新提交按钮文案与可点击状态。
     */
    private void updateSubmitButton()
    {
        // Always applies the disabled style first, so this method also serves as the disabled path
        // of setSubmitEnabled. It then resets the text without a count: "删除" for an owner in mode
        // 1 and "确定" otherwise.
        applyButtonStyle(this, actionButton, false);
        if (mode == 1 && isGroupOwner)
        {
            actionButton.setText("删除");
        }
        else if (mode == 4)
        {
            actionButton.setText("确定");
        }
        else
        {
            actionButton.setText("确定");
        }
    }

    /**
     * Enabling only restyles the button and leaves the text to updateSelectedCount. Disabling goes
     * through updateSubmitButton, which also drops the count from the text.
     */
    private void setSubmitEnabled(boolean enabled)
    {
        if (enabled)
        {
            applyButtonStyle(this, actionButton, true);
        }
        else
        {
            updateSubmitButton();
        }
    }

    /**
     * Rebuilds the adapter rows from members using a case-insensitive substring match on the
     * display name, or failing that on the uid, keeping list order. For example, the keyword "Ann"
     * becomes "ann" and matches a display name "Joanna" or a uid "ann01". It does nothing while
     * members is null.
     */
    private void filterMembers()
    {
        if (this.members == null)
        {
            return;
        }

        if (this.searchKeyword == null || this.searchKeyword.isEmpty())
        {
            // An empty keyword restores the full list itself, not a copy.
            this.adapter.setListData(this.members);
            this.adapter.notifyDataSetChanged();
            return;
        }

        String keyword = this.searchKeyword.toLowerCase();
        // The filtered list holds the same entity objects, so a selection made while filtering
        // survives when the keyword is cleared. The selection helpers, however, read only the rows
        // currently in the adapter.
        ArrayList<GroupMemberEntity> filtered = new ArrayList<>();
        for (Object m : this.members)
        {
            GroupMemberEntity member = (GroupMemberEntity) m;
            // DisplayNameUtils picks the shown name from the nickname and the in-group nickname.
            String displayName = DisplayNameUtils.getMemberDisplayName(
                    member.getNickname(), member.getNickname_ingroup());

            if (displayName != null && displayName.toLowerCase().contains(keyword))
            {
                filtered.add(member);
            }
            else if (member.getUser_uid() != null && member.getUser_uid().toLowerCase().contains(keyword))
            {
                filtered.add(member);
            }
        }

        // The notify below also recounts the selections, so the button reflects only the visible
        // rows.
        this.adapter.setListData(filtered);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 把好友实体转成成员实体，供列表展示或二次提交使用。
     */
    private GroupMemberEntity toGroupMember(UserEntity user)
    {
        // A null friend yields null, and callers skip null results.
        if (user == null)
        {
            return null;
        }

        // Copies only gid, uid, nickname and avatar file name; the in-group nickname is not set
        // here, so the shown name comes from the nickname.
        GroupMemberEntity member = new GroupMemberEntity();
        member.setG_id(this.groupId);
        member.setUser_uid(user.getUser_uid());
        member.setNickname(user.getNickname());
        // Starts unselected; queryData may then mark the preselected friend.
        member.setSelected(false);
        member.setUserAvatarFileName(user.getUserAvatarFileName());

        return member;
    }

    /**
     * 收集列表中当前已被选中的成员实体。
     */
    private ArrayList getSelectedMembers()
    {
        // Scans the adapter's current data, which may be the filtered list, and returns the same
        // entity objects in list order. The result is empty when nothing is selected.
        ArrayList selectedMembers = new ArrayList();
        int size = this.adapter.getListData().size();
        for (int i = 0; i < size; i++)
        {
            GroupMemberEntity member = (GroupMemberEntity) this.adapter.getListData().get(i);
            if (member.isSelected())
            {
                selectedMembers.add(member);
            }
        }
        return selectedMembers;
    }

    // 数据结构：ArrayList<[gid, uid, nickname]>
    private ArrayList getSelectedMemberInfos()
    {
        // MemberActionTask relies on this layout: the mute path reads index 1 as the uid. For rows
        // built by toGroupMember, the gid is this.groupId.
        ArrayList<ArrayList<String>> selectedMemberInfos = new ArrayList<ArrayList<String>>();
        int size = this.adapter.getListData().size();
        for (int i = 0; i < size; i++)
        {
            GroupMemberEntity member = (GroupMemberEntity) this.adapter.getListData().get(i);
            if (member.isSelected())
            {
                ArrayList<String> oneMember = new ArrayList<String>();
                oneMember.add(member.getG_id());
                oneMember.add(member.getUser_uid());
                oneMember.add(member.getNickname());

                selectedMemberInfos.add(oneMember);
            }
        }

        return selectedMemberInfos;
    }

    /**
     * 查找当前选中项中的第一个成员，常用于转让群主等单选场景。
     */
    private GroupMemberEntity getFirstSelectedMember()
    {
        // In mode 3 single selection makes the first selected row the only one; null means nothing
        // is selected.
        for (Object m : this.adapter.getListData())
        {
            GroupMemberEntity member = (GroupMemberEntity) m;
            if (member.isSelected())
            {
                return member;
            }
        }
        return null;
    }

    /**
     * 把当前选中的成员个数同步到提交按钮文案和可点击状态上。
     */
    private void updateSelectedCount(int count)
    {
        // For example, an owner in mode 1 with 3 rows selected sees "删除(3)", and mode 3 shows
        // plain "确定" because only one row can be selected. A count of 0 falls back to the disabled
        // style with text that has no count.
        if (count > 0)
        {
            setSubmitEnabled(true);
            if (mode == 1 && isGroupOwner)
            {
                actionButton.setText("删除(" + count + ")");
            }
            else if (mode == 3)
            {
                actionButton.setText("确定");
            }
            else if (mode == 4)
            {
                actionButton.setText("确定(" + count + ")");
            }
            else
            {
                actionButton.setText("确定(" + count + ")");
            }
        }
        else
        {
            setSubmitEnabled(false);
        }
    }

    /**
     * Enabled uses the red background with white text; disabled uses the translucent variants plus
     * setEnabled(false), so taps are ignored. A null button is a no-op.
     */
    public static void applyButtonStyle(Context ctx, Button btn, boolean enabled)
    {
        if (btn == null)
        {
            return;
        }
        if (enabled)
        {
            btn.setBackgroundResource(R.drawable.common_btn_red_2018);
            btn.setTextColor(ctx.getResources().getColor(R.color.white));
            btn.setEnabled(true);
        }
        else
        {
            btn.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
            btn.setTextColor(ctx.getResources().getColor(R.color.white_50transparent));
            btn.setEnabled(false);
        }
    }

    /**
     * Makes the button visible and gives it a 15dp right margin and a 32dp height, both converted
     * with dip2px.
     */
    public static void setupRightButton(Context ctx, Button btn)
    {
        if (btn == null)
        {
            return;
        }
        btn.setVisibility(View.VISIBLE);
        WidgetUtils.setMargins(btn, 0, 0,
                WidgetUtils.dip2px(ctx, 15f), 0);
        WidgetUtils.setHeight(btn, WidgetUtils.dip2px(ctx, 32f));
    }

    /**
     * Adjusts the cached group's member count string in place and returns the new value to the
     * calling screen through setResult. For example, "5" with delta -2 becomes "3", and "2" with
     * delta -4 is clamped to "1" instead of -2. If the group is not cached, nothing is changed and
     * no result is set.
     */
    public static void updateGroupMemberCount(Activity host, String targetGroupId, int delta)
    {
        GroupEntity group = MyApplication.getInstance()
                .getNetworkManager()
                .getGroupsProvider()
                .getGroupInfoByGid(targetGroupId);

        if (group != null)
        {
            // A value of 1 is passed as StringUtil.getIntValue's second argument before the delta
            // is added.
            int count = StringUtil.getIntValue(group.getG_member_count(), 1) + delta;
            if (count < 1)
            {
                count = 1;
            }
            String countStr = count + "";

            group.setG_member_count(countStr);

            Intent result = new Intent();
            result.putExtra("__currentGroupMemberCount__", countStr);
            host.setResult(RESULT_OK, result);
        }
    }

    /**
     * Counts selected rows in the adapter's current data. It is called from the adapter's
     * notifyDataSetChanged after every change.
     */
    public int getSelectedCount()
    {
        int count = 0;
        int size = this.adapter.getListData().size();
        for (int i = 0; i < size; i++)
        {
            GroupMemberEntity member = (GroupMemberEntity) this.adapter.getListData().get(i);
            if (member.isSelected())
            {
                count++;
            }
        }
        return count;
    }

    /**
     * 解析群成员页 mode、groupId、是否群主和默认选中用户等初始参数。
     */
    @Override
    protected void initDataFromIntent()
    {
        // The list is positional: index 0 is the mode as Integer, 1 the group id, 2 the owner flag
        // as Boolean, 3 the preselected uid. The casts at indexes 0 and 2 auto-unbox, so a null
        // there throws a NullPointerException.
        ArrayList setting = ActivityIntents.parseGroupMemberArgs(getIntent());
        this.mode = (Integer) setting.get(0);
        this.groupId = (String) setting.get(1);
        this.isGroupOwner = (Boolean) setting.get(2);
        this.selectedUid = (String) setting.get(3);

        Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit=" + this.mode
                + ", gidForInit=" + this.groupId
                + ", isGroupOwnerForInit=" + this.isGroupOwner);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-binds all rows and, through the adapter override, refreshes the empty-state layout
        // and the action button.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 绑定群成员页右上角操作按钮，按当前 mode 分发创建群、删除、邀请等动作。
     */
    @Override
    protected void initListeners()
    {
        // Each branch passes an action code equal to its mode as the first task argument (1
        // remove, 2 invite, 3 transfer, 4 mute). Codes 1, 2 and 4 also pass the selected info rows
        // as the second argument.
        this.actionButton.setOnClickListener(v -> {
            if (mode == 0)
            {
                if (getSelectedMembers().size() > 0)
                {
                    // Runs only with at least one friend selected; otherwise a warning toast is
                    // shown and nothing is sent.
                    new CreateGroupTask().execute(new String[0]);
                }
                else
                {
                    WidgetUtils.showToast(
                            this,
                            "请选择要加入群聊的好友！",
                            WidgetUtils.ToastType.WARN);
                }
            }
            else if (mode == 1)
            {
                // A non-owner in mode 1 has the button hidden, and even a click here would submit
                // nothing.
                if (isGroupOwner)
                {
                    ArrayList selectedInfos = getSelectedMemberInfos();
                    if (selectedInfos != null && selectedInfos.size() > 0)
                    {
                        new MemberActionTask().execute(
                                1,
                                selectedInfos);
                    }
                }
            }
            else if (mode == 2)
            {
                new MemberActionTask().execute(
                        2,
                        getSelectedMemberInfos());
            }
            else if (mode == 3)
            {
                // Only the code is passed; the task reads the target member from the current
                // selection.
                new MemberActionTask().execute(
                        3);
            }
            else if (mode == 4)
            {
                // Checked again here so an empty mute request is never started.
                ArrayList selectedInfos = getSelectedMemberInfos();
                if (selectedInfos == null || selectedInfos.size() == 0)
                {
                    WidgetUtils.showToast(this, "请选择要禁言的成员", WidgetUtils.ToastType.WARN);
                    return;
                }
                new MemberActionTask().execute(
                        4,
                        selectedInfos);
            }
        });
    }

    /**
     * 初始化群成员列表、添加按钮、顶部操作区以及不同 mode 下的交互限制。
     */
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        this.customTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.groupchat_groupmember_list);
        this.addGroupLayout = (ViewGroup) findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);

        // Starts disabled because nothing is selected yet; adapter notifications enable it later.
        this.actionButton = getCustomTitleBar().getRightGeneralButton();
        this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setupRightButton(this, this.actionButton);
        setSubmitEnabled(false);

        this.listView = (ListView) findViewById(R.id.groupchat_groupmember_list_listView);

        // Guarantees a non-null list before the adapter is created, since its createListData
        // returns this field.
        if (this.members == null)
        {
            this.members = new ArrayList();
        }
        this.adapter = new GroupMemberAdapter(this);
        this.listView.setAdapter(this.adapter);

        // Modes 2 and 3 leave the button visibility and showCheckbox at their defaults, so their
        // checkboxes show.
        if (this.mode == 0)
        {
            setTitle("创建群聊");
            this.actionButton.setVisibility(View.VISIBLE);
            this.showCheckbox = true;
        }
        else if (this.mode == 1)
        {
            if (!this.isGroupOwner)
            {
                setTitle("查看群员");
                // A non-owner only views members, so there is nothing to submit.
                this.actionButton.setVisibility(View.GONE);
                this.showCheckbox = false;
            }
            else
            {
                setTitle("管理群员");
                this.actionButton.setVisibility(View.VISIBLE);
                this.showCheckbox = true;
            }
        }
        else if (this.mode == 2)
        {
            setTitle("邀请入群");
        }
        else if (this.mode == 3)
        {
            setTitle("选择新群主");
            // Makes row taps exclusive, which the transfer task depends on when it reads the first
            // selected member.
            this.singleSelect = true;
        }
        else if (this.mode == 4)
        {
            setTitle("单独禁言群成员");
            this.actionButton.setVisibility(View.VISIBLE);
            this.showCheckbox = true;
        }

        // 初始化搜索框（仅禁言模式显示）
        View searchWrapper = findViewById(R.id.groupchat_groupmember_list_search_wrapper);
        this.searchEditText = (EditText) findViewById(R.id.groupchat_groupmember_list_search_et);
        // If the layout lacks either view, the search setup is skipped in every mode.
        if (searchWrapper != null && searchEditText != null)
        {
            if (this.mode == 4)
            {
                searchWrapper.setVisibility(View.VISIBLE);
                this.searchEditText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // Null text becomes empty, and trimming means whitespace-only input clears
                        // the filter. The filter reruns on every edit.
                        GroupMemberActivity.this.searchKeyword = s != null ? s.toString().trim() : "";
                        filterMembers();
                    }
                });
            }
            else
            {
                searchWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据当前页面 mode 按需加载好友列表或群成员列表数据。
     */
    @Override
    protected DataFromServer queryData(String... params)
    {
        // Mode 0 builds the result locally from the cached friends list without a network call.
        // Modes 1 to 4 return the group detail response directly, and any other mode returns this
        // empty object untouched.
        DataFromServer dfs = new DataFromServer();

        if (this.mode == 0)
        {
            dfs.setSuccess(true);

            ArrayList list = new ArrayList();
            ArrayListObservable friendsList = getNetworkManager().getFriendsListProvider().getFriendsList();
            // A null or empty friends list still reports success, with an empty list that makes
            // the empty-state layout appear.
            if ((friendsList != null) && (friendsList.getDataList().size() > 0))
            {
                ArrayList friends = friendsList.getDataList();
                int size = friends.size();
                for (int i = 0; i < size; i++)
                {
                    UserEntity friend = (UserEntity) friends.get(i);
                    GroupMemberEntity member = toGroupMember(friend);
                    if (member != null)
                    {
                        // The preselected friend is checked and locked.
                        if ((this.selectedUid != null) && (this.selectedUid.equals(member.getUser_uid())))
                        {
                            member.setSelected(true);
                            member.setEditable(false);
                        }
                        list.add(member);
                    }
                }
            }

            dfs.setReturnValue(list);
        }
        else if (this.mode == 1)
        {
            // Modes 1 to 4 all fetch the same group detail; only refreshToView treats it
            // differently per mode.
            return HttpRestHelper.getGroupDetail(this.groupId);
        }
        else if (this.mode == 2)
        {
            return HttpRestHelper.getGroupDetail(this.groupId);
        }
        else if (this.mode == 3)
        {
            return HttpRestHelper.getGroupDetail(this.groupId);
        }
        else if (this.mode == 4)
        {
            return HttpRestHelper.getGroupDetail(this.groupId);
        }

        return dfs;
    }

    @Override
    protected void refreshToView(Object rs)
    {
        // The value is cast to a list in mode 0 and to a String that parseGroupMembers reads in
        // the other modes.
        if (this.mode == 0)
        {
            this.members = (ArrayList) rs;
        }
        else if (this.mode == 1)
        {
            // A null result keeps the previous members list.
            if (rs != null)
            {
                this.members = HttpRestHelper.parseGroupMembers((String) rs);
            }
        }
        else if (this.mode == 2)
        {
            // Keeps only friends whose uid matches no group member. On a match the inner loop
            // breaks before its last index, so the friend is skipped; reaching the last index
            // without a match adds it. For example, members [A, B] and friends [A, C]: A matches
            // at j=0 and breaks, while C misses at j=0 and j=1, and j=1 is the last index, so the
            // result is [C].
            ArrayList tempList = new ArrayList();
            if (rs != null)
            {
                ArrayList groupMembers = HttpRestHelper.parseGroupMembers((String) rs);
                ArrayListObservable friendsList = MyApplication.fromContext(this)
                        .getNetworkManager()
                        .getFriendsListProvider()
                        .getFriendsList();
                ArrayList friends = friendsList.getDataList();
                int friendSizeTotal = friends.size();
                for (int i = 0; i < friendSizeTotal; i ++)
                {
                    UserEntity friend = (UserEntity) friends.get(i);
                    for (int j = 0; j < groupMembers.size(); j++)
                    {
                        GroupMemberEntity member = (GroupMemberEntity) groupMembers.get(j);
                        // Friend uids are compared with equals, so each friend must have a
                        // non-null uid.
                        boolean equals = friend.getUser_uid().equals(member.getUser_uid());
                        if(equals)
                        {
                            Log.i(TAG, "[i="+ j+"]A正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()+"， 匹配了吗？"+equals);
                            break;
                        }
                        else
                        Log.i(TAG, "[i="+ j+"]B正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()+"， 匹配了吗？"+equals);
                        if (j == (groupMembers.size() - 1))
                        {
                            GroupMemberEntity fMember = toGroupMember(friend);
                            if (fMember != null)
                            {
                                tempList.add(fMember);
                            }
                        }
                    }
                }
            }
            // Unlike modes 1 and 4, a null result here replaces members with an empty list.
            this.members = tempList;
        }
        else if (this.mode == 4)
        {
            if (rs != null)
            {
                this.members = HttpRestHelper.parseGroupMembers((String) rs);
            }
        }
        else if (this.mode == 3)
        {
            // Removes the local user from the candidates so an owner cannot pick themselves. Only
            // the first matching row is removed. With no local user or an empty parsed list,
            // members keeps its previous value.
            UserEntity currentUser = MyApplication.fromContext(this)
                    .getNetworkManager()
                    .getLocalUserInfo();
            if (currentUser != null)
            {
                ArrayList members = HttpRestHelper.parseGroupMembers((String) rs);
                if (members.size() > 0)
                {
                    int foundIndex = -1;
                    for (int i = 0; i < members.size(); i++)
                    {
                        if (currentUser.getUser_uid().equals(((GroupMemberEntity) members.get(i)).getUser_uid()))
                        {
                            foundIndex = i;
                            break;
                        }
                    }

                    if (foundIndex != -1)
                    {
                        members.remove(foundIndex);
                    }

                    this.members = members;
                }
            }
        }

        // Mode 4 first gets the full list; the block below reapplies any keyword already typed.
        this.adapter.setListData(this.members);
        this.adapter.notifyDataSetChanged();

        // 加载完成后若搜索框有内容则重新过滤
        if (this.mode == 4
                && this.searchKeyword != null && !this.searchKeyword.isEmpty())
        {
            filterMembers();
        }
    }


    /**
     * Creates a group from the selected friends behind a progress dialog. The local user is
     * captured when the task is constructed.
     */
    private class CreateGroupTask extends ProgressAsyncTask
    {
        private UserEntity currentUser = null;

        public CreateGroupTask()
        {
            super(GroupMemberActivity.this, GroupMemberActivity.this.getStringRes(R.string.general_submitting));
            this.currentUser = MyApplication.fromContext(GroupMemberActivity.this)
                    .getNetworkManager()
                    .getLocalUserInfo();
        }

        /** 返回创建群时的成员列表，可选择是否把自己也一并加入其中。 */
        private ArrayList getSelectedWithSelf(boolean forCreate)
        {
            // Each call builds a new list, so appending the local user never touches the adapter
            // data. With forCreate true, and when a local user exists and at least one friend is
            // selected, a fresh entity for the local user is appended after the friends. The
            // request sends that list, while the cache update after success passes false and so
            // gets friends only.
            ArrayList selectedFriends = GroupMemberActivity.this.getSelectedMembers();
            if(forCreate && currentUser != null && selectedFriends.size() > 0)
            {
                GroupMemberEntity currentMember = new GroupMemberEntity();
                // The in-group nickname is looked up with this.groupId, which here is whatever the
                // intent supplied.
                currentMember.setNickname(DisplayNameUtils.getLocalUserNicknameInGroup(context, groupId));
                currentMember.setUser_uid(currentUser.getUser_uid());
                currentMember.setUserAvatarFileName(currentUser.getUserAvatarFileName());
                selectedFriends.add(currentMember);
            }
            return selectedFriends;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // doInBackground casts its parameters to String[]; requestCreateGroup does not read
            // them.
            return requestCreateGroup((String[])params);
        }


        /**
         * 提交创建群请求。
         */
        protected DataFromServer requestCreateGroup(String... args)
        {
            // Dereferences currentUser, so a local user must exist when creating.
            return HttpRestHelper.createGroup(this.currentUser.getUser_uid(), DisplayNameUtils.getLocalUserNicknameInGroup(this.context, GroupMemberActivity.this.groupId), getSelectedWithSelf(true));
        }

        @Override
        protected void onPostExecuteImpl(Object rs)
        {
            // A null result shows no message at all. A response that does not parse into a group
            // shows the error dialog, and the screen stays open.
            if(rs != null)
            {
                GroupEntity g = HttpRestHelper
                        .parseGroupEntity((String) rs);
                if(g == null)
                {
                    new AlertDialogBuilder(GroupMemberActivity.this).setTitle(R.string.general_error)
                            .setMessage("建群失败，请稍后再试！")
                            .setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null).show();
                }
                else
                {
                    MyApplication application = MyApplication
                            .fromContext(GroupMemberActivity.this);
                    // The new group is added to the provider's cache before the member cache
                    // update and the chat screen below use it.
                    application.getNetworkManager().getGroupsProvider().addGroup(g);

                    WidgetUtils.showToast(GroupMemberActivity.this, "建群成功", WidgetUtils.ToastType.OK);

                    GroupCacheUpdater.onMembersAdded(GroupMemberActivity.this, getSelectedWithSelf(false), g.getG_id(), g.getG_name());

                    // Opens the new group's chat first, then reports RESULT_OK and closes this
                    // screen.
                    GroupMemberActivity.this.startActivity(ActivityIntents.createGroupChattingIntent(GroupMemberActivity.this, g.getG_id(), g.getG_name()));

                    GroupMemberActivity.this.setResult(RESULT_OK);
                    GroupMemberActivity.this.finish();
                }
            }
        }
    }

    /**
     * 删除群员、邀请入群、转让群主和单独禁言的提交任务。
     */
    protected class MemberActionTask extends ProgressAsyncTask {
        /**
         * Execute arguments: index 0 is the action code as Integer, and index 1 holds the selected
         * info rows for codes 1, 2 and 4.
         */
        private Object[] args = null;
        /**
         * Set in doInBackground and read in onPostExecuteImpl to choose how the UI reacts.
         */
        private int actionType = 0;
        private UserEntity currentUser = null;

        public MemberActionTask() {
            super(GroupMemberActivity.this, GroupMemberActivity.this.getStringRes(R.string.general_submitting));
            this.currentUser = MyApplication.fromContext(GroupMemberActivity.this)
                    .getNetworkManager()
                    .getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(Object... argsOrigin)
        {
            this.args = argsOrigin;

            this.actionType = ((Integer)this.args[0]);
            if(this.actionType == 1)
            {
                // Without a local user this falls through to the failure result at the end of the
                // method.
                if(this.currentUser != null)
                {
                    return HttpRestHelper.removeGroupMembers(this.currentUser.getUser_uid(),
                            DisplayNameUtils.getLocalUserNicknameInGroup(this.context, GroupMemberActivity.this.groupId),
                            GroupMemberActivity.this.groupId, (ArrayList)this.args[1]);
                }
            }
            else if(this.actionType == 2)
            {
                if(this.currentUser != null)
                {
                    return HttpRestHelper.inviteGroupMembers("0", this.currentUser.getUser_uid(),
                            DisplayNameUtils.getLocalUserNicknameInGroup(this.context, GroupMemberActivity.this.groupId),
                            GroupMemberActivity.this.groupId, (ArrayList)this.args[1]);
                }
            }
            else if(this.actionType == 3)
            {
                // The target is the row selected in the list. Both it and a cached group must
                // exist, otherwise the failure result is returned.
                GroupMemberEntity gme = GroupMemberActivity.this.getFirstSelectedMember();
                GroupEntity ge = MyApplication.fromContext(this.context)
                        .getNetworkManager().getGroupsProvider()
                        .getGroupInfoByGid(GroupMemberActivity.this.groupId);

                Log.i(TAG, "【转让群主-DEBUG-A】gme=" + gme
                        + ", ge=" + ge
                        + ", GroupsProvider.sie=" + MyApplication.fromContext(this.context).getNetworkManager().getGroupsProvider().size());

                if ((gme != null) && (ge != null))
                {
                    Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");
                    // The new owner's display name is sent along with the uids.
                    return HttpRestHelper.transferGroupOwner(this.currentUser.getUser_uid(),
                            gme.getUser_uid(),
                            DisplayNameUtils.getMemberDisplayName(gme.getNickname(),
                                    gme.getNickname_ingroup()),
                            GroupMemberActivity.this.groupId);
                }
            }
            else if(this.actionType == 4)
            {
                // The owner uid comes from the cached group; with no cached group the method
                // returns a failure whose value is "0".
                GroupEntity ge = MyApplication.fromContext(this.context)
                        .getNetworkManager()
                        .getGroupsProvider()
                        .getGroupInfoByGid(GroupMemberActivity.this.groupId);
                if(ge == null)
                {
                    DataFromServer dfs = new DataFromServer();
                    dfs.setSuccess(false);
                    dfs.setReturnValue("0");
                    return dfs;
                }
                String ownerUid = ge.getG_owner_user_uid();
                // 第二个参数（若存在）：本次选中要禁言的成员信息列表
                ArrayList<ArrayList<String>> selectedMemberInfos = (this.args.length > 1)
                        ? (ArrayList)this.args[1] : null;
                if(selectedMemberInfos == null || selectedMemberInfos.size() == 0)
                {
                    DataFromServer dfs = new DataFromServer();
                    dfs.setSuccess(false);
                    dfs.setReturnValue("0");
                    return dfs;
                }
                // The mute request sends the whole muted list, so the members already muted are
                // fetched first and merged with the new picks. LinkedHashSet drops duplicates and
                // keeps the server's entries first. For example, muted {u1, u2} plus selected u2
                // and u3 gives [u1, u2, u3]. If that fetch fails, only the new selections are
                // sent.
                Set<String> mergedMuteUids = new LinkedHashSet<>();
                DataFromServer mutedMembersDfs = HttpRestHelper.getMutedGroupMembers(GroupMemberActivity.this.groupId);
                if(mutedMembersDfs != null && mutedMembersDfs.isSuccess() && mutedMembersDfs.getReturnValue() != null)
                {
                    ArrayList mutedMembers = HttpRestHelper.parseMemberList((String)mutedMembersDfs.getReturnValue());
                    if(mutedMembers != null)
                    {
                        for(Object mutedMember : mutedMembers)
                        {
                            mergedMuteUids.add(((GroupMemberEntity) mutedMember).getUser_uid());
                        }
                    }
                }
                for(ArrayList<String> member : selectedMemberInfos)
                {
                    // Skips info rows shorter than two entries or with a null uid; index 1 is the
                    // uid in getSelectedMemberInfos' layout.
                    if(member != null && member.size() > 1 && member.get(1) != null)
                    {
                        mergedMuteUids.add(member.get(1));
                    }
                }
                // 合并服务端返回的名单与本次选中的成员后整体提交
                return HttpRestHelper.muteGroupMembers(GroupMemberActivity.this.groupId, ownerUid, new ArrayList(mergedMuteUids));
            }

            // Reached for an unknown code or when the branch above had no local user.
            DataFromServer errorDfs = new DataFromServer();
            errorDfs.setSuccess(false);
            return errorDfs;
        }


        private void closeActivity()
        {
            GroupMemberActivity.this.finish();
        }

        // 所有异步任务的结束后的界面UI处理统一在此方法内
        @Override
        protected void onPostExecuteImpl(Object rs)
        {
            // Success means the value's string form is exactly "1". The message then defaults to
            // the general success or failure text, and branches below override it; for example, in
            // mute mode a value of "2" shows "仅群主可设置".
            String msg = null;
            Object returnValue = rs;
            if(rs instanceof DataFromServer)
            {
                // Accepts either a DataFromServer or a bare value, and takes the return value out
                // of a DataFromServer.
                returnValue = ((DataFromServer)rs).getReturnValue();
            }
            String returnValueStr = (returnValue != null) ? returnValue.toString() : null;
            // ProgressAsyncTask has already unwrapped the DataFromServer: a failed request arrives
            // as null and a successful one as its return value. Only the exact string "1" counts.
            boolean updateSucess = "1".equals(returnValueStr);
            msg = (updateSucess) ? GroupMemberActivity.this.getStringRes(R.string.user_info_update_success)
                    : GroupMemberActivity.this.getStringRes(R.string.general_faild);

            Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess="+updateSucess+"， result=" + rs);

            if((!updateSucess) && (this.actionType == 4) && ("2".equals(returnValueStr)))
            {
                msg = "仅群主可设置";
            }

            if(updateSucess)
            {
                if(this.actionType == 1)
                {
                    // The rows are still selected after the request, so their count is the number
                    // removed. For example, a cached count of "10" with 3 rows removed becomes
                    // "7".
                    ArrayList deledMembers = GroupMemberActivity.this.getSelectedMembers();

                    GroupMemberActivity.updateGroupMemberCount(GroupMemberActivity.this, GroupMemberActivity.this.groupId, -deledMembers.size());


                    GroupEntity g = MyApplication.fromContext(GroupMemberActivity.this)
                            .getNetworkManager().getGroupsProvider()
                            .getGroupInfoByGid(GroupMemberActivity.this.groupId);
                    if(g != null)
                    {
                        GroupCacheUpdater.onMembersRemoved(GroupMemberActivity.this, deledMembers, GroupMemberActivity.this.groupId, g.getG_name());
                        MyApplication application = MyApplication.fromContext(this.context);
                        // Asks the groups provider to refresh the changed group after the member
                        // cache has been updated.
                        application.getNetworkManager().getGroupsProvider().refreshGroup(g.getG_id());
                    }
                }
                else if(this.actionType == 3)
                {
                    // Updates the cached group's owner uid and name in place, clears the local
                    // owner flag, returns the group to the caller and closes the screen.
                    GroupMemberEntity transferTo = GroupMemberActivity.this.getFirstSelectedMember();
                    Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-D】transferTo=" + transferTo);
                    if(transferTo != null)
                    {
                        GroupEntity g = MyApplication.fromContext(GroupMemberActivity.this)
                                .getNetworkManager().getGroupsProvider()
                                .getGroupInfoByGid(GroupMemberActivity.this.groupId);

                        Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-E】ge=" + g);

                        if(g != null)
                        {
                            g.setG_owner_user_uid(transferTo.getUser_uid());
                            g.setG_owner_name(DisplayNameUtils.getMemberDisplayName(transferTo.getNickname(), transferTo.getNickname_ingroup()));
                            GroupMemberActivity.this.isGroupOwner = false;
                            GroupCacheUpdater.onOwnerTransferred(GroupMemberActivity.this, g.getG_owner_name(), GroupMemberActivity.this.groupId, g.getG_name());

                            Intent result = new Intent();
                            // The updated group is returned with RESULT_OK before the screen closes.
                            result.putExtra("__updatedGroupInfo__", g);
                            GroupMemberActivity.this.setResult(RESULT_OK, result);

                            closeActivity();

                            Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-F】activityFinish了！");
                        }
                    }
                }
                else if(this.actionType == 2)
                {
                    // Added members are the selected friends; their count is added to the cached
                    // member count.
                    ArrayList addedMembers = GroupMemberActivity.this.getSelectedMembers();

                    GroupMemberActivity.updateGroupMemberCount(GroupMemberActivity.this, GroupMemberActivity.this.groupId, addedMembers.size());


                    GroupEntity g = MyApplication.fromContext(GroupMemberActivity.this)
                            .getNetworkManager().getGroupsProvider()
                            .getGroupInfoByGid(GroupMemberActivity.this.groupId);
                    if(g != null)
                    {
                        GroupCacheUpdater.onMembersAdded(GroupMemberActivity.this, addedMembers, GroupMemberActivity.this.groupId, g.getG_name());
                        MyApplication application = MyApplication.fromContext(this.context);
                        application.getNetworkManager().getGroupsProvider().refreshGroup(g.getG_id());
                    }

                    // Overrides the general success text for an invitation.
                    msg = "邀请成功！";
                }
                else if(this.actionType == 4)
                {
                    msg = "设置成功";
                }
            }
            else if(this.actionType == 3)
            {
                String code = (String)rs;
                if("2".equals(code))
                    msg = "您已不是群主，本次转让失败！";
                else if("3".equals(code))
                {
                    GroupMemberEntity t = GroupMemberActivity.this.getFirstSelectedMember();
                    if(t != null)
                        msg = DisplayNameUtils.getMemberDisplayName(t.getNickname(), t.getNickname_ingroup()) + "不在群内，本次转让失败！";
                }
            }

            // Success shows an OK toast and finishes the screen. Failure shows a warning and
            // leaves the screen open with the selection kept, so the user can retry.
            if(updateSucess)
            {
                WidgetUtils.showToast(GroupMemberActivity.this, msg, WidgetUtils.ToastType.OK);
                closeActivity();
            }
            else
            {
                WidgetUtils.showToast(GroupMemberActivity.this, msg, WidgetUtils.ToastType.WARN);
            }
        }
    }

    /**
     * Binds member rows from either the full members list or a filtered list. Each row's click
     * listeners are created once per inflated view and pointed at the bound entity on every bind.
     */
    private class GroupMemberAdapter
            extends ArrayListAdapter
    {
        public GroupMemberAdapter(Activity c)
        {
            super(c, R.layout.groupchat_groupmember_list_item);
        }

        /**
         * 清空当前选择，用于单选模式保持互斥。
         */
        private void clearSelection()
        {
            // Clears only rows in the current data, which may be the filtered list.
            int size = this.getListData().size();
            for (int i = 0; i < size; i++)
            {
                GroupMemberEntity member = (GroupMemberEntity) this.getListData().get(i);
                member.setSelected(false);
            }
        }

        /**
         * 判断该成员在当前页面模式下是否禁止被选中或编辑。
         */
        private boolean isSelectionLocked(GroupMemberEntity member)
        {
            // In owner mode 1 the owner's own row cannot be selected, so the removal list never
            // includes the owner.
            return GroupMemberActivity.this.mode == 1
                    && GroupMemberActivity.this.isGroupOwner
                    && isCurrentUser(member);
        }

        /**
         * 判断是否为禁言页面里应始终置灰的保护成员（当前用户和群主）。
         */
        private boolean isProtectedMember(GroupMemberEntity member)
        {
            // Applies only in mode 4, where the local user and the cached group's owner cannot be
            // selected. If the group is not cached, only the local user is protected.
            if (GroupMemberActivity.this.mode != 4)
            {
                return false;
            }
            if (isCurrentUser(member))
            {
                return true;
            }
            // 群主不可被禁言
            GroupEntity g = MyApplication.fromContext(context)
                    .getNetworkManager()
                    .getGroupsProvider()
                    .getGroupInfoByGid(GroupMemberActivity.this.groupId);
            // Reads the member's uid without a null check, so every member needs one.
            return g != null && member.getUser_uid().equals(g.getG_owner_user_uid());
        }

        private boolean isCurrentUser(GroupMemberEntity gm)
        {
            UserEntity currentUser = MyApplication.fromContext(GroupMemberActivity.this)
                    .getNetworkManager()
                    .getLocalUserInfo();
            // Returns false when there is no local user or no member.
            return currentUser != null
                    && gm != null
                    && gm.getUser_uid().equals(currentUser.getUser_uid());
        }

        @Override
        protected ArrayList createListData()
        {
            // Returns the activity's field itself, so the adapter and the activity share one list
            // until setListData swaps in another.
            return GroupMemberActivity.this.members;
        }

        /** 绑定群成员行的头像、名称、选择框和群主/自己标识。 */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A non-null convertView is a recycled row, which already carries its listeners in the
            // view tags.
            boolean createNew = convertView == null;
            final GroupMemberEntity member = (GroupMemberEntity) this.listData.get(position);
            if (createNew)
            {
                convertView = this.layoutInflater.inflate(this.itemResId, null);
            }

            ViewGroup contentLayout = (ViewGroup) convertView
                    .findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView nameView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView idView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_idView);
            CheckBox selectCheckbox = (CheckBox) convertView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
            TextView ownerFlagView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
            TextView selfFlagView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
            if (GroupMemberActivity.this.showCheckbox) {
                // Locked and protected rows show no checkbox, and SelectClickListener rejects taps
                // on them as well.
                if (isSelectionLocked(member) || isProtectedMember(member))
                {
                    selectCheckbox.setVisibility(View.GONE);
                }
                else
                {
                    selectCheckbox.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                selectCheckbox.setVisibility(View.GONE);
            }
            // Follows the editable flag, so the preselected friend in mode 0 shows a checked but
            // disabled box.
            selectCheckbox.setEnabled(member.isEditable());

            // The owner badge depends on the cached group; if the group is not cached, no row gets
            // the badge.
            GroupEntity group = MyApplication.fromContext(this.context)
                    .getNetworkManager()
                    .getGroupsProvider()
                    .getGroupInfoByGid(GroupMemberActivity.this.groupId);
            if ((group != null) && (member.getUser_uid().equals(group.getG_owner_user_uid())))
            {
                ownerFlagView.setVisibility(View.VISIBLE);
            }
            else
            {
                ownerFlagView.setVisibility(View.GONE);
            }

            selfFlagView.setVisibility(isCurrentUser(member) ? View.VISIBLE : View.GONE);

            if (createNew)
            {
                // The listener type is fixed when the row is inflated. The cast near the end of
                // this method expects the type that matches showCheckbox.
                if (GroupMemberActivity.this.showCheckbox) {
                    SelectClickListener selectClickListener = new SelectClickListener();
                    contentLayout.setOnClickListener(selectClickListener);
                    contentLayout.setTag(selectClickListener);
                }
                else
                {
                    AvatarClickListener avatarClicklistener = new AvatarClickListener();
                    contentLayout.setOnClickListener(avatarClicklistener);
                    contentLayout.setTag(avatarClicklistener);
                }

                // The avatar always opens the profile, even when a tap on the row toggles
                // selection.
                AvatarClickListener avatarClicklistener = new AvatarClickListener();
                avatarView.setOnClickListener(avatarClicklistener);
                avatarView.setTag(avatarClicklistener);
            }

            nameView.setText(DisplayNameUtils.getMemberDisplayName(member.getNickname(), member.getNickname_ingroup()));
            selectCheckbox.setChecked(member.isSelected());

            // Clearing the recycled ImageView cancels any Glide load still pending for it, so an
            // earlier row's avatar cannot land here after the placeholder is set.
            Glide.with(this.context)
                    .clear(avatarView);

            int resId = R.drawable.default_avatar_yuan_50_3x;
            avatarView.setImageResource(resId);
            // The placeholder stays when there is no avatar file name.
            if (!StringUtil.isEmpty(member.getUserAvatarFileName(), true))
            {
                AvatarLoader.loadUserAvatar(this.context, member.getUser_uid(), member
                        .getUserAvatarFileName(), avatarView, 25, resId, false, false);
            }

            // Points the stored listeners at this row's entity, since a recycled view may have
            // shown another member.
            if (GroupMemberActivity.this.showCheckbox) {
                ((SelectClickListener)contentLayout.getTag()).setMember(member);
            }
            else
            {
                ((AvatarClickListener)contentLayout.getTag()).setMember(member);
            }
            ((AvatarClickListener)avatarView.getTag()).setMember(member);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged()
        {
            // Every selection change and data swap goes through this override. It toggles the
            // empty-state layout against the list and recomputes the action button from the
            // selected count.
            super.notifyDataSetChanged();

            if (getListData().size() > 0)
            {
                GroupMemberActivity.this.addGroupLayout.setVisibility(View.GONE);

                GroupMemberActivity.this.listView.setVisibility(View.VISIBLE);
            }
            else
            {
                GroupMemberActivity.this.addGroupLayout.setVisibility(View.VISIBLE);

                GroupMemberActivity.this.listView.setVisibility(View.GONE);
            }

            GroupMemberActivity.this.updateSelectedCount(GroupMemberActivity.this.getSelectedCount());
        }


        /**
         * Row tap handler used when checkboxes are shown; it updates the entity's selected flag
         * directly.
         */
        private class SelectClickListener implements View.OnClickListener {
            private GroupMemberEntity member = null;

            private SelectClickListener() {
            }

            public void setMember(GroupMemberEntity member) {
                this.member = member;
            }

            /**
             * 处理群成员行内勾选逻辑，并阻止列表页把自己加入删除操作。
             */
            @Override
            public void onClick(View v) {
                // Ignores taps on rows that are unbound, not editable, locked or protected. In
                // single-select mode, tapping the selected row keeps it selected instead of
                // toggling it off.
                if ((this.member != null) && (this.member.isEditable()) && (!GroupMemberAdapter.this.isSelectionLocked(this.member)) && !GroupMemberAdapter.this.isProtectedMember(this.member))
                {
                    if (!GroupMemberActivity.this.singleSelect)
                    {
                        this.member.setSelected(!this.member.isSelected());
                    }
                    else
                    {
                        GroupMemberAdapter.this.clearSelection();
                        this.member.setSelected(true);
                    }

                    // Redraws the checkboxes and updates the button text and count.
                    GroupMemberAdapter.this.notifyDataSetChanged();
                }
            }
        }

        /**
         * Opens the bound member's profile; used on every avatar and on whole rows when no
         * checkboxes are shown.
         */
        private class AvatarClickListener
                implements View.OnClickListener
        {
            private GroupMemberEntity member = null;

            private AvatarClickListener() {}

            public void setMember(GroupMemberEntity member)
            {
                this.member = member;
            }

            /**
             * 跳转到当前群成员的详情页。
             */
            @Override
            public void onClick(View v)
            {
                // An unbound member or a member without a uid is ignored.
                if (this.member != null && this.member.getUser_uid() != null)
                {
                    UserProfileNavigator.openUserProfile(
                            GroupMemberActivity.this.getThisActivity(),
                            this.member.getUser_uid(),
                            null);
                }
            }
        }
    }
}
