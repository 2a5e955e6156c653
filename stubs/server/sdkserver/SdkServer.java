/*
 * Stand-in for the SDK's server behind api.example and api.game-sdk.example, which can not be had
 * here. Tests start it on 127.0.0.1:443 (HTTPS only); it keeps users, tokens, roles and
 * orders in memory and answers in the forms that InitImpl, LoginImpl, PassInfoImpl and PayImpl read.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer implements HttpHandler {
	/** The game's appKey, as in the manifest: it checks the signs and encrypts the passwords. */
	public static final String APP_KEY = "fq2026gamekey";
	public static final String PAY_RESULT_URL = "https://api.example/v3/ysdk/payresult";

	// settings
	public final Set<Integer> channels = new HashSet<>(Arrays.asList(1001));
	public int update;
	public String updateVersion = "";
	public String updateNotice = "";
	public String updateUrl = "";
	public int canSwitch;

	// what it keeps
	public final Map<String, User> users = new HashMap<>();
	public final Map<String, User> tokens = new HashMap<>();
	public final Map<Integer, JSONObject> roles = new HashMap<>();
	public final Map<String, JSONObject> orders = new HashMap<>();
	public final Set<String> paidExinfos = new HashSet<>();

	private HttpsServer https;

	public static class User {
		public final int userid;
		public final String username;
		public final String password;

		User(int userid) {
			this.userid = userid;
			this.username = "fq" + userid;
			this.password = random().substring(0, 8);
		}
	}

	/** Listens on :443 with the keystore that is also the clients' trust store. */
	public static SdkServer start() throws Exception {
		SdkServer server = new SdkServer();
		InetAddress local = InetAddress.getLoopbackAddress();
		server.https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.https.createContext("/", server);
		server.https.start();
		return server;
	}

	public void stop() {
		https.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body).toString();
		} catch (Exception e) {
			answer = null;
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JSONObject answer(String path, String query, String body) throws Exception {
		JSONObject req = new JSONObject(body);
		if (!("sign=" + sign(body)).equals(query)) {
			return answer(0, "签名错误", null);
		}
		switch (path) {
		case "/v3/game/init":
			return init(req);
		case "/v3/ysdk/login":
			return login(req);
		case "/v3/user/playerinfo":
			User player = tokens.get(req.optString("token"));
			if (player == null) {
				return answer(2, "登录已失效", null);
			}
			roles.put(player.userid, req);
			return answer(1, "success", null);
		case "/v3/ysdk/payinit":
			return payInit(req);
		case "/v3/ysdk/payresult":
			JSONObject order = orders.get(req.optString("order_id"));
			if (order == null || !order.getString("token").equals(req.optString("token"))) {
				return answer(0, "订单不存在", null);
			}
			paidExinfos.add(order.optString("exinfo"));
			return answer(1, "success", null);
		default:
			return null;
		}
	}

	private JSONObject init(JSONObject req) throws Exception {
		if (!channels.contains(req.optInt("channel_ad_id"))) {
			return answer(0, "渠道不存在", null);
		}
		JSONObject data = new JSONObject().put("tel", "400-800-1234").put("qq", "800012345")
				.put("platform_service_qq", "800054321");
		for (String page : new String[] {"recommend_game", "gift", "activity", "bbs", "service_center", "agreement",
				"message_center", "last_message"}) {
			data.put(page + "_url", "http://api.example/v3/page/" + page);
		}
		data.put("update", update).put("update_version", updateVersion).put("update_notice", updateNotice)
				.put("update_url", updateUrl);
		return answer(1, "success", data);
	}

	private JSONObject login(JSONObject req) throws Exception {
		String uid = req.optString("ysdk_uid");
		if (uid.isEmpty() || req.optString("ysdk_token").isEmpty()) {
			return answer(0, "缺少YSDK登录信息", null);
		}
		User user = users.computeIfAbsent(req.optString("ysdk_account_type") + ":" + uid, k -> new User(10001 + users.size()));
		String token = random();
		tokens.put(token, user);
		long tstamp = System.currentTimeMillis() / 1000;
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(bytes(APP_KEY)), "AES"));
		return answer(1, "success", new JSONObject().put("userid", user.userid).put("token", token).put("tstamp", tstamp)
				.put("sign", sign(user.userid + ":" + tstamp)).put("username", user.username)
				.put("password", Base64.getEncoder().encodeToString(aes.doFinal(bytes(user.password)))));
	}

	private JSONObject payInit(JSONObject req) throws Exception {
		if (!tokens.containsKey(req.optString("token"))) {
			return answer(2, "登录已失效", null);
		}
		if (req.optInt("amount") <= 0) {
			return answer(0, "金额错误", null);
		}
		String orderId = "FQ" + (orders.size() + 1);
		orders.put(orderId, req);
		return answer(1, "success", new JSONObject().put("order_id", orderId).put("can_switch", canSwitch)
				.put("is_pay_success", paidExinfos.contains(req.optString("exinfo"))).put("callback_url", PAY_RESULT_URL));
	}

	private static JSONObject answer(int errno, String msg, JSONObject data) throws Exception {
		return new JSONObject().put("errno", errno).put("msg", msg).putOpt("data", data);
	}

	/** The DES sign of DesTool: text encrypted with the first 8 bytes of the appKey, as hex. */
	private static String sign(String text) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(bytes(APP_KEY), 8), "DES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : des.doFinal(bytes(text))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
