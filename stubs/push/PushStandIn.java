package stubs.push;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's push server (the WebSocket server that service.PushSocketClient talks to), for runs
 * and tests. It listens on 127.0.0.1 only, on a free port; a run or test stores {@link #uri()} in the setting
 * ConfigKey.PushWsUri.
 * <p>
 * Protocol (JSON text frames {"cmd", "time", "value"}), as PushSocketClient reads and sends it:
 * <ul>
 * <li>client "first" value = deviceId; reply "first" "ok,serverTime,nonce,clientId" (serverTime has no comma)</li>
 * <li>client "first" value = deviceId + "," + RSA hex of the submit data; reply "submit" "0001!ok!interval!clientId".
 * The RSA part is not read: the connection is known by the deviceId sent in clear before the comma, and its AES
 * key is derived from the nonce this server sent, as ServiceUtils.generateAesKey does.</li>
 * <li>client "submit" "0002!..." (heartbeat): reply "submit" "0002!ok!0" (0 = retry count);
 * "9999!...": reply "submit" "9999!ok"; "1000!msgId,sendId" (push received): recorded, no reply</li>
 * <li>{@link #push}: "push" value = AES/ECB hex of {"msg_type","obj_id","msg_id","send_id","msg_time","ticker",
 * "title","content"}, where content is the JSON text {"content","action"[,"uri","filename","ver"]}.</li>
 * </ul>
 * Under Robolectric the client derives that same key only with @ConscryptMode(ConscryptMode.Mode.OFF): Conscrypt's
 * SHA1PRNG (first provider by default) ignores the seed, and no push could be decrypted.
 */
public final class PushStandIn {

	/** Heartbeat interval (seconds) handed to clients, PushState's own default. */
	public static final int INTERVAL_SECONDS = 5 * 60;

	/** One connection: what the server gave it and the device id it sent in clear. */
	private static final class Session {
		String deviceId = "";
		String clientId;
		String nonce;
		String aesKey;
		boolean submitted;
	}

	private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<WebSocket, Session>();
	private final List<String> acknowledged = new CopyOnWriteArrayList<String>();
	private final AtomicInteger clientSeq = new AtomicInteger();
	private final AtomicInteger msgSeq = new AtomicInteger();
	private final AtomicInteger handshakes = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception startError;
	private final WebSocketServer server;

	private PushStandIn() {
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onStart() {
				started.countDown();
			}

			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				sessions.put(conn, new Session());
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				sessions.remove(conn);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				try {
					handle(conn, message);
				} catch (JSONException | GeneralSecurityException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				if (conn == null) {
					startError = ex;
					started.countDown();
				}
			}
		};
		server.setReuseAddr(true);
		server.setDaemon(true);
	}

	/** Starts a stand-in on 127.0.0.1 and a free port; returns once it listens. */
	public static PushStandIn start() {
		PushStandIn standIn = new PushStandIn();
		standIn.server.start();
		try {
			if (!standIn.started.await(10, TimeUnit.SECONDS) || standIn.startError != null) {
				throw new IllegalStateException("push stand-in did not start", standIn.startError);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		return standIn;
	}

	/** The address to store in ConfigKey.PushWsUri. */
	public String uri() {
		return "ws://127.0.0.1:" + server.getPort() + "/push";
	}

	public void stop() {
		try {
			server.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Device ids of the connections that finished the handshake. */
	public List<String> connectedDevices() {
		List<String> ids = new ArrayList<String>();
		for (Session session : sessions.values()) {
			if (session.submitted) {
				ids.add(session.deviceId);
			}
		}
		return ids;
	}

	/** How many connections have finished the handshake so far (a client that rebinds connects anew). */
	public int handshakes() {
		return handshakes.get();
	}

	/** msg_ids that clients confirmed ("submit" 1000), i.e. that a client took as its own. */
	public List<String> acknowledged() {
		return new ArrayList<String>(acknowledged);
	}

	/**
	 * Pushes a message. When a connected device has this id, it goes as msg_type "dev" to that device only;
	 * otherwise as msg_type "user" to every connected client, each of which keeps it only if its bound user id
	 * (PushState.userId) matches. action as PushSocketClient switches on: "open app", "open msg", "download",
	 * "install", "none".
	 *
	 * @return the msg_id, or null when no client was connected
	 */
	public String push(String deviceOrUserId, String title, String content, String action) {
		return push(deviceOrUserId, title, content, action, null, null, null);
	}

	/** As {@link #push(String, String, String, String)}, with the uri, filename and ver that "download" and "install" read. */
	public String push(String deviceOrUserId, String title, String content, String action, String uri, String fileName,
			String ver) {
		List<Map.Entry<WebSocket, Session>> targets = new ArrayList<Map.Entry<WebSocket, Session>>();
		for (Map.Entry<WebSocket, Session> entry : sessions.entrySet()) {
			if (entry.getValue().submitted && entry.getValue().deviceId.equals(deviceOrUserId)) {
				targets.add(entry);
			}
		}
		String msgType = "dev";
		if (targets.isEmpty()) {
			msgType = "user";
			for (Map.Entry<WebSocket, Session> entry : sessions.entrySet()) {
				if (entry.getValue().submitted) {
					targets.add(entry);
				}
			}
		}
		if (targets.isEmpty()) {
			return null;
		}
		String msgId = String.valueOf(msgSeq.incrementAndGet());
		try {
			JSONObject body = new JSONObject();
			body.put("content", content);
			body.put("action", action);
			if (uri != null) {
				body.put("uri", uri);
				body.put("filename", fileName);
				body.put("ver", ver);
			}
			JSONObject data = new JSONObject();
			data.put("msg_type", msgType);
			data.put("obj_id", deviceOrUserId);
			data.put("msg_id", msgId);
			data.put("send_id", "s" + msgId);
			data.put("msg_time", now());
			data.put("ticker", title);
			data.put("title", title);
			data.put("content", body.toString());
			for (Map.Entry<WebSocket, Session> target : targets) {
				send(target.getKey(), "push", aesEncrypt(target.getValue().aesKey, data.toString()));
			}
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return msgId;
	}

	private void handle(WebSocket conn, String message) throws JSONException, GeneralSecurityException {
		Session session = sessions.get(conn);
		if (session == null) {
			return;
		}
		JSONObject obj = new JSONObject(message);
		String cmd = obj.optString("cmd");
		String value = obj.optString("value");
		if ("first".equals(cmd)) {
			if (session.nonce == null) {
				// first step: hand out the client number and this session's nonce
				session.deviceId = value;
				session.clientId = String.valueOf(clientSeq.incrementAndGet());
				byte[] nonce = new byte[16];
				random.nextBytes(nonce);
				session.nonce = toHex(nonce);
				session.aesKey = generateAesKey(session.nonce);
				send(conn, "first", "ok," + now() + "," + session.nonce + "," + session.clientId);
			} else {
				// second step: deviceId in clear, then the RSA-encrypted submit data (not read)
				int comma = value.indexOf(',');
				session.deviceId = comma < 0 ? value : value.substring(0, comma);
				session.submitted = true;
				handshakes.incrementAndGet();
				send(conn, "submit", "0001!ok!" + INTERVAL_SECONDS + "!" + session.clientId);
			}
		} else if ("submit".equals(cmd)) {
			String[] parts = value.split("!", -1);
			switch (parts[0]) {
				case "0002":
					send(conn, "submit", "0002!ok!0");
					break;
				case "9999":
					send(conn, "submit", "9999!ok");
					break;
				case "1000":
					if (parts.length > 1) {
						acknowledged.add(parts[1].split(",", -1)[0]);
					}
					break;
				default:
					break;
			}
		}
	}

	private void send(WebSocket conn, String cmd, String value) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("cmd", cmd);
		obj.put("time", now());
		obj.put("value", value);
		conn.send(obj.toString());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The key ServiceUtils.generateAesKey derives from the nonce: 128-bit AES key drawn from SHA1PRNG seeded with
	 * the nonce's UTF-8 bytes. The JDK's own providers are named, since only their SHA1PRNG is seedable this way.
	 */
	private static String generateAesKey(String nonce) throws GeneralSecurityException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES", "SunJCE");
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
		secureRandom.setSeed(nonce.getBytes(StandardCharsets.UTF_8));
		kgen.init(128, secureRandom);
		return toHex(kgen.generateKey().getEncoded());
	}

	/** Counterpart of ServiceUtils.aesDecrypt: AES (ECB, PKCS5 padding) with the hex key, hex out. */
	private static String aesEncrypt(String aesKey32, String content) throws GeneralSecurityException {
		byte[] key = new byte[aesKey32.length() / 2];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(aesKey32.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return toHex(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
