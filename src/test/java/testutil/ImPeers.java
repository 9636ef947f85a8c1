/*
 * Builds a per-test fixture on the shared server. Two users get a random tag so fixtures never
 * collide; they become friends and join a group owned by the peer. The peer's IM client logs in,
 * and then the app logs in as me. The peer's received messages collect in peerInbox, which
 * nextPeerMessage drains. await and awaitThreadsOf idle the paused main looper so that posted work
 * runs on the test thread. close must follow each test to release the session.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chatserver.ChatServerStub;

import com.google.gson.Gson;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selsatec.chat.network.http.HttpServiceFactory;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;

import im.ImMessageRouter;
import imclient.ImClient;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import session.AppSession;

/**
 * The app's user logged in the way the app does it (REST login, then the session, which connects the IM link), and
 * another connected user (the peer, on the IM client stand-in), friends, both in a group the peer owns.
 */
public class ImPeers
{
	public final ChatServerStub server = TestServer.get();
	public final String me, peer, gid;
	public final String peerToken;
	public final ImClient peerClient;
	/** What the peer received: {type, from, data} */
	public final BlockingQueue<String[]> peerInbox = new LinkedBlockingQueue<>();

	public ImPeers()
	{
		// Eight characters of a random UUID keep addresses unique, since one server serves every
		// fixture in the JVM.
		String tag = UUID.randomUUID().toString().substring(0, 8);
		me = server.addUser("me" + tag + "@test.cn", "psw", "我" + tag);
		peer = server.addUser("peer" + tag + "@test.cn", "psw", "朋友" + tag);
		server.makeFriends(me, peer);
		gid = server.addGroup(peer, "群" + tag, me);
		peerToken = login(peer).getToken();
		peerClient = connect(peer, peerToken);
		// The app's login runs inside awaitThreadsOf, so the threads it starts finish before the
		// fixture is used.
		awaitThreadsOf(() -> session().login(login(me)));
		// the peer hears that I came online once my IM link is up
		assertTrue(nextPeerMessage(ImMessageRouter.TYPE_USER_ONLINE)[2].equals(me));
	}

	public static UserEntity login(String uid)
	{
		LoginInfo2 l = new LoginInfo2();
		l.setLoginName(uid);
		l.setLoginPsw("psw");
		// The uid passed in is used as the login name. The REST reply's return value is a JSON
		// string, which is parsed into the user.
		return HttpRestHelper.parseUserEntity((String) HttpRestHelper.login(l).getReturnValue());
	}

	public ImClient connect(String uid, String token)
	{
		try
		{
			// The record keeps only the type, the sender and the data; the fingerprint is not
			// kept.
			return ImClient.connect("127.0.0.1", server.getImPort(), uid, token, (type, from, fp, data) ->
					peerInbox.add(new String[]{String.valueOf(type), from, data}));
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
	}

	public static AppSession session()
	{
		return MyApplication.getInstance().getNetworkManager();
	}

	/** The peer sends a message to a uid or gid */
	public void send(int type, String to, Object data)
	{
		// A String is sent as it is, so tests can send malformed bodies; anything else goes
		// through Gson. No ack listener is passed, so nothing reports whether the message was
		// relayed.
		peerClient.send(UUID.randomUUID().toString(), type, to, data instanceof String ? (String) data : new Gson().toJson(data), null);
	}

	/** A REST request as the peer: route "processor/job/action", body as JSON */
	public DataFromServer rest(String route, Map<String, Object> body)
	{
		// For example, 1016/24/8 gives processor 1016, job 24 and action 8. A route with fewer
		// than three parts throws.
		String[] ids = route.split("/");
		DataFromClient d = DataFromClient.create().setProcessorId(Integer.parseInt(ids[0]))
				.setJobDispatchId(Integer.parseInt(ids[1])).setActionId(Integer.parseInt(ids[2])).setNewData(new Gson().toJson(body));
		d.setToken(peerToken);
		return HttpServiceFactory.getInstance().getDefaultService().request(d);
	}

	/** The next message of that type the peer receives (others are skipped) */
	public String[] nextPeerMessage(int type)
	{
		// A one-element array lets the lambda keep its result across polls.
		String[][] found = new String[1][];
		await(() -> {
			String[] m;
			// Messages of other types are taken off the queue for good, so a later call cannot
			// find them.
			while (found[0] == null && (m = peerInbox.poll()) != null)
				found[0] = m[0].equals(String.valueOf(type)) ? m : null;
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs the main looper until the condition holds (at most 10 s), and once more for what was posted before */
	public static void await(BooleanSupplier condition)
	{
		// 1000 rounds with a 10 ms sleep give the 10 s limit, not counting the time spent on the
		// condition and on idling.
		for (int i = 0; i < 1000; i++)
		{
			// The condition is read before idling, and idling happens even when it already holds.
			// That way, work posted before it held still runs before returning.
			boolean done = condition.getAsBoolean();
			shadowOf(Looper.getMainLooper()).idle();
			if (done)
				return;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Runs a session call (login, release) in a thread group of its own and waits (at most 10 s) until the threads it
	 * started (the load, the logout) have ended, then runs what they posted to the main looper, so that none of it
	 * reaches the next test. The daemon threads they leave (the IM link's reader, OkHttp's pool) are not waited for.
	 */
	public static void awaitThreadsOf(Runnable sessionCall)
	{
		ThreadGroup group = new ThreadGroup("session call");
		Thread caller = new Thread(group, sessionCall);
		caller.start();
		try
		{
			caller.join();
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		// One slot more than activeCount, because enumerate drops threads that do not fit. Threads
		// that have already ended are not listed and need no wait.
		Thread[] started = new Thread[group.activeCount() + 1];
		int count = group.enumerate(started);
		// Waits only for non-daemon threads. Each round of await also runs what they posted to the
		// looper.
		await(() -> Arrays.stream(started, 0, count).noneMatch(t -> t.isAlive() && !t.isDaemon()));
	}

	public void close()
	{
		awaitThreadsOf(() -> session().release());
		peerClient.close();
	}
}
