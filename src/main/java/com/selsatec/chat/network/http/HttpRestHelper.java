/*
 * Builds the app's requests to its REST server and turns the server's reply strings into entity
 * objects. Each request method fills a DataFromClient with a processor id, and usually a job
 * dispatch id and an action id that together pick the server operation. The body is mostly a
 * Gson-serialized map of named fields, and sometimes a bare string. Every request goes through the
 * private sendRequest, which hands it to the default service from HttpServiceFactory and raises a
 * token-invalid dialog when the reply carries that code. The parse methods deserialize returned
 * description strings, isResultOk reads the outcome, and applyServerConfig copies server settings
 * into static AppConfig fields.
 */
package com.selsatec.chat.network.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.epc.common.util.RestHashMap;
import com.selvanor.chat.common.dto.AutoUpdateInfoFromServer;
import com.selvanor.chat.http.logic.dto.GiftProcessResult;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.OfflineMsgDTO;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;
import com.selvanor.framework.dto.LogoutInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.AppConfig;
import dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本类是对HTTP Rest请求的功能进行的封装
 *
 */
public abstract class HttpRestHelper {

	/**
	 * 查询群中的指定用户
	 *
	 * @param gid 群ID
	 * @param user_uid 查询目标UID
	 * @return
	 */
	public static DataFromServer queryGroupUser(String gid, String user_uid){

		// A null user_uid becomes an empty string so the key is always in the body. Gson leaves
		// null map values out by default, so null arguments in the other builders simply drop
		// their key.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(31)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("gid", gid).p("user_uid", user_uid==null?"":user_uid)));

		return sendRequest(d);

	}

	/**
	 * 发送原始 JSON 请求
	 */
	public static DataFromServer postRaw(String json) {
		// Only the processor id is set, so the caller's JSON goes out unchanged and the caller
		// must supply the whole body format.
		DataFromClient d = DataFromClient.create().setProcessorId(1010)
				.setNewData(json);
		return sendRequest(d);
	}

