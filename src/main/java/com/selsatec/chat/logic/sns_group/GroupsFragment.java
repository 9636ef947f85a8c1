/*
 * Shows the groups in a RecyclerView fed by a GroupsViewModel that is shared through the host
 * activity. createContentView builds the list and subscribes to the view model's LiveData. Each
 * onResume, and each time the fragment becomes visible after its adapter exists, asks the view
 * model to load groups, and the observer pushes the result into the adapter and ends the loading
 * state. Tapping a row opens that group's chat. The add-group layout shows only when the list is
 * empty and opens group creation, and a successful creation result reloads the list.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import app.chat.broadcast.ActivityIntents;
import app.chat.broadcast.GroupPrefs;
import config.AppConfig;

public class GroupsFragment extends DataLoadableFragment {
    private static final String TAG = "GroupsFragment";
    private RecyclerView groupList;
    private GroupsAdapter adapter;
    private ViewGroup addGroupLayout = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance and
     * data.
     */
    private GroupsViewModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.groupchat_groups_fragment;
    }

    @Override
    public void initViewModel() {
        // observeGroups and onResume both dereference viewModel, so this must have run before
        // them.
        viewModel = new ViewModelProvider(getActivity()).get(GroupsViewModel.class);

    }

    /**
     * 打开创建群聊的界面
     */
    public static void openCreateGroup(Activity fromCx, String myUid) {
        // The literal 0, the null group id and true are passed to the member picker as given; 1016
        // is the request code that onActivityResult matches.
        Intent intent = ActivityIntents.createGroupMemberIntent(fromCx, 0, null, true, myUid);
        fromCx.startActivityForResult(intent, 1016);
    }

    @Override
    protected View createContentView(LayoutInflater aLayoutInflater, ViewGroup aContainer) {
        // The RecyclerView and adapter are built before observeGroups, because the observer calls
        // into the adapter.
        View retView = super.createContentView(aLayoutInflater, aContainer);
        addGroupLayout = retView.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
        initRecyclerView(retView);
        observeGroups();
        return retView;
    }

    private void observeGroups() {
        // Observes with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        viewModel.getGroupsLiveData().observe(this, newGroups -> {
            // A null list keeps the old data, but the adapter is still refreshed and the loading
            // state still ends.
            if (newGroups != null) {
                adapter.setDataList(newGroups);
            }
            adapter.notifyDataSetChanged();
            onDataLoadFinished();
            Log.i(TAG, "@@@@2【GroupsFragment】收到reload完成的postValue！");
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "@@@@2 AA-onResume已被调用，马上开始 loadGroupsData... " + System.currentTimeMillis());
        viewModel.loadGroups();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the list already exists and the fragment is becoming visible; earlier
        // calls are ignored.
        if (this.adapter != null && isVisibleToUser) {
            Log.i(TAG, "@@@@2 AA-setUserVisibleHint已被调用，马上开始 loadGroupsData... " + System.currentTimeMillis());
            viewModel.loadGroups();
        }
    }

    @Override
    protected void initListeners() {
        // Passes a null uid to openCreateGroup.
        addGroupLayout.setOnClickListener(v -> openCreateGroup(getActivity(), null));
    }

    private void initRecyclerView(View rootView) {
        this.groupList = rootView.findViewById(R.id.groupchat_groups_list_listView);
        // Fixed size tells the RecyclerView that item changes do not change its own dimensions.
        this.groupList.setHasFixedSize(true);
        // 添加Android自带的分割线
        DividerItemDecoration divider = new DividerItemDecoration(getHostContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getHostContext(), R.drawable.groupchat_groups_listview_divider));
        this.groupList.addItemDecoration(divider);
        this.layoutManager = new LinearLayoutManager(getHostContext());
        this.groupList.setLayoutManager(layoutManager);
        // The click callback looks up the tapped position in the adapter's list; the chat title is
        // the name plus the member count, so a group named Team with 5 members gets "Team(5)".
        this.adapter = new GroupsAdapter(this.getHostActivity(), pos -> {
            GroupEntity ge = (GroupEntity) this.adapter.getDataList().get(pos);
            if (ge != null) {
                String groupTitle = ge.getG_name() + "(" + ge.getG_member_count() + ")";
                startActivity(ActivityIntents.createGroupChattingIntent(this.getActivity(), ge.getG_id(), groupTitle));
            }
        });
        this.groupList.setAdapter(this.adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1016 reloads, and only with RESULT_OK; a cancelled creation leaves the list
        // as it is, and other request codes are only logged.
        if (requestCode == 1016) {
            if (resultCode == Activity.RESULT_OK) {
                // 创建群聊成功后刷新列表
                reloadData(this.layoutManager, this.adapter);
            }
        } else {
            Log.d(TAG, "!!! onActivityResult-> requestCode=" + requestCode);
        }
    }

    /**
     * Binds GroupEntity rows into GroupViewHolder and switches between the list and the add-group
     * layout.
     */
    private class GroupsAdapter extends ARecyclerViewAdapter {
        public GroupsAdapter(Activity context, ARecyclerViewAdapter.OnItemClickListener onItemClickListener) {
            super(context, R.layout.groupchat_groups_fragment_list_item, onItemClickListener);
        }

        @Override
        protected void updateEmptyState() {
            // An empty list shows the add-group layout and hides the list; any data does the
            // reverse.
            boolean hasData = !getDataList().isEmpty();
            addGroupLayout.setVisibility(hasData ? View.GONE : View.VISIBLE);
            groupList.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            GroupViewHolder vh = (GroupViewHolder) holder;
            GroupEntity groupE = (GroupEntity) dataList.get(position);
            //画面上显示文本
            vh.nameView.setText(groupE.getG_name());
            vh.memberCountView.setText("(" + groupE.getG_member_count() + "人)");
            // INVISIBLE keeps the owner badge's space, so rows line up whether or not the local
            // user owns the group.
            vh.ownerView.setVisibility(DisplayNameUtils.isLocalUser(groupE.getG_owner_user_uid()) ? View.VISIBLE : View.INVISIBLE);
            vh.createTimeView.setText("创建于：" + groupE.getCreate_time());
            // 群消息免打扰标识
            if (GroupPrefs.isMsgToneOpen(GroupsFragment.this.getActivity(), groupE.getG_id())) {
                // The icon is hidden while the message tone is on and shown when it is off.
                vh.silentIconView.setVisibility(View.GONE);
            } else {
                vh.silentIconView.setVisibility(View.VISIBLE);
            }

            // 显示头像图片
            Glide.with(activity).clear(vh.avatarView);
            // Any pending Glide load on the recycled view is cleared and the default icon set
            // first, so a reused row never shows another group's avatar.
            vh.avatarView.setImageResource(R.drawable.groupchat_groups_icon_default);
            // Without a group id the default icon stays.
            if (groupE.getG_id() != null) {
                // 按 g_id 加载群头像
                AvatarLoader.loadGroupAvatar(
                        Glide.with(getContext()),
                        groupE.getG_id(),
                        vh.avatarView, 7, false, -1);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the single item layout given to the base constructor.
            View itemRoot = layoutInflater.inflate(itemLayoutId, parent, false);
            return new GroupViewHolder(itemRoot);
        }
    }

    /**
     * Looks up each row's views once at creation, so binding does no findViewById calls.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        ViewGroup contentLayout = null;
        TextView nameView = null;
        TextView createTimeView = null;
        TextView memberCountView = null;
        ImageView avatarView = null;
        ImageView ownerView = null;
        ImageView silentIconView = null;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.contentLayout = itemView.findViewById(R.id.groupchat_groups_list_item_contentLL);
            this.nameView = itemView.findViewById(R.id.groupchat_groups_list_item_nameView);
            this.memberCountView = itemView.findViewById(R.id.groupchat_groups_list_item_membernumView);
            this.avatarView = itemView.findViewById(R.id.groupchat_groups_list_item_imageView);
            this.ownerView = itemView.findViewById(R.id.groupchat_groups_list_item_ownerView);
            this.createTimeView = itemView.findViewById(R.id.groupchat_groups_list_item_createTimeView);
            this.silentIconView = itemView.findViewById(R.id.groupchat_groups_list_item_silentIconView);
        }

    }

    /**
     * 生成当前用户头像图片的Url
     */
    public static String getAvatarUrl(String aImgFilenmae) {
        // Returns null when the network manager has no local user info; otherwise it builds a
        // query on AppConfig.serverAddress and appends ".jpg" to the given name, so "abc" gives
        // file_name=abc.jpg.
        String url = null;
        if (MyApplication.getInstance().getNetworkManager().getLocalUserInfo() != null) {
            url = AppConfig.serverAddress +
                    "?action=gavartar_d&user_uid=" +
                    MyApplication.getInstance().getNetworkManager().getLocalUserInfo().getUser_uid() +
                    "&file_name=" + aImgFilenmae + ".jpg";
        }
        return url;
    }
}
