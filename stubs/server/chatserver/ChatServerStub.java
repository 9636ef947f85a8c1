/*
 * Each POST to /rest_post is handled by the synchronized dispatch, so all handlers share the
 * in-memory maps under the instance lock. Dispatch builds the route key from processorId alone
 * when jobDispatchId is absent, and otherwise from processor/job/action. It then resolves the
 * caller from the token map and passes the handler newData as text: primitives come as their
 * string, and objects and arrays as their JSON. Any RuntimeException a handler throws becomes the
 * error reply. Group changes end in notifyGroup, which reads the actingUid that dispatch stored
 * for the current request, so it relies on running inside a dispatched request.
 */
package chatserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.framework.dto.DataFromServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

import static im.ImMessageRouter.*;

/**
 * Stand-in for the chat server: an in-memory HTTP server on 127.0.0.1 that answers the app's REST
 * requests (HttpRestHelper through RestPostService). The client POSTs the JSON of DataFromClient to
 * /rest_post; the request is routed by its processor/job/action ids ("1018", "1016/24/7", ...) and
 * answered with the JSON of DataFromServer {success, returnValue, code}, returnValue always a
 * string. Users, login tokens, SMS codes, groups, members, mutes, friendships, gifts and reported
 * resources live in memory only; nothing is sent anywhere (SMS codes and mails are printed and kept).
 *
 * Replies: a request that was processed is success=true, code=0, and its business outcome (e.g.
 * "1" ok, "2" owner only, "0" failed) is the returnValue. A missing or unknown token on a
 * non-public request is success=false, code=1; an unknown route, a wrong login or a malformed body
 * is success=false, code=-1 with a message as returnValue. The acting user is always the user of
 * the token; uids in the body that name the actor are not trusted.
 *
 * Its IM side (ImRelay) relays messages between connected users and pushes the group notices (notifyGroup).
 *
 * Tests start it in-process with start(0); main() runs it on port 18080 (or args[0]), its IM side on the next port.
 */
public class ChatServerStub
{
	private static final int UNSET = -9999999;
	/** Answered without a token: ping, login, logout, register, SMS code, forgot password */
	private static final Set<String> PUBLIC_ROUTES = Set.of("1018", "1009", "-2", "1008/1/7", "1008/1/27", "1008/3/9");
	private static final String MAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	/** The gift catalogue (GiftManager.LoadGiftsTask reads it) */
	private static final List<Map<String, Object>> GIFTS = List.of(
			map("gift_ident", "rose", "gift_name", "玫瑰", "gift_price", 1),
			map("gift_ident", "cake", "gift_name", "蛋糕", "gift_price", 5),
			map("gift_ident", "car", "gift_name", "跑车", "gift_price", 100));

	private static class User
	{
		String uid, mail, password, nickname, sex = "1", phone, whatsUp, userDesc;
	}

	private static class Group
	{
		String gid, name, ownerUid, ownerName, notice = "", noticeUid, noticeNick, noticeTime, createTime;
		boolean muteAll;
		/** uid -> nickname in the group ("" when not set), in joining order */
		final Map<String, String> members = new LinkedHashMap<>();
		final Set<String> muted = new LinkedHashSet<>();
	}

	/** One request: the token's user (null when none), the token, and newData as text */
	private static class Request
	{
		final String caller, token, data;

		Request(String caller, String token, String data)
		{
			this.caller = caller;
			this.token = token;
			this.data = data;
		}

		JsonObject json()
		{
			return JsonParser.parseString(data).getAsJsonObject();
		}
	}

	private final Gson gson = new Gson();
	private final HttpServer server;
	private final Map<String, Function<Request, String>> routes = new HashMap<>();
	private final Map<String, Object> config = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	/** token -> uid; a user may hold several (one per login) */
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	/** uid -> gift ident -> count held; sendGiftToUser fills it */
	private final Map<String, Map<String, Integer>> heldGifts = new HashMap<>();
	/** The gifts sent, oldest first: {src_uid, dest_uid, gift_ident} */
	private final List<Map<String, Object>> sentGifts = new ArrayList<>();
	/** "adderUid friendUid" -> the adder's remark, mobile and description of that friend (UserEntity's names) */
	private final Map<String, Map<String, Object>> friendRemarks = new HashMap<>();
	/** uid -> the user's reported resources {resourceId, fileName, resType} */
	private final Map<String, List<Map<String, Object>>> resources = new HashMap<>();
	private final List<String> resetMails = new ArrayList<>();
	private final List<String> inviteMails = new ArrayList<>();
	private final List<String> notifications = new ArrayList<>();
	private final Random random = new Random();
	private final ImRelay imRelay;
	/** The user of the request being answered (the token's), whose own client needs no notice of its change */
	private String actingUid = null;
	private int nextUid = 10001;
	private int nextGid = 30001;

