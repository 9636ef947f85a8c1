/*
 * Holds one socket with a reader thread and a single daemon worker. connect writes the login line
 * and reads one reply on the caller's thread before starting the reader. send queues the write on
 * the worker, and if there is a listener, also a timeout. pending maps fingerprints to listeners.
 * Whichever of ack, nack, timeout or close removes an entry first is the one that reports, so each
 * listener hears once.
 */
package imclient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM SDK: the app's IM link to the chat server stand-in's IM relay. One TCP connection carrying
 * newline-delimited JSON (UTF-8). The first line logs in: {"op":"login","uid":..,"token":..} (the token the REST login
 * returned), answered by {"op":"login_ok"} or {"op":"login_fail"}. A send is {"op":"send","fp":..,"type":..,"to":..,
 * "data":..}; the server answers {"op":"ack","fp":..} once it relayed it, or {"op":"nack","fp":..}. Received messages
 * are {"op":"msg","type":..,"from":..,"fp":..,"data":..} ("from" is "0" for the server's own notices).
 * Writes and acknowledgement timeouts run on one worker thread; received messages and acknowledgements are handed on
 * from the reading thread.
 */
public class ImClient
{
	/** A send not acknowledged within this time counts as failed */
	public static final long ACK_TIMEOUT_MS = 10000;

	public interface ReceiveListener
	{
		void onReceive(int type, String from, String fingerPrint, String data);
	}

	public interface AckListener
	{
		/** ok: the server relayed the message; false on a nack, a timeout or a closed link */
		void onAck(String fingerPrint, boolean ok);
	}

	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;
	private final ReceiveListener listener;
	private final Map<String, AckListener> pending = new ConcurrentHashMap<>();
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "im-client-worker");
		t.setDaemon(true);
		return t;
	});

	private ImClient(Socket socket, ReceiveListener listener) throws IOException
	{
		this.socket = socket;
		this.listener = listener;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/**
	 * Connects and logs in as uid with its login token.
	 *
	 * @throws IOException when the server cannot be reached or refuses the login
	 */
	public static ImClient connect(String host, int port, String uid, String token, ReceiveListener listener)
			throws IOException
	{
		ImClient c = new ImClient(new Socket(host, port), listener);
		JsonObject login = new JsonObject();
		login.addProperty("op", "login");
		login.addProperty("uid", uid);
		login.addProperty("token", token);
		c.write(login);
		String reply = c.in.readLine();
		if (reply == null || !"login_ok".equals(op(JsonParser.parseString(reply).getAsJsonObject())))
		{
			c.close();
			throw new IOException("IM login refused for uid " + uid);
		}
		Thread reader = new Thread(c::readLoop, "im-client-reader-" + uid);
		reader.setDaemon(true);
		reader.start();
		return c;
	}

	/** Sends a message; ack (may be null) hears once whether the server relayed it */
	public void send(String fingerPrint, int type, String to, String data, AckListener ack)
	{
		JsonObject m = new JsonObject();
		m.addProperty("op", "send");
		m.addProperty("fp", fingerPrint);
		m.addProperty("type", type);
		m.addProperty("to", to);
		m.addProperty("data", data);
		if (ack != null)
			pending.put(fingerPrint, ack);
		try
		{
			if (ack != null)
				worker.schedule(() -> fail(fingerPrint, ack), ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			worker.execute(() -> {
				try
				{
					write(m);
				}
				catch (IOException e)
				{
					fail(fingerPrint, ack);
				}
			});
		}
		catch (RuntimeException e)
		{
			// the link is closed
			fail(fingerPrint, ack);
		}
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// nothing left to do
		}
		worker.shutdownNow();
		for (String fp : pending.keySet())
			finish(fp, false);
	}

	private void readLoop()
	{
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				JsonObject o = JsonParser.parseString(line).getAsJsonObject();
				String op = op(o);
				if ("msg".equals(op))
					listener.onReceive(o.get("type").getAsInt(), str(o, "from"), str(o, "fp"), str(o, "data"));
				else if ("ack".equals(op) || "nack".equals(op))
					finish(str(o, "fp"), "ack".equals(op));
			}
		}
		catch (IOException | RuntimeException e)
		{
			// the link is gone
		}
		close();
	}

	private void finish(String fingerPrint, boolean ok)
	{
		AckListener ack = fingerPrint == null ? null : pending.remove(fingerPrint);
		if (ack != null)
			ack.onAck(fingerPrint, ok);
	}

	/** Fails this send of the fingerprint only (a resend under the same fingerprint keeps its own) */
	private void fail(String fingerPrint, AckListener ack)
	{
		if (ack != null && pending.remove(fingerPrint, ack))
			ack.onAck(fingerPrint, false);
	}

	private void write(JsonObject o) throws IOException
	{
		synchronized (out)
		{
			out.write(o.toString() + "\n");
			out.flush();
		}
	}

	private static String op(JsonObject o)
	{
		return str(o, "op");
	}

	private static String str(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