	/**
	 * 创建群组
	 *
	 * @param owner_uid 群主UID
	 * @param owner_nickname 群主昵称
	 * @param members 群成员
	 * @return
	 */
	public static DataFromServer createGroup(String owner_uid, String owner_nickname,
											 ArrayList members){

		// The members list is serialized to a JSON string first and then stored as a string value,
		// so it is nested inside the body. For example, ["a","b"] arrives as the string
		// "[\"a\",\"b\"]", not as an array.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
                        .p("owner_uid", owner_uid)
						.p("owner_nickname", owner_nickname)
						.p("members", new Gson().toJson(members))));

		return sendRequest(d);

	}

	/**
	 * 查询主动方与被动方的好友关系
	 *
	 * @param local_uid 入参
	 * @param friend_uid 入参
	 * @return
	 */
	public static DataFromServer queryFriendRelation(String local_uid, String friend_uid){

		// Uses a plain HashMap rather than RestHashMap, but Gson produces the same flat JSON
		// object with two string fields.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("local_uid", local_uid);
		param.put("friend_uid", friend_uid);

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(5)
				.setActionId(7)
				.setNewData(new Gson().toJson(param));

		return sendRequest(d);
	}

	/**
	 * 删除群成员
	 *
	 * @param del_opr_uid 入参
	 * @param del_opr_nickname 入参
	 * @param gid 入参
	 * @param members 入参
	 * @return
	 */
	public static DataFromServer removeGroupMembers(String del_opr_uid, String del_opr_nickname,
										   String gid, ArrayList members){

		// Same nested-string encoding of members as createGroup, so the server receives the list
		// as a JSON string inside the body.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("del_opr_uid", del_opr_uid)
						.p("del_opr_nickname", del_opr_nickname)
						.p("gid", gid)
						.p("members", new Gson().toJson(members))));

		return sendRequest(d);
	}

	public static DataFromServer reportResource(String resourceId, String fileName, String resType) {

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("resourceId", resourceId)
						.p("fileName", fileName)
						.p("resType", resType)));

		return sendRequest(d);
	}

	/**
	 * 解散群（仅群主）
	 *
	 * @param owner_uid 入参
	 * @param owner_nickname 入参
	 * @return
	 */
	public static DataFromServer dismissGroup(String owner_uid, String owner_nickname,
												String g_id){

		// The group id key is g_id here but gid in other group calls. Each key spelling travels to
		// the server as written, so keep it when editing.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(26)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("owner_uid", owner_uid)
						.p("owner_nickname", owner_nickname)
						.p("g_id", g_id)));

		return sendRequest(d);

	}

	/**
	 * 不需要服务端的返回值
	 *
	 * @param data
	 * @return
	 */
	public static DataFromServer requestPasswordReset(String mail){


		// The mail address is sent untouched as the body, not wrapped in JSON.
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(9)
				.setNewData(mail);
		// 不要求服务器返回数据
		d.setDoInput(false);

		// The reply still passes through sendRequest's token check; with input disabled it carries
		// no data for the caller to read.
		return sendRequest(d);

	}

	public static DataFromServer pingServer(){

		// Sends an empty JSON object rather than no body.
		DataFromClient d = DataFromClient.create().setProcessorId(1018)
				.setNewData("{}");

		return sendRequest(d);
	}


	public static DataFromServer addFriendByMail(boolean bUseMail//use_mail
			, String strEmail//friend_mail
			, String strUid
			)
	{


		// When no local user info exists, my_uid stays null and Gson omits it from the body. The
		// boolean below is sent as the string "1" or "0".
		final String my_uid = MyApplication.getInstance().getNetworkManager().getLocalUserInfo()==null?null:MyApplication.getInstance().getNetworkManager().getLocalUserInfo().getUser_uid();

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
								.p("use_mail", bUseMail?"1":"0")
								.p("friend_mail", strEmail)
								.p("friend_uid", strUid)
								.p("my_uid", my_uid)
						));

		return sendRequest(d);
	}

	public static DataFromServer queryGroupByUser(String gid, String my_user_id){

		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("gid", gid)
						.p("my_user_id", my_user_id)));

		return sendRequest(d);
	}

	public static DataFromServer getGroupDetail(String gid){

		// The bare gid string is the whole body, not JSON. getMutedGroupMembers, getGroupInfo,
		// getFriendList and getGiftRecords do the same with their single argument.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(9)
				.setNewData(gid);

		return sendRequest(d);

	}

	public static DataFromServer getMutedGroupMembers(String gid){

		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(22)
				.setNewData(gid);

		return sendRequest(d);
	}


	public static DataFromServer getGroupInfo(String uid){

		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(7)
				.setNewData(uid);

		return sendRequest(d);
	}

	public static DataFromServer getFriendList(String uid){

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(7)
				.setNewData(uid);

		return sendRequest(d);

	}

	/**
	 * 获取联系人的信息
	 * @param friend_uid 联系人UID
	 * @param from_user_uid fp 的 来源UID
	 * @return
	 */
	public static DataFromServer getFriendProfile(String friend_uid, String from_user_uid){

		// include_fp is always sent as "1", so every profile request asks for that part.
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(8)
				.setNewData(new Gson().toJson(
						RestHashMap.n().
						p("user_uid", friend_uid).
								p("from_user_uid", from_user_uid).
								p("include_fp", "1")
				));

		return sendRequest(d);
	}

	public static DataFromServer searchUsers(String local_uid, String sex_condition, String online_condition){

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", local_uid)
						.p("sex_condition", sex_condition)
						.p("online_condition", online_condition)));

		return sendRequest(d);
	}

	public static DataFromServer getGiftRecords(String uid){

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(2)
				.setActionId(7)
				.setNewData(uid);

		return sendRequest(d);
	}

	/**
	 * 查询 SRC_UID 的礼物记录
	 * @param src_uid
	 * @return
	 */
	public static DataFromServer getGiftRecordsBySource(String src_uid){
		DataFromClient d = DataFromClient.create().setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_uid", src_uid)));

		return sendRequest(d);
	}

	public static DataFromServer muteGroupMembers(String gId, String owner_uid, ArrayList mute_user_uids){

		// A null list becomes an empty list, so mute_user_uids is always present. Unlike
		// createGroup, the list is embedded as a real JSON array, e.g. ["u1","u2"] or [].
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(28)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("g_id", gId)
						.p("owner_uid", owner_uid)
						.p("mute_user_uids", mute_user_uids==null?new ArrayList():mute_user_uids)));

		return sendRequest(d);
	}

	public static DataFromServer setGroupMuteAll(String gId, String owner_uid, boolean bMuteAll){

		// mute_all goes out as a JSON boolean true/false, unlike use_mail in addFriendByMail,
		// which is sent as "1"/"0".
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(27)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("g_id", gId)
						.p("owner_uid", owner_uid)
						.p("mute_all", bMuteAll)));

		return sendRequest(d);
	}

	public static DataFromServer modifyGroupName(String group_name, String gid, String modify_by_uid ,String modify_by_nickname){

		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("group_name", group_name)
						.p("gid", gid)
						.p("modify_by_uid", modify_by_uid)
						.p("modify_by_nickname", modify_by_nickname)
				));

		return sendRequest(d);
	}

	public static DataFromServer modifyGroupNickname(String nickname_ingroup, String gid, String user_uid){

		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("nickname_ingroup", nickname_ingroup)
						.p("gid", gid)
						.p("user_uid", user_uid)
				));

		return sendRequest(d);
	}

	public static DataFromServer updateGroupNotice(String g_notice, String g_notice_updateuid, String g_id){

		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("g_notice", g_notice)
						.p("g_notice_updateuid", g_notice_updateuid)
						.p("g_id", g_id)
				));

		return sendRequest(d);
	}

	public static DataFromServer unmuteGroupMembers(String gId, String owner_uid, ArrayList unmute_user_uids){

		// Mirrors muteGroupMembers: a null list becomes [], and the ids go out as a real array
		// under unmute_user_uids.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(29)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("g_id", gId)
						.p("owner_uid", owner_uid)
						.p("unmute_user_uids", unmute_user_uids==null?new ArrayList():unmute_user_uids)
				));

		return sendRequest(d);
	}

	public static DataFromServer sendMailRequest(String receiver_mail
			, String local_nickname
			, String local_mail
			, String local_uid){

		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("receiver_mail", receiver_mail)
						.p("local_nickname", local_nickname)
						.p("local_mail", local_mail)
						.p("local_uid", local_uid)));
		// As in requestPasswordReset, the response body is not requested, so callers must not expect
		// returned data.
		d.setDoInput(false);

		return sendRequest(d);
	}

	/**
	 * 解析服务端下发的 JSON，提取服务端配置参数
	 */
	public static void applyServerConfig(String configJson) {
		// Null or empty input returns at once and leaves every AppConfig value as it was.
		if (configJson == null || configJson.isEmpty()) return;
		try {
			// Malformed JSON throws here and lands in the catch below, so a bad payload changes
			// nothing. Settings assigned before a later failure stay assigned.
			JSONObject cfg = JSON.parseObject(configJson);
			if (cfg.containsKey("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME")) {
				// Only keys that are present overwrite AppConfig; missing keys keep their earlier
				// values. fastjson's getIntValue turns "30" into 30 and a null value into 0.
				AppConfig.messageRevokeTime = cfg.getIntValue("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME");
			}
			if (cfg.containsKey("REGISTER_INVITE_CODE_REQUIRED")) {
				// may come as boolean or string "true"
				Object v = cfg.get("REGISTER_INVITE_CODE_REQUIRED");
				// A Boolean is used as is; anything else is compared as text. For example, "TRUE"
				// gives true, but 1 becomes "1" and gives false, and a null value becomes "null"
				// and gives false.
				AppConfig.registerInviteCodeRequired = v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v));
			}
			if (cfg.containsKey("REGISTER_SMS_VERIFY_ENABLED")) {
				Object v = cfg.get("REGISTER_SMS_VERIFY_ENABLED");
				// Same Boolean-or-text rule as the invite-code flag above.
				AppConfig.registerSmsVerifyEnabled = v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v));
			}
		} catch (Exception e) {
			// 不是合法 JSON 时忽略
		}
	}

	public static DataFromServer inviteGroupMembers(String src_from, String invite_uid, String invite_nickname
			, String invite_to_gid, ArrayList members){

		// members is nested as a JSON string, as in createGroup.
		DataFromClient dataFromClient = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(24)
				.setNewData(new Gson().toJson(RestHashMap.n()
								.p("src_from", src_from)
								.p("invite_uid", invite_uid)
								.p("invite_nickname", invite_nickname)
								.p("invite_to_gid", invite_to_gid)
								.p("members", new Gson().toJson(members))
						));

		return sendRequest(dataFromClient);
	}



	/**
	 * 检查反馈结果是否表示成功
	 */
	public static boolean isResultOk(DataFromServer dataFromServer){
		// String.valueOf accepts a return value of either the Integer 1 or the String "1". A null
		// response, a failed request, or a null return value (which becomes "null") all yield
		// false.
		return dataFromServer!=null
				&& dataFromServer.isSuccess()
				&&"1".equals(String.valueOf(dataFromServer.getReturnValue()));
	}

	/**
	 * 发送用户登录请求
	 */
	public static DataFromServer login(LoginInfo2 l){
		// Only the processor id is set, and the body is serialized with fastjson rather than Gson,
		// unlike most requests here.
		DataFromClient d = DataFromClient.create().setProcessorId(1009)
				.setNewData(JSON.toJSONString(l));
		return sendRequest(d);
	}

	public static JSONObject parseJson(String p) {
		// Returns fastjson's object; text that is not a JSON object throws instead of returning.
		return JSON.parseObject(p);
	}

	public static DataFromServer logout(LogoutInfo dto) {
		// Only a processor id is set, as in login, and the body is serialized with fastjson.
		DataFromClient d = DataFromClient.create().setProcessorId(-2)
				.setNewData(JSON.toJSONString(dto));
		return sendRequest(d);
	}

	/**
	 * 解析自动更新信息
	 *
	 * @param s 服务端返回的 JSON
	 * @return
	 */
	public static AutoUpdateInfoFromServer parseAutoUpdateInfo(String s) {
		// Gson maps the reply onto AutoUpdateInfoFromServer; a null string gives null.
		return new Gson().fromJson(s, AutoUpdateInfoFromServer.class);
	}

	/**
	 * 注册新用户
	 * @param userRegisterDTO
	 * @return
	 */
	public static DataFromServer registerUser(UserRegisterDTO userRegisterDTO){
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(7)
				.setNewData(new Gson().toJson(userRegisterDTO));
		return sendRequest(d);
	}

	public static GroupEntity parseGroupEntity(String returnDesc) {
		// A reply of "0" means no group and returns null before parsing. parseGroup below has no
		// such check and would hand "0" to Gson.
		if ("0".equals(returnDesc)) return  null;
		return new Gson().fromJson(returnDesc, GroupEntity.class);
	}

	public static DataFromServer sendSmsCode(String mobileNum){
		// biz_type is always "1" for this call.
		RestHashMap<String, Object> p = RestHashMap.n().p("phone_num", mobileNum)
				.p("biz_type", "1");
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(27)
				.setNewData(new Gson().toJson(p));
		return sendRequest(d);
	}

	public static UserEntity parseUserEntity(String returnDesc) {
		return new Gson().fromJson(returnDesc, UserEntity.class);
	}

	public static DataFromServer addFriend(String contactsName,
										   String mobileNum,
										   String userDesc,
										   String userUid,
										   String friend_user_uid) {
		// Argument names differ from the keys sent: contactsName goes out as remark and userDesc
		// as more_desc.
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(2)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("remark", contactsName)
						.p("mobile_num", mobileNum)
						.p("more_desc", userDesc)
						.p("user_uid", userUid)
						.p("friend_user_uid", friend_user_uid)));
		return sendRequest(d);
	}

	public static GroupEntity parseGroup(String returnDesc) {
		return new Gson().fromJson(returnDesc, GroupEntity.class);
	}

	public static DataFromServer sendGiftToUser(String src_uid, final String dest_uid, final String gift_ident) {
		// Same processor and dispatch ids as getGiftRecordsBySource; only the action id selects
		// the send operation.
		DataFromClient d = DataFromClient.create().setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_uid", src_uid)
						.p("dest_uid", dest_uid)
						.p("gift_ident", gift_ident)));
		return sendRequest(d);
	}

	public static ArrayList parseGroupMembers(String returnDesc) {

		// The anonymous TypeToken subclass keeps the element type at runtime, so the list holds
		// GroupMemberEntity objects rather than generic maps. The raw ArrayList return type leaves
		// callers to cast.
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<GroupMemberEntity>>() {
				}.getType());
	}

	public static DataFromServer transferGroupOwner(String old_owner_uid,
													String new_owner_uid,
													String new_owner_nickname,
													String g_id) {
		// Old and new owner are both sent so the server can move ownership of g_id in one request.
		DataFromClient d = DataFromClient.create().setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(25)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("old_owner_uid", old_owner_uid)
						.p("new_owner_uid", new_owner_uid)
						.p("new_owner_nickname", new_owner_nickname)
						.p("g_id", g_id)));

		return sendRequest(d);
	}

	public static ArrayList parseMemberList(String returnDesc) {
		// Same deserialization as parseGroupMembers.
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<GroupMemberEntity>>() {}.getType());
	}

	public static DataFromServer updateUserProfile(String nickName,
												   String sex,
												   String uid) {
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("nickName", nickName)
						.p("sex", sex)
						.p("uid", uid)));
		return sendRequest(d);
	}

	public static ArrayList parseGroupList(String returnDesc) {
		// Elements are GroupEntity objects; a null string gives null, since Gson returns null for
		// null input.
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<GroupEntity>>() {}.getType());
	}

	public static DataFromServer updateUserDesc(String userDesc, String uid) {
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(24)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("uid", uid)
						.p("user_desc", userDesc)));
		return sendRequest(d);
	}

	public static ArrayList parseUserList(String returnDesc) {
		// parseUserEntities and parseContactList below deserialize exactly the same way.
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<UserEntity>>() {}.getType());
	}

	public static DataFromServer changePassword(String oldPsw,
												String psw,
												String uid) {
		// The old and new passwords go out as plain fields in the JSON body.
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("uid", uid)
						.p("old_psw", oldPsw)
						.p("psw", psw)));

		return sendRequest(d);
	}

	public static ArrayList parseOfflineMessages(final String returnDesc) {
		// Elements are OfflineMsgDTO, captured by the TypeToken as in the other list parsers.
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<OfflineMsgDTO>>() {
				}.getType());
	}

	public static DataFromServer updateWhatsUp(String whatsUp, String uid) {
		DataFromClient d = DataFromClient.create().setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("uid", uid)
						.p("whats_up", whatsUp)));

		return sendRequest(d);
	}

	public static ArrayList parseUserEntities(String returnDesc) {
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<UserEntity>>() {}.getType());
	}

	public static ArrayList parseContactList(String returnDesc) {
		return new Gson().fromJson(returnDesc
				, new TypeToken<ArrayList<UserEntity>>() {}.getType());
	}

	public static UserEntity parseUser(String returnDesc) {
		return new Gson().fromJson(returnDesc, UserEntity.class);
	}

	public static String getNewUid(final String returnDesc) {
		// getString returns null when new_uid is absent, so callers must handle a null uid.
		JSONObject j = JSON.parseObject(returnDesc);
		return j.getString("new_uid");
	}

	public static GiftProcessResult parseGiftResult(String returnDesc) {
		return new Gson().fromJson(returnDesc, GiftProcessResult.class);
	}

	// ═══════════════════════════════════════════════════════════════
	// 文件存储相关
	// ═══════════════════════════════════════════════════════════════

	/**
	 * 检查文件MD5在服务端是否已存储
	 *
	 * @param fileMdStr 文件MD5字符串
	 * @param userUid   上传用户的UID
	 * @param fileType  文件类型
	 * @return
	 */
	public static DataFromServer checkFileUpload(String fileMdStr, String userUid, int fileType) {
		// fileType is an int, so file_type is sent as a JSON number, not a string.
		DataFromClient d = DataFromClient.create()
				.setProcessorId(1015)
				.setJobDispatchId(23)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("file_md5", fileMdStr)
						.p("user_uid", userUid)
						.p("file_type", fileType)));
		return sendRequest(d);
	}

	// ═══════════════════════════════════════════════════════════════
	// 礼物相关
	// ═══════════════════════════════════════════════════════════════

	/**
	 * 获取礼物列表
	 *
	 * @return
	 */
	public static DataFromServer getGiftList() {
		// No body data is set; the three ids alone select the operation.
		DataFromClient d = DataFromClient.create()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(24);
		return sendRequest(d);
	}

	public static DataFromServer getUserGifts(String userUid) {
		DataFromClient d = DataFromClient.create().setProcessorId(1012).setJobDispatchId(21).setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", userUid)));
		return sendRequest(d);
	}

	// ═══════════════════════════════════════════════════════════════
	// 用户资源相关
	// ═══════════════════════════════════════════════════════════════

	/**
	 * 获取用户所有资源
	 */
	public static DataFromServer getUserResources(String myUid) {
		DataFromClient d = DataFromClient.create().setProcessorId(1008).setJobDispatchId(10).setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", myUid)));
		return sendRequest(d);
	}

	/**
	 * 删除用户资源
	 */
	public static DataFromServer deleteUserResource(String userUid, int resType) {
		DataFromClient d = DataFromClient.create().setProcessorId(1008).setJobDispatchId(10).setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", userUid).p("res_type", resType)));
		return sendRequest(d);
	}

	/**
	 * 获取用户资源使用统计
	 */
	public static DataFromServer getUserResourceCount(String myUid) {
		DataFromClient d = DataFromClient.create().setProcessorId(1008).setJobDispatchId(10).setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", myUid)));
		return sendRequest(d);
	}

	public static DataFromServer getGiftStatus(String uid, String gift_ident) {

		// The gift key is spelled gif_ident, and that spelling is what reaches the server.
		DataFromClient d = DataFromClient.create().setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", uid)
						.p("gif_ident", gift_ident)));

		return sendRequest(d);
	}

	/**
	 * 查询指定 userUid 下的礼物记录
	 *
	 * @param uid
	 * @return
	 */
	public static DataFromServer getGiftHistory(String uid) {

		// Only local_uid is sent; its action id distinguishes this call from getGiftStatus.
		DataFromClient d = DataFromClient.create().setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", uid)));

		return sendRequest(d);
	}

	private static DataFromServer sendRequest(DataFromClient dfc){
		// Every public request method ends here, so any change applies to all calls. It always
		// uses the factory's default service, which is created on first use.
		DataFromServer response = HttpServiceFactory.getInstance().getDefaultService().request(dfc);

		// 全局 token 失效处理：code == 1 时弹出对话框
		if (!response.isSuccess() && response.getCode() == DataFromServer.CODE_INVALID_TOKEN) {
			// The dialog is shown on the application context for each failing call. The response
			// is still returned, so callers also see the failure.
			DialogHelper.showAlertDialog(
				MyApplication.getInstance(),
				MyApplication.getInstance().getString(R.string.token_invalid_title),
				MyApplication.getInstance().getString(R.string.token_invalid_content_for_http)
			);
		}

		return response;
	}

}
