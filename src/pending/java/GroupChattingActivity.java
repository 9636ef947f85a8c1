package com.selsatec.chat.logic.chat_group;

/**
 * 占位：群聊天界面的真实文件尚未接入构建，接入它的那一部分删除本文件
 */
public class GroupChattingActivity extends android.app.Activity {}
