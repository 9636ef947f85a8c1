package com.selsatec.chat.logic.sns_group;

/**
 * 占位：群内禁言界面的真实文件尚未接入构建，接入它的那一部分删除本文件
 */
public class GroupMuteActivity extends android.app.Activity {}
