/*
 * Hosts GroupsFragment in its own activity and sets up the title bar according to whether the
 * screen is opened at root level.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import helper.TitleBarHelper;

import java.util.ArrayList;

import app.chat.broadcast.ActivityIntents;

public class GroupsActivity extends ActivityRoot {
    private boolean isRootLevel = true;
    private GroupsFragment fragment = null;
    private TitleBarHelper titleBarHelper = null;

    @Override
    protected void initDataFromIntent() {
        // The intent arguments are an object list whose first element, when present, is the
        // root-level flag; an empty list keeps the default true.
        ArrayList<Object> dto = (ArrayList<Object>) ActivityIntents.parseGroupsArgs(getIntent());
        if (dto.size() > 0) {
            isRootLevel = (Boolean) dto.get(0);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        customTitleBarResId = R.id.groupchat_groups_list_view_titleBar;
        setContentView(R.layout.groupchat_groups_activity);
        setTitle("群聊");

        // At root level, back goes home and the title-bar back button is hidden; otherwise the
        // back button shows.
        this.goHomeOnBack = isRootLevel;
        this.getCustomTitleBar().setLeftBackButtonVisible(!isRootLevel);

        fragment = new GroupsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).commit();
        // onTitleBackClick is overridden with an empty body, so title-back taps routed through
        // this helper do nothing here.
        titleBarHelper = new TitleBarHelper(this, fragment) {
            @Override
            protected void onTitleBackClick() {

            }
        };
        titleBarHelper.init();
    }
}
