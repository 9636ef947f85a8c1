/*
 * Shows and changes a group's mute-all switch. The group entity comes from the launching intent,
 * and initViews checks one of the two radio buttons from its stored mute-all flag. It enables the
 * buttons only when the local user is the group owner. A change in the radio group calls
 * setMuteAll, which sends the request on a ProgressAsyncTask and passes the reply to
 * onMuteAllResult. On success that method updates the stored flag, and on failure it resets the
 * buttons to the stored flag, so groupEntity always holds the last confirmed state that the
 * buttons are compared against.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.DisplayNameUtils;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.framework.dto.DataFromServer;

import app.chat.broadcast.ActivityIntents;

/**
 * 群内禁言设置（全员禁言开关）。
 */
public class GroupMuteActivity extends DataLoadableActivity {

    /**
     * Parsed from the intent and kept for the whole screen; its mute-all flag changes only after a
     * successful reply.
     */
    private GroupEntity groupEntity;
    private RadioGroup typeRadioGroup;
    private RadioButton offRadioButton;
    private RadioButton alwaysRadioButton;
    private View memberMuteLayout;
    private Button memberMuteButton;

    @Override
    protected void initDataFromIntent() {
        // If the intent carries no group the activity finishes, and the later methods still test
        // groupEntity for null before using it.
        groupEntity = ActivityIntents.parseGroupInfoEntity(getIntent());
        if (groupEntity == null) {
            finish();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        customTitleBarResId = R.id.group_mute_settings_title_bar;
        setContentView(R.layout.group_mute_settings);
        setTitle("群内禁言");

        typeRadioGroup = findViewById(R.id.group_mute_settings_type_rg);
        offRadioButton = findViewById(R.id.group_mute_settings_type_off);
        alwaysRadioButton = findViewById(R.id.group_mute_settings_type_always);
        memberMuteLayout = findViewById(R.id.group_mute_settings_member_mute_LL);
        memberMuteButton = findViewById(R.id.group_mute_settings_member_mute_btn);

        // With no group both flags end up false: off is checked and both buttons are disabled.
        boolean allMuted = groupEntity != null && groupEntity.isMuteAllOnlyAdminCanSpeak();
        alwaysRadioButton.setChecked(allMuted);
        offRadioButton.setChecked(!allMuted);

        // 仅群主可修改
        boolean isOwner = groupEntity != null
                && DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid());
        // Non-owners can see the current state but cannot change it; the listener repeats the
        // owner check on its own.
        offRadioButton.setEnabled(isOwner);
        alwaysRadioButton.setEnabled(isOwner);
    }

    @Override
    protected void initListeners() {
        // Changes are ignored when there is no group or the local user is not the owner, whatever
        // the buttons' enabled state.
        typeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (groupEntity == null
                    || !DisplayNameUtils.isLocalUser(groupEntity.getG_owner_user_uid())) {
                return;
            }
            boolean muteAll = checkedId == R.id.group_mute_settings_type_always;
            // A request goes out only when the choice differs from the stored state. The rollback
            // in onMuteAllResult calls setChecked, which fires this listener again, and this check
            // stops that call.
            if (muteAll != groupEntity.isMuteAllOnlyAdminCanSpeak()) {
                setMuteAll(muteAll);
            }
        });
        memberMuteButton.setOnClickListener(v -> {
            if (groupEntity == null) {
                return;
            }
            // Opens the muted-member list for the same group, passing the entity along in the
            // intent.
            ContextCompat.startActivity(this, ActivityIntents.createGroupMuteMemberListIntent(this, groupEntity), null);
        });
    }

    /**
     * The request runs off the UI thread inside a ProgressAsyncTask that shows the submitting
     * message; df is written in the background step and read in onPostExecuteImpl, which runs
     * after it.
     */
    private void setMuteAll(boolean muteAll) {
        new ProgressAsyncTask(this, getStringRes(R.string.general_submitting)) {
            private DataFromServer df;

            @Override
            protected Object doInBackgroundImpl(Object... params) {
                // Sends the group id, the owner uid and the requested flag; a null reply is
                // treated as failure in onMuteAllResult.
                df = HttpRestHelper.setGroupMuteAll(
                        groupEntity.getG_id(),
                        groupEntity.getG_owner_user_uid(),
                        muteAll);
                return null;
            }

            @Override
            protected void onPostExecuteImpl(Object unused) {
                onMuteAllResult(muteAll, df);
            }
        }.execute();
    }

    /**
     * Success needs a non-null reply, isSuccess() true and return value "1"; any other value is a
     * failure, and "2" only selects the owner-only toast text instead of the generic one.
     */
    private void onMuteAllResult(boolean muteAll, DataFromServer df) {
        if (df == null || !df.isSuccess() || !"1".equals(df.getReturnValue())) {
            WidgetUtils.showToast(this, df != null && "2".equals(df.getReturnValue())
                    ? "仅群主可设置" : "设置失败", WidgetUtils.ToastType.WARN);
            // 回滚
            alwaysRadioButton.setChecked(groupEntity.isMuteAllOnlyAdminCanSpeak());
            offRadioButton.setChecked(!groupEntity.isMuteAllOnlyAdminCanSpeak());
            return;
        }
        // Records the confirmed choice on the entity as "1" for mute-all and "0" for off.
        groupEntity.setG_mute_all(muteAll ? "1" : "0");
        WidgetUtils.showToast(this, muteAll ? "已设置始终禁言" : "已设置未开启禁言", WidgetUtils.ToastType.NONE);
    }

    /**
     * Returns null because this screen takes its state from the intent entity, not from the base
     * loader.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {
    }
}