	private ChatServerStub(int httpPort, int imPort) throws IOException
	{
		config.put("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME", 120);
		config.put("REGISTER_INVITE_CODE_REQUIRED", false);
		config.put("REGISTER_SMS_VERIFY_ENABLED", false);

		routes.put("1018", r -> gson.toJson(config));
		routes.put("1009", this::login);
		routes.put("-2", this::logout);
		routes.put("1008/1/7", this::register);
		routes.put("1008/1/27", this::sendSmsCode);
		routes.put("1008/1/8", this::updateProfile);
		routes.put("1008/1/9", this::changePassword);
		routes.put("1008/1/22", this::updateWhatsUp);
		routes.put("1008/1/24", this::updateUserDesc);
		routes.put("1008/2/7", r -> giftRecords(trim(r.data), false));
		routes.put("1008/2/8", this::addFriend);
		routes.put("1008/3/7", this::inviteByMail);
		routes.put("1008/3/8", this::requestFriend);
		routes.put("1008/3/9", this::forgotPassword);
		routes.put("1008/3/23", this::searchUsers);
		routes.put("1008/4/7", this::friendsOfUser);
		routes.put("1008/4/8", this::userProfile);
		routes.put("1008/5/7", r -> getFriendUids(str(r.json(), "local_uid")).contains(str(r.json(), "friend_uid"))
				? "1" : "0");
		routes.put("1008/10/7", this::reportResource);
		routes.put("1008/10/8", r -> gson.toJson(resources.getOrDefault(str(r.json(), "user_uid"), List.of())));
		routes.put("1008/10/9", this::deleteResources);
		routes.put("1008/10/22", this::countResources);
		routes.put("1015/23/7", this::isFileStored);
		routes.put("1012/21/24", r -> gson.toJson(GIFTS));
		routes.put("1012/21/7", this::userGifts);
		routes.put("1012/21/8", this::sendGift);
		routes.put("1012/21/9", r -> giftRecords(str(r.json(), "src_uid"), true));
		routes.put("1012/21/22", this::giftCount);
		routes.put("1012/21/23", r -> giftRecords(str(r.json(), "local_uid"), false));
		routes.put("1016/24/7", this::createGroup);
		routes.put("1016/25/7", this::groupsOfUser);
		routes.put("1016/25/8", this::queryGroupByUser);
		routes.put("1016/25/9", r -> memberList(groups.get(trim(r.data)), false));
		routes.put("1016/25/22", r -> memberList(groups.get(trim(r.data)), true));
		routes.put("1016/25/31", this::queryGroupUser);
		routes.put("1016/24/24", this::invite);
		routes.put("1016/24/23", this::removeMembers);
		routes.put("1016/24/25", this::transferOwner);
		routes.put("1016/24/26", this::dismiss);
		routes.put("1016/24/27", this::muteAll);
		routes.put("1016/24/28", this::muteMembers);
		routes.put("1016/24/29", this::unmuteMembers);
		routes.put("1016/24/8", this::renameGroup);
		routes.put("1016/24/9", this::setMyNickname);
		routes.put("1016/24/22", this::updateNotice);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		server.createContext("/rest_post", this::serve);
		// 注册界面的"用户协议"页
		server.createContext("/clause.html", exchange -> {
			byte[] page = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>用户协议</h3><p>使用本服务即表示您同意遵守本协议及相关法律法规，不发布违法或侵犯他人权益的内容。</p></body></html>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		imRelay = new ImRelay(this, imPort);
	}

	// ---------------------------------------------------------------- API for tests and main()

	/** Starts the server on 127.0.0.1, its IM side on the next port; port 0 picks free ones */
	public static ChatServerStub start(int httpPort)
	{
		try
		{
			return new ChatServerStub(httpPort, httpPort == 0 ? 0 : httpPort + 1);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public int getHttpPort()
	{
		return server.getAddress().getPort();
	}

	public int getImPort()
	{
		return imRelay.getPort();
	}

	public void stop()
	{
		server.stop(0);
		try
		{
			imRelay.stop();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Sets a value of the ping reply (CHATTING_MESSAGE_CAN_BE_REVOKE_TIME, REGISTER_...) */
	public synchronized void setConfig(String key, Object value)
	{
		config.put(key, value);
	}

	/** The last SMS code "sent" to that phone, or null */
	public synchronized String getSmsCode(String phone)
	{
		return smsCodes.get(phone);
	}

	/** The addresses a password-reset mail was "sent" to */
	public synchronized List<String> getResetMails()
	{
		return new ArrayList<>(resetMails);
	}

	/** The addresses an invitation mail was "sent" to */
	public synchronized List<String> getInviteMails()
	{
		return new ArrayList<>(inviteMails);
	}

	/** Adds a user and returns the new uid */
	public synchronized String addUser(String mail, String password, String nickname)
	{
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.mail = mail.toLowerCase();
		u.password = password;
		u.nickname = nickname;
		users.put(u.uid, u);
		return u.uid;
	}

	public synchronized void makeFriends(String uid1, String uid2)
	{
		friends.computeIfAbsent(uid1, k -> new LinkedHashSet<>()).add(uid2);
		friends.computeIfAbsent(uid2, k -> new LinkedHashSet<>()).add(uid1);
	}

	/** Adds a group owned by ownerUid with those members; returns the gid */
	public synchronized String addGroup(String ownerUid, String name, String... memberUids)
	{
		Group g = newGroup(ownerUid, users.get(ownerUid).nickname, Arrays.asList(memberUids));
		g.name = name;
		return g.gid;
	}

	/** Whether the token is one of the user's login tokens (the IM login) */
	synchronized boolean isLoginToken(String uid, String token)
	{
		return uid != null && uid.equals(tokens.get(token));
	}

	synchronized List<String> getFriendUids(String uid)
	{
		return new ArrayList<>(friends.getOrDefault(uid, Set.of()));
	}

	/** The uid of the user with that uid or mail, or null */
	public synchronized String findUid(String mailOrUid)
	{
		User u = findUser(mailOrUid);
		return u == null ? null : u.uid;
	}

	/** The gids of the groups the user is in */
	public synchronized List<String> getGroupIds(String uid)
	{
		List<String> gids = new ArrayList<>();
		for (Group g : groups.values())
		{
			if (g.members.containsKey(uid))
				gids.add(g.gid);
		}
		return gids;
	}

	/** The group's GroupEntity JSON as its owner sees it, or null when there is no such group */
	public synchronized String getGroup(String gid)
	{
		Group g = groups.get(gid);
		return g == null ? null : gson.toJson(groupJson(g, g.ownerUid));
	}

	public synchronized List<String> getMemberUids(String gid)
	{
		Group g = groups.get(gid);
		return g == null ? Collections.emptyList() : new ArrayList<>(g.members.keySet());
	}

	public synchronized List<String> getMutedUids(String gid)
	{
		Group g = groups.get(gid);
		return g == null ? Collections.emptyList() : new ArrayList<>(g.muted);
	}

	/** What notifyGroup recorded, one "gid event payloadJson" line each */
	public synchronized List<String> getNotifications()
	{
		return new ArrayList<>(notifications);
	}

	public static void main(String[] args)
	{
		ChatServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Chat server stand-in (in-memory state) on http://127.0.0.1:" + stub.getHttpPort() + "/rest_post");
		System.out.println("Routes (processor/job/action): " + new TreeSet<>(stub.routes.keySet()));
		System.out.println("IM relay on 127.0.0.1:" + stub.getImPort());
		System.out.println("Ping config: " + stub.gson.toJson(stub.config) + "; runs until killed");
	}

	// ---------------------------------------------------------------- transport and routing

	private void serve(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out = dispatch(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized String dispatch(String body)
	{
		try
		{
			JsonObject in = JsonParser.parseString(body).getAsJsonObject();
			int processor = intOf(in, "processorId"), job = intOf(in, "jobDispatchId"), action = intOf(in, "actionId");
			String key = job == UNSET ? String.valueOf(processor) : processor + "/" + job + "/" + action;
			JsonElement newData = in.get("newData");
			String data = newData == null || newData.isJsonNull() ? null
					: newData.isJsonPrimitive() ? newData.getAsString() : newData.toString();
			String token = str(in, "token");
			String caller = token == null ? null : tokens.get(token);
			actingUid = caller;

			Function<Request, String> route = routes.get(key);
			if (route == null)
				return reply(false, "未知请求：" + key, -1);
			if (caller == null && !PUBLIC_ROUTES.contains(key))
				return reply(false, null, DataFromServer.CODE_INVALID_TOKEN);
			return reply(true, route.apply(new Request(caller, token, data)), 0);
		}
		catch (RuntimeException e)
		{
			return reply(false, e.getMessage() != null ? e.getMessage() : e.toString(), -1);
		}
	}

	private String reply(boolean success, String returnValue, int code)
	{
		return gson.toJson(map("success", success, "returnValue", returnValue, "code", code));
	}

	/**
	 * The one place that tells a group's members about a change: records it, then pushes it over IM to the members
	 * (those of a dismissed group from the payload) but the acting user. New members get the group itself, the others
	 * a notice: MT49 invited, MT48 removed or left, MT47 notice or dismissed, MT50 owner transferred; renamed and the
	 * mutes have their own types.
	 */
	@SuppressWarnings("unchecked")
	private void notifyGroup(String gid, String event, Object payload)
	{
		String line = gid + " " + event + " " + gson.toJson(payload);
		notifications.add(line);
		System.out.println("[chat server stand-in] notify group " + line);

		Map<String, Object> p = (Map<String, Object>) payload;
		Group g = groups.get(gid);
		List<String> changed = (List<String>) p.getOrDefault("members", List.of());
		String actor = users.get(actingUid).nickname, names = nicknames(changed);
		int type = TYPE_GROUP_SYSTEM_MT47;
		String text = "群主解散了本群";
		switch (event)
		{
			case "invited" -> { type = TYPE_GROUP_SYSTEM_MT49; text = actor + "邀请" + names + "加入了群聊"; }
			case "removed" -> { type = TYPE_GROUP_SYSTEM_MT48; text = actor + "将" + names + "移出了群聊"; }
			case "left" -> { type = TYPE_GROUP_SYSTEM_MT48; text = names + "退出了群聊"; }
			case "notice" -> text = actor + "更新了群公告";
			case "transfer" -> { type = TYPE_GROUP_SYSTEM_MT50; text = actor + "将群主转让给了" + p.get("new_owner_nickname"); }
			case "renamed" -> { type = TYPE_GROUP_NAME_CHANGED; text = actor + "将群名修改为“" + g.name + "”"; }
			case "mute_all" -> { type = TYPE_GROUP_MUTE_ALL_CHANGED; text = g.muteAll ? "群主开启了全员禁言" : "群主关闭了全员禁言"; }
			case "mute_members", "unmute" -> { type = TYPE_GROUP_MUTE_MEMBERS_CHANGED; text = "群主更新了禁言名单"; }
			default -> { }
		}
		String data = gson.toJson(type == TYPE_GROUP_NAME_CHANGED
				? map("gid", gid, "nnewGroupName", g.name, "notificationContent", text)
				: map("t", gid, "m", text, "ty", Message.TYPE_SYSTEM));
		for (String uid : g != null ? g.members.keySet() : changed)
		{
			if (uid.equals(actingUid))
				continue;
			if (event.equals("invited") && changed.contains(uid))
			{
				Map<String, Object> invited = groupJson(g, uid);
				invited.put("initveBeNickName", actor);
				imRelay.push(uid, TYPE_INVITED_TO_GROUP, gson.toJson(invited));
			}
			else
				imRelay.push(uid, type, data);
		}
	}

	private String nicknames(List<String> uids)
	{
		List<String> names = new ArrayList<>();
		for (String uid : uids)
			names.add(users.get(uid).nickname);
		return String.join("、", names);
	}

	// ---------------------------------------------------------------- users

	private String login(Request r)
	{
		JsonObject b = r.json();
		User u = findUser(trim(str(b, "loginName")));
		String psw = str(b, "loginPsw");
		if (u == null || psw == null || !psw.equals(u.password))
			throw new IllegalArgumentException("登录失败，账号或密码错误！");
		String token = UUID.randomUUID().toString();
		tokens.put(token, u.uid);
		return gson.toJson(userJson(u, token));
	}

	/** Ends the session of the token sent; without a valid one, every session of LogoutInfo's uid */
	private String logout(Request r)
	{
		if (r.caller != null)
			tokens.remove(r.token);
		else
			tokens.values().removeIf(str(r.json(), "uid")::equals);
		return "1";
	}

	private String register(Request r)
	{
		JsonObject b = r.json();
		String mail = trim(str(b, "user_mail")), phone = trim(str(b, "phoneNum")), invite = trim(str(b, "inviteCode"));
		String sms = trim(str(b, "phoneSms"));
		String result;
		if (mail == null || !mail.matches(MAIL_PATTERN))
			result = "-1";
		else if (findUser(mail) != null)
			result = "0";
		else if (flag("REGISTER_INVITE_CODE_REQUIRED") && (invite == null || !users.containsKey(invite)))
			result = "-5";
		else if (phone != null && userByPhone(phone) != null)
			result = "-3";
		else if (flag("REGISTER_SMS_VERIFY_ENABLED") && (phone == null || sms == null || !sms.equals(smsCodes.get(phone))))
			result = "-2";
		else
		{
			result = addUser(mail, str(b, "user_psw"), str(b, "nickname"));
			users.get(result).sex = str(b, "user_sex");
			users.get(result).phone = phone;
			smsCodes.remove(phone);
		}
		return gson.toJson(map("new_uid", result));
	}

	private String sendSmsCode(Request r)
	{
		String phone = trim(str(r.json(), "phone_num"));
		if (phone == null || !phone.matches("\\d{11}"))
			return gson.toJson(map("code", "0", "desc", "手机号码格式不正确"));
		if (userByPhone(phone) != null)
			return gson.toJson(map("code", "-1"));
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[chat server stand-in] SMS code for " + phone + ": " + code);
		return gson.toJson(map("code", "1"));
	}

	/** newData is the bare mail address; a reset mail is "sent" only to a registered one */
	private String forgotPassword(Request r)
	{
		User u = userByMail(trim(r.data));
		if (u != null)
		{
			resetMails.add(u.mail);
			System.out.println("[chat server stand-in] password reset mail to " + u.mail);
		}
		return "1";
	}

	/** newData is the bare uid: the user's friends, with liveStatus and the user's remark, mobile and desc of each */
	private String friendsOfUser(Request r)
	{
		String uid = trim(r.data);
		List<Object> list = new ArrayList<>();
		for (String friend : friends.getOrDefault(uid, Set.of()))
		{
			Map<String, Object> m = listedUser(users.get(friend));
			m.putAll(friendRemarks.getOrDefault(uid + " " + friend, Map.of()));
			list.add(m);
		}
		return gson.toJson(list);
	}

	/** The users but local_uid of sex_condition ("0" or "1", else any), for online_condition "1" those on IM */
	private String searchUsers(Request r)
	{
		JsonObject b = r.json();
		String sex = str(b, "sex_condition");
		boolean onlineOnly = "1".equals(str(b, "online_condition"));
		List<Object> list = new ArrayList<>();
		for (User u : users.values())
		{
			if (!u.uid.equals(str(b, "local_uid")) && (sex == null || !sex.matches("[01]") || sex.equals(u.sex))
					&& (!onlineOnly || imRelay.isOnline(u.uid)))
				list.add(listedUser(u));
		}
		return gson.toJson(list);
	}

	/** The caller's nickname (not blank) and sex */
	private String updateProfile(Request r)
	{
		JsonObject b = r.json();
		String nick = trim(str(b, "nickName")), sex = str(b, "sex");
		if (nick == null)
			return "0";
		User u = users.get(r.caller);
		u.nickname = nick;
		u.sex = sex != null ? sex : u.sex;
		return "1";
	}

	/** "0" when old_psw is not the caller's password or psw is empty; else psw is the login password from now on */
	private String changePassword(Request r)
	{
		JsonObject b = r.json();
		User u = users.get(r.caller);
		String old = str(b, "old_psw"), psw = str(b, "psw");
		if (old == null || !old.equals(u.password) || psw == null || psw.isEmpty())
			return "0";
		u.password = psw;
		return "1";
	}

	/** The caller's signature (UserEntity.whatsUp) */
	private String updateWhatsUp(Request r)
	{
		users.get(r.caller).whatsUp = str(r.json(), "whats_up");
		return "1";
	}

	/** The caller's description (UserEntity.userDesc) */
	private String updateUserDesc(Request r)
	{
		users.get(r.caller).userDesc = str(r.json(), "user_desc");
		return "1";
	}

	/** The caller befriends friend_user_uid, keeping its remark, mobile and description of that friend */
	private String addFriend(Request r)
	{
		JsonObject b = r.json();
		String to = str(b, "friend_user_uid");
		if (!users.containsKey(to) || to.equals(r.caller))
			return "0";
		makeFriends(r.caller, to);
		friendRemarks.put(r.caller + " " + to, map("friendRemark", str(b, "remark"),
				"friendMobileNum", str(b, "mobile_num"), "friendMoreDesc", str(b, "more_desc")));
		return "1";
	}

	/** An invitation mail to receiver_mail, "sent" like the reset mails */
	private String inviteByMail(Request r)
	{
		String to = trim(str(r.json(), "receiver_mail"));
		if (to == null || !to.matches(MAIL_PATTERN))
			return "0";
		inviteMails.add(to);
		System.out.println("[chat server stand-in] invitation mail from " + users.get(r.caller).nickname + " to " + to);
		return "1";
	}

	/** Pushes the caller's UserEntity (ex10 the time) as a friend request to the user of friend_mail or friend_uid */
	private String requestFriend(Request r)
	{
		JsonObject b = r.json();
		User to = "1".equals(str(b, "use_mail")) ? userByMail(trim(str(b, "friend_mail")))
				: users.get(trim(str(b, "friend_uid")));
		if (to == null || to.uid.equals(r.caller))
			return "0";
		Map<String, Object> from = userJson(users.get(r.caller), null);
		from.put("ex10", String.valueOf(System.currentTimeMillis()));
		imRelay.push(to.uid, TYPE_FRIEND_REQUEST, gson.toJson(from));
		return "1";
	}

	/** The caller's resource: resourceId (the file's md5), fileName, resType */
	private String reportResource(Request r)
	{
		JsonObject b = r.json();
		String id = trim(str(b, "resourceId"));
		if (id == null)
			return "0";
		resources.computeIfAbsent(r.caller, k -> new ArrayList<>())
				.add(map("resourceId", id, "fileName", str(b, "fileName"), "resType", str(b, "resType")));
		return "1";
	}

	/** Deletes the caller's resources of res_type; "0" when there were none */
	private String deleteResources(Request r)
	{
		String type = str(r.json(), "res_type");
		return resources.getOrDefault(r.caller, new ArrayList<>()).removeIf(m -> type.equals(m.get("resType")))
				? "1" : "0";
	}

	/** The user's resources counted per type: {resType: count} */
	private String countResources(Request r)
	{
		Map<Object, Integer> counts = new LinkedHashMap<>();
		for (Map<String, Object> m : resources.getOrDefault(str(r.json(), "user_uid"), List.of()))
			counts.merge(m.get("resType"), 1, Integer::sum);
		return gson.toJson(counts);
	}

	/** "1" when a reported resource's id is file_md5, else "0" */
	private String isFileStored(Request r)
	{
		String md5 = str(r.json(), "file_md5");
		for (List<Map<String, Object>> list : resources.values())
		{
			for (Map<String, Object> m : list)
			{
				if (m.get("resourceId").equals(md5))
					return "1";
			}
		}
		return "0";
	}

	private String userProfile(Request r)
	{
		User u = users.get(trim(str(r.json(), "user_uid")));
		return u == null ? "0" : gson.toJson(userJson(u, null));
	}

	private String userGifts(Request r)
	{
		List<Object> list = new ArrayList<>();
		heldGifts.getOrDefault(trim(str(r.json(), "user_uid")), Map.of())
				.forEach((ident, count) -> list.add(map("gift_ident", ident, "count", count)));
		return gson.toJson(list);
	}

	/** The caller gives dest_uid one gift of the catalogue: recorded and added to the receiver's held gifts */
	private String sendGift(Request r)
	{
		JsonObject b = r.json();
		String to = str(b, "dest_uid"), ident = str(b, "gift_ident");
		if (!users.containsKey(to) || GIFTS.stream().noneMatch(g -> g.get("gift_ident").equals(ident)))
			return "0";
		sentGifts.add(map("src_uid", r.caller, "dest_uid", to, "gift_ident", ident));
		heldGifts.computeIfAbsent(to, k -> new LinkedHashMap<>()).merge(ident, 1, Integer::sum);
		return "1";
	}

	/** How many of gif_ident local_uid holds */
	private String giftCount(Request r)
	{
		JsonObject b = r.json();
		Map<String, Integer> held = heldGifts.getOrDefault(str(b, "local_uid"), new HashMap<>());
		return String.valueOf(held.getOrDefault(str(b, "gif_ident"), 0));
	}

	/** The gifts the user sent, or also those it received */
	private String giftRecords(String uid, boolean sentOnly)
	{
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : sentGifts)
		{
			if (g.get("src_uid").equals(uid) || !sentOnly && g.get("dest_uid").equals(uid))
				list.add(g);
		}
		return gson.toJson(list);
	}

	// ---------------------------------------------------------------- groups: queries

	private String groupsOfUser(Request r)
	{
		String uid = trim(r.data);
		List<Object> list = new ArrayList<>();
		for (Group g : groups.values())
		{
			if (g.members.containsKey(uid))
				list.add(groupJson(g, uid));
		}
		return gson.toJson(list);
	}

	private String queryGroupByUser(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "gid"));
		String uid = str(b, "my_user_id");
		return g == null || !g.members.containsKey(uid) ? "0" : gson.toJson(groupJson(g, uid));
	}

	/** "1" when the user is on the group's mute list, else "0" */
	private String queryGroupUser(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "gid"));
		return g != null && g.muted.contains(str(b, "user_uid")) ? "1" : "0";
	}

	/** All members, or only the muted ones, as GroupMemberEntity objects ("[]" for no group) */
	private String memberList(Group g, boolean mutedOnly)
	{
		List<Object> list = new ArrayList<>();
		if (g != null)
		{
			for (String uid : mutedOnly ? g.muted : g.members.keySet())
				list.add(map("user_uid", uid, "nickname", users.get(uid).nickname,
						"nickname_ingroup", g.members.get(uid), "g_id", g.gid));
		}
		return gson.toJson(list);
	}

	// ---------------------------------------------------------------- groups: changes

	/** members is a JSON string of GroupMemberEntity objects; the caller becomes the owner */
	private String createGroup(Request r)
	{
		JsonObject b = r.json();
		List<String> uids = new ArrayList<>();
		for (JsonElement e : array(b, "members"))
			uids.add(str(e.getAsJsonObject(), "user_uid"));
		String ownerName = trim(str(b, "owner_nickname"));
		Group g = newGroup(r.caller, ownerName != null ? ownerName : users.get(r.caller).nickname, uids);
		if (g == null)
			return "0";
		notifyGroup(g.gid, "invited", map("invite_uid", r.caller, "invite_nickname", g.ownerName,
				"g_name", g.name, "members", new ArrayList<>(g.members.keySet())));
		return gson.toJson(groupJson(g, r.caller));
	}

	/** members is a JSON string of [gid, uid, nickname] triples */
	private String invite(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "invite_to_gid"));
		if (g == null || !g.members.containsKey(r.caller))
			return "0";
		List<String> added = new ArrayList<>();
		for (String uid : tripleUids(b))
		{
			if (users.containsKey(uid) && g.members.putIfAbsent(uid, "") == null)
				added.add(uid);
		}
		if (!added.isEmpty())
			notifyGroup(g.gid, "invited", map("invite_uid", r.caller, "invite_nickname", str(b, "invite_nickname"),
					"g_name", g.name, "members", added));
		return "1";
	}

	/** Removing only oneself is leaving; only the owner removes others; the owner cannot leave */
	private String removeMembers(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "gid"));
		List<String> uids = tripleUids(b);
		if (g == null || !g.members.containsKey(r.caller) || uids.contains(g.ownerUid))
			return "0";
		boolean leave = uids.equals(List.of(r.caller));
		if (!leave && !r.caller.equals(g.ownerUid))
			return "2";
		List<String> removed = new ArrayList<>();
		for (String uid : uids)
		{
			if (g.members.remove(uid) != null)
				removed.add(uid);
			g.muted.remove(uid);
		}
		notifyGroup(g.gid, leave ? "left" : "removed", map("del_opr_uid", r.caller,
				"del_opr_nickname", str(b, "del_opr_nickname"), "members", removed));
		return "1";
	}

	/** "1" ok, "2" the caller is not the owner, "3" the target is not in the group */
	private String transferOwner(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "g_id"));
		String no = notOwner(g, r.caller), to = str(b, "new_owner_uid");
		if (no != null)
			return no;
		if (!g.members.containsKey(to))
			return "3";
		String toName = trim(str(b, "new_owner_nickname"));
		g.ownerUid = to;
		g.ownerName = toName != null ? toName : users.get(to).nickname;
		notifyGroup(g.gid, "transfer", map("old_owner_uid", r.caller, "new_owner_uid", to, "new_owner_nickname", g.ownerName));
		return "1";
	}

	/** dismissGroup: the owner dismisses the group */
	private String dismiss(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "g_id"));
		String no = notOwner(g, r.caller);
		if (no != null)
			return no;
		groups.remove(g.gid);
		notifyGroup(g.gid, "dismiss", map("owner_uid", r.caller, "owner_nickname", str(b, "owner_nickname"),
				"g_name", g.name, "members", new ArrayList<>(g.members.keySet())));
		return "1";
	}

	private String muteAll(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "g_id"));
		String no = notOwner(g, r.caller);
		if (no != null)
			return no;
		g.muteAll = b.get("mute_all").getAsBoolean();
		notifyGroup(g.gid, "mute_all", map("mute_all", g.muteAll));
		return "1";
	}

	/** mute_user_uids is the full new mute list */
	private String muteMembers(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "g_id"));
		String no = notOwner(g, r.caller);
		if (no != null)
			return no;
		g.muted.clear();
		for (JsonElement e : array(b, "mute_user_uids"))
		{
			if (g.members.containsKey(e.getAsString()))
				g.muted.add(e.getAsString());
		}
		notifyGroup(g.gid, "mute_members", map("muted", new ArrayList<>(g.muted)));
		return "1";
	}

	private String unmuteMembers(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "g_id"));
		String no = notOwner(g, r.caller);
		if (no != null)
			return no;
		List<String> unmuted = new ArrayList<>();
		for (JsonElement e : array(b, "unmute_user_uids"))
		{
			if (g.muted.remove(e.getAsString()))
				unmuted.add(e.getAsString());
		}
		notifyGroup(g.gid, "unmute", map("unmuted", unmuted));
		return "1";
	}

	/** Only the owner renames (GroupInfoActivity allows no one else) */
	private String renameGroup(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "gid"));
		String no = notOwner(g, r.caller), name = trim(str(b, "group_name"));
		if (no != null)
			return no;
		if (name == null)
			return "0";
		g.name = name;
		notifyGroup(g.gid, "renamed", map("g_name", name, "modify_by_uid", r.caller,
				"modify_by_nickname", str(b, "modify_by_nickname")));
		return "1";
	}

	/** The caller's own nickname in the group */
	private String setMyNickname(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "gid"));
		if (g == null || !g.members.containsKey(r.caller))
			return "0";
		String nick = trim(str(b, "nickname_ingroup"));
		g.members.put(r.caller, nick != null ? nick : "");
		return "1";
	}

	private String updateNotice(Request r)
	{
		JsonObject b = r.json();
		Group g = groups.get(str(b, "g_id"));
		String no = notOwner(g, r.caller), notice = str(b, "g_notice");
		if (no != null)
			return no;
		g.notice = notice != null ? notice : "";
		g.noticeUid = r.caller;
		g.noticeNick = g.members.get(r.caller).isEmpty() ? users.get(r.caller).nickname : g.members.get(r.caller);
		g.noticeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		notifyGroup(g.gid, "notice", map("g_notice", g.notice, "g_notice_updateuid", g.noticeUid,
				"g_notice_updatenick", g.noticeNick, "g_notice_updatetime", g.noticeTime));
		return "1";
	}

	// ---------------------------------------------------------------- helpers

	/** A new group of the owner and the existing users among uids; null unless someone joins the owner */
	private Group newGroup(String ownerUid, String ownerName, List<String> uids)
	{
		Group g = new Group();
		g.ownerUid = ownerUid;
		g.ownerName = ownerName;
		g.members.put(ownerUid, "");
		for (String uid : uids)
		{
			if (users.containsKey(uid))
				g.members.putIfAbsent(uid, "");
		}
		if (g.members.size() < 2)
			return null;
		List<String> names = new ArrayList<>();
		for (String uid : g.members.keySet())
		{
			if (names.size() < 3)
				names.add(users.get(uid).nickname);
		}
		g.gid = String.valueOf(nextGid++);
		g.name = String.join("、", names);
		g.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		groups.put(g.gid, g);
		return g;
	}

	/** "0" when there is no such group, "2" when the caller is not its owner, else null */
	private static String notOwner(Group g, String caller)
	{
		return g == null ? "0" : g.ownerUid.equals(caller) ? null : "2";
	}

	/** GroupEntity JSON as the user sees it */
	private Map<String, Object> groupJson(Group g, String uid)
	{
		return map("g_id", g.gid, "g_name", g.name, "g_owner_user_uid", g.ownerUid, "g_owner_name", g.ownerName,
				"g_member_count", String.valueOf(g.members.size()), "g_mute_all", g.muteAll ? "1" : "0",
				"g_notice", g.notice, "g_notice_updateuid", g.noticeUid, "g_notice_updatenick", g.noticeNick,
				"g_notice_updatetime", g.noticeTime, "nickname_ingroup", g.members.getOrDefault(uid, ""),
				"create_time", g.createTime);
	}

	/** UserEntity JSON; with a token (the login reply) it also carries the password and the token */
	private static Map<String, Object> userJson(User u, String token)
	{
		Map<String, Object> m = map("user_uid", u.uid, "nickname", u.nickname, "user_mail", u.mail,
				"user_sex", u.sex, "phoneNum", u.phone, "whatsUp", u.whatsUp, "userDesc", u.userDesc);
		if (token != null)
		{
			m.put("userPsw", u.password);
			m.put("token", token);
		}
		return m;
	}

	/** UserEntity JSON of a listed user, liveStatus 1 while connected over IM */
	private Map<String, Object> listedUser(User u)
	{
		Map<String, Object> m = userJson(u, null);
		m.put("liveStatus", imRelay.isOnline(u.uid) ? 1 : 0);
		return m;
	}

	private User findUser(String mailOrUid)
	{
		return users.containsKey(mailOrUid) ? users.get(mailOrUid) : userByMail(mailOrUid);
	}

	private User userByMail(String mail)
	{
		for (User u : users.values())
		{
			if (u.mail.equalsIgnoreCase(mail))
				return u;
		}
		return null;
	}

	private User userByPhone(String phone)
	{
		for (User u : users.values())
		{
			if (phone.equals(u.phone))
				return u;
		}
		return null;
	}

	private boolean flag(String key)
	{
		Object v = config.get(key);
		return v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v));
	}

	/** The uids (index 1) of a JSON string of [gid, uid, nickname] triples */
	private static List<String> tripleUids(JsonObject b)
	{
		List<String> uids = new ArrayList<>();
		for (JsonElement e : array(b, "members"))
			uids.add(e.getAsJsonArray().get(1).getAsString());
		return uids;
	}

	/** A JSON array sent either as an array or as a JSON string of one */
	private static JsonArray array(JsonObject o, String key)
	{
		JsonElement e = o.get(key);
		return e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
	}

	private static String str(JsonObject o, String key)
	{
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int intOf(JsonObject o, String key)
	{
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? UNSET : e.getAsInt();
	}

	/** Trimmed, or null when null or blank */
	private static String trim(String s)
	{
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	private static Map<String, Object> map(Object... keysAndValues)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
