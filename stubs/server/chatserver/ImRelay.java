package chatserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import im.ImMessageRouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chat server's IM side, part of ChatServerStub and sharing its state (login tokens, friends, group
 * members): a TCP server on 127.0.0.1 speaking the wire format of the IM client stand-in (stubs/imclient/ImClient).
 * A connection logs in with a uid and that user's REST login token. A sent message is relayed and acknowledged ("ack")
 * or refused ("nack"): a group chat message (ImMessageRouter.TYPE_GROUP_CHAT, "to" a gid) goes to the group's other
 * connected members when the sender is a member, one to the world chat gid to every other connected user; any other
 * type goes to the user named by "to" when that user is connected. When a user's connection opens or closes, the
 * user's connected friends get USER_ONLINE / USER_OFFLINE. ChatServerStub pushes its group notices through push().
 */
class ImRelay
{
	private static class Connection
	{
		final Socket socket;
		final Writer out;

		Connection(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		void write(JsonObject o)
		{
			synchronized (out)
			{
				try
				{
					out.write(o.toString() + "\n");
					out.flush();
				}
				catch (IOException e)
				{
					// the reading thread sees the closed link and unregisters it
				}
			}
		}
	}

	private final ChatServerStub server;
	private final ServerSocket serverSocket;
	/** uid -> its connection (a newer login replaces an older one) */
	private final Map<String, Connection> online = new ConcurrentHashMap<>();

	ImRelay(ChatServerStub server, int port) throws IOException
	{
		this.server = server;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptLoop, "im-relay-accept");
	}

	int getPort()
	{
		return serverSocket.getLocalPort();
	}

	void stop() throws IOException
	{
		serverSocket.close();
		for (Connection c : online.values())
			c.socket.close();
	}

	boolean isOnline(String uid)
	{
		return online.containsKey(uid);
	}

	/** Sends a message from the server ("0") to a user; nothing happens when the user is not connected */
	void push(String uid, int type, String data)
	{
		deliver(uid, type, "0", UUID.randomUUID().toString(), data);
	}

	private void acceptLoop()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket s = serverSocket.accept();
				daemon(() -> serve(s), "im-relay-connection");
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket)
	{
		String uid = null;
		Connection c = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
		{
			c = new Connection(socket);
			JsonObject login = JsonParser.parseString(in.readLine()).getAsJsonObject();
			if (!"login".equals(str(login, "op")) || !server.isLoginToken(str(login, "uid"), str(login, "token")))
			{
				c.write(op("login_fail", null));
				return;
			}
			uid = str(login, "uid");
			c.write(op("login_ok", null));
			online.put(uid, c);
			tellFriends(uid, ImMessageRouter.TYPE_USER_ONLINE);

			String line;
			while ((line = in.readLine()) != null)
			{
				JsonObject m = JsonParser.parseString(line).getAsJsonObject();
				if (!"send".equals(str(m, "op")))
					continue;
				String fp = str(m, "fp");
				boolean relayed = relay(uid, m.get("type").getAsInt(), str(m, "to"), fp, str(m, "data"));
				c.write(op(relayed ? "ack" : "nack", fp));
			}
		}
		catch (IOException | RuntimeException e)
		{
			// link closed or malformed: drop the connection
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
			if (uid != null && online.remove(uid, c))
				tellFriends(uid, ImMessageRouter.TYPE_USER_OFFLINE);
		}
	}

	private boolean relay(String from, int type, String to, String fp, String data)
	{
		if (type != ImMessageRouter.TYPE_GROUP_CHAT)
			return deliver(to, type, from, fp, data);
		ArrayList<String> members = new ArrayList<>(GroupEntity.isWorldChat(to) ? online.keySet() : server.getMemberUids(to));
		if (!GroupEntity.isWorldChat(to) && !members.contains(from))
			return false;
		for (String uid : members)
		{
			if (!uid.equals(from))
				deliver(uid, type, from, fp, data);
		}
		return true;
	}

	/** false when the user is not connected */
	private boolean deliver(String uid, int type, String from, String fp, String data)
	{
		Connection c = uid == null ? null : online.get(uid);
		if (c == null)
			return false;
		JsonObject m = op("msg", fp);
		m.addProperty("type", type);
		m.addProperty("from", from);
		m.addProperty("data", data);
		c.write(m);
		return true;
	}

	private void tellFriends(String uid, int type)
	{
		for (String friend : server.getFriendUids(uid))
			push(friend, type, uid);
	}

	private static JsonObject op(String op, String fp)
	{
		JsonObject o = new JsonObject();
		o.addProperty("op", op);
		if (fp != null)
			o.addProperty("fp", fp);
		return o;
	}

	private static String str(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static void daemon(Runnable r, String name)
	{
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
