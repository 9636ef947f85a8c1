package com.selsatec.chat.logic.sns_group;

/**
 * 占位：我的群界面的真实文件尚未接入构建，接入它的那一部分删除本文件
 */
public class GroupsActivity extends android.app.Activity {}
