package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's API server (the JSON server behind AppConfig.ServerUrls.apiUrls and
 * versionQueryUrls), for runs and tests. It is not the real server: it is written from what the
 * client (account/*, the fee tasks) sends and reads, listens on 127.0.0.1 only, on a free port,
 * over plain HTTP, and keeps its own state in memory: users, sessions, city cards, bank cards,
 * bills, orders, payments, recharges, transfers, issued codes. Its starting data is read from
 * api-data.txt beside this file (format described there).
 * <p>
 * Envelope: POST body did=..&token=..&time=..&content=URL-encoded("k=v&k=v"); success
 * {"result":1,"base":{..},"rCount":n,"cCount":m,"data":[..]}; failure
 * {"result":x,"info":"..","errno":"..","disp":"t"|"d"} with 2 = log in again, 3 = rejected (a
 * token sent from another device, or the first request of a session whose login was ended by the
 * same account's login on another device), 4 = token expired, 0 = the request was refused
 * (business error; the screens show its info on 0).
 * <p>
 * Passwords arrive as the output of the native Api.EncryptPwd and are compared as stored
 * strings; "0" means none. The data file holds plain passwords, turned into the client's form
 * by the passwordForm given to start (by default the NFC stand-in's encoding). No phone or
 * mailbox exists: the codes it issues and the captcha text are read back with lastCode /
 * captchaText. Wallet top-ups raise a card's pendingLoad, which the card-load (IC) paths hand
 * to the chip through CardLoadDesk.
 */
public final class ApiStandIn {

	private static final String PREFIX = "/appfep";
	private static final int REFUSED = 0;
	private static final String OIL_PREFIX = "1000113600";

	// ------------------------------------------------------------------ state

	static final class User {
		String id, name, mobile, email, loginPwd, payPwd, accountId;
		String realName = "", certCode = "", postCode = "", addr = "", linkPhone = "";
		String quesMode = "";                          // "" = no security questions set, "off" = turned off
		String quesTip = "";                           // sent at login while questions are set: asks the user to answer one
		Map<String, String> answers = new HashMap<>();  // question id -> answer
		boolean paySwitch, real, tipSeen;
		long money, points;
	}

	static final class Card {
		String serial, number, hc, name, pwd, owner = "";  // owner: user id, "" = not bound
		String realName = "", certCode = "";
		boolean main, real;
		long balance, deposit, pendingLoad;  // fen; balance includes the deposit
	}

	static final class BankCard {
		String id, owner, number, bankName, type, holder, idNo, phone, usedDay = "";
		long single, daily, usedToday;
	}

	static final class Area {
		int feeId;
		String code, name, head, flag, periods;
	}

	static final class Sub {
		int feeId;
		String serial, code, name;
	}

	static final class Bill {
		int feeId;
		String area, sub, userId, userName, addr;
		long balance;
		List<String[]> items = new ArrayList<>();  // unpaid {period, fen}
	}

	static final class Product {
		String tid, name, desc, price;
		long face;
	}

	static final class Item {  // frequent fee item
		String serial, account, area, sub, extra;
		int feeId;
	}

	static final class Order {  // a queried bill or an applied top-up, waiting for payment
		String lsh, owner, area = "", sub = "", account = "", extra = "";
		Session session;
		int feeId;
		long fee, min, max;
		Bill bill;
		Card card;
		Product product;
		boolean paid;
	}

	/** A multi-step business keyed by its lsh: an issued code, a reset, a recharge, a bind, a transfer, a real-name application. */
	static final class Flow {
		String kind, lsh, userId = "", type = "", target = "", code = "";
		long sentAt, expires;
		boolean ok;
		Map<String, String> v = new HashMap<>();
	}

	static final class Session {
		String did, token, userId = "", cardSerial = "";
		long issued, active;
		boolean replaced;  // its login was ended by the same account's login on another device
	}

	static final class Rec {  // a history row: trade, points, transfer or recharge
		String kind, day, row;
		int feeId;
		Set<String> parties;
	}

	private final Map<String, String> settings = new HashMap<>();
	private String[] newest;  // version;code;name;time;desc
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Card> cards = new LinkedHashMap<>();
	private final Map<String, BankCard> bankCards = new LinkedHashMap<>();
	private final List<String[]> bins = new ArrayList<>();  // prefix, bankName, cardType, quick
	private final List<Area> areas = new ArrayList<>();
	private final List<Sub> subs = new ArrayList<>();
	private final List<Bill> bills = new ArrayList<>();
	private final List<Product> products = new ArrayList<>();
	private final Map<String, Long> oilCards = new LinkedHashMap<>();
	private final Map<String, List<Item>> items = new HashMap<>();  // owner -> frequent items
	private final Map<String, Order> orders = new HashMap<>();
	private final Map<String, Flow> flows = new HashMap<>();
	private final Map<String, String> authByUser = new HashMap<>();  // user id -> lsh of the real-name application
	private final Map<String, Session> sessions = new HashMap<>();
	private final List<Rec> records = new ArrayList<>();
	private final Map<String, String> captchas = new HashMap<>();  // cookie SID -> text
	private final Map<String, String> lastCodes = new HashMap<>();  // phone or e-mail -> code
	private final Set<String> testersApplied = new HashSet<>(), testersApproved = new HashSet<>();
	private String lastCaptcha = "";
	private int tokenAnswer = 0;
	private int seq = 0, itemSeq = 0, bankSeq = 0, userSeq = 0;
	private final Random random = new Random();
	private final UnaryOperator<String> passwordForm;
	private final CardLoadDesk cardLoad = new CardLoadDesk(
			chip -> findCard(chip) == null ? null : findCard(chip).serial,
			chip -> findCard(chip) == null ? 0 : findCard(chip).pendingLoad,
			(chip, fen) -> findCard(chip).pendingLoad -= fen);
	private final byte[] apk;

	private HttpServer server;
	private ExecutorService executor;

	private ApiStandIn(UnaryOperator<String> passwordForm) throws IOException {
		this.passwordForm = passwordForm;
		load(readData());
		apk = makeApk();
	}

	// ------------------------------------------------------------------ public API

	/** The NFC stand-in's (stubs/nfc) Api.EncryptPwd: hex of the pin's bytes XORed with "JftNfcSdkStub". */
	public static final UnaryOperator<String> NFC_STUB_PASSWORD_FORM = pin -> {
		String key = "JftNfcSdkStub";
		StringBuilder sb = new StringBuilder();
		byte[] b = pin.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) sb.append(String.format("%02X", (b[i] ^ key.charAt(i % key.length())) & 0xFF));
		return sb.toString();
	};

	/** Starts with the data file's passwords in the form the NFC stand-in's Api.EncryptPwd gives them. */
	public static ApiStandIn start() throws IOException {
		return start(NFC_STUB_PASSWORD_FORM);
	}

	/** Starts; passwordForm turns a plain data-file password into what the client's Api.EncryptPwd sends. */
	public static ApiStandIn start(UnaryOperator<String> passwordForm) throws IOException {
		ApiStandIn s = new ApiStandIn(passwordForm);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.server.createContext(PREFIX + "/", s::handle);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for AppConfig.ServerUrls.apiUrls. */
	public String apiUrl() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	/** The value for AppConfig.ServerUrls.versionQueryUrls. */
	public String versionQueryUrl() {
		return apiUrl() + "/appSet/queryAppVer";
	}

	/** The last code sent to this phone number or e-mail address, or null. */
	public synchronized String lastCode(String phoneOrEmail) {
		return lastCodes.get(phoneOrEmail);
	}

	/** The captcha text shown to the client holding this cookie ("SID=.." or the bare id), or null. */
	public synchronized String captchaText(String cookie) {
		return cookie == null ? null : captchas.get(cookie.startsWith("SID=") ? cookie.substring(4) : cookie);
	}

	/** The text of the captcha handed out last. */
	public synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** A card's balance in fen (deposit included), by serial, card number or chip number; -1 if unknown. */
	public synchronized long cardBalance(String cardId) {
		Card c = findCard(cardId);
		return c == null ? -1 : c.balance;
	}

	/** The amount in fen that wallet top-ups put aside for the NFC load of this card. */
	public synchronized long pendingLoad(String cardId) {
		Card c = findCard(cardId);
		return c == null ? -1 : c.pendingLoad;
	}

	/** A user's account balance in fen, by user id, name, phone or e-mail; -1 if unknown. */
	public synchronized long accountBalance(String user) {
		User u = findUser(user);
		return u == null ? -1 : u.money;
	}

	/** The amount still due on a bill account, in fen; -1 if unknown. */
	public synchronized long billDue(int feeId, String userId) {
		for (Bill b : bills) {
			if (b.feeId == feeId && b.userId.equals(userId)) return due(b);
		}
		return -1;
	}

	public synchronized long oilBalance(String cardNum) {
		Long v = oilCards.get(oilNumber(cardNum));
		return v == null ? -1 : v;
	}

	/**
	 * What /getToken answers: 0 normally, 2 normally but pushing the newer version (isNew=2),
	 * 5 forced upgrade, 7 tester gating (7 for a device that has not applied, 8 while its
	 * application waits for approveTesters).
	 */
	public synchronized void setTokenAnswer(int mode) {
		tokenAnswer = mode;
	}

	public synchronized void approveTesters() {
		testersApproved.addAll(testersApplied);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			String sid = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					if (part.trim().startsWith("SID=")) sid = part.trim().substring(4);
				}
			}
			synchronized (this) {
				if (sid == null || !captchas.containsKey(sid)) {
					sid = newId(16);
					captchas.put(sid, "");
					ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
				}
			}
			byte[] out;
			String type = "application/json;charset=UTF-8";
			if ("GET".equals(ex.getRequestMethod())) {
				if (path.equals("/getRandCode")) {
					out = captcha(sid);
					type = "image/png";
				} else if (path.equals(apkPath())) {
					out = apk;
					type = "application/vnd.android.package-archive";
				} else {
					ex.sendResponseHeaders(404, -1);
					return;
				}
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				out = answer(path, form(body, true), sid).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} finally {
			ex.close();
		}
	}

	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int result;

		Fail(int result, String info) {
			super(info, null, false, false);
			this.result = result;
		}
	}

	private static Fail fail(String info) {
		return new Fail(REFUSED, info);
	}

	private static final class Reply {
		final Map<String, Object> base = new LinkedHashMap<>();
		final List<Object> data = new ArrayList<>();
		int cCount = 1;

		Reply put(String key, Object value) {
			base.put(key, value);
			return this;
		}
	}

	private synchronized String answer(String path, Map<String, String> body, String sid) {
		try {
			Reply r;
			if (path.equals("/getToken")) {
				r = getToken(body);
			} else if (path.equals("/appSet/queryAppVer")) {
				r = versionQuery(body);
			} else if (path.equals("/deviceDo/applyDevice")) {
				return applyDevice(body);
			} else if (path.startsWith("/open/ic")) {  // card load: the content is the chip's message in hex
				session(body);
				String rv = cardLoad.handle(path, p(body, "content"));
				if (rv == null) throw fail("圈存请求被拒绝");
				r = new Reply().put("rv", rv);
			} else {
				r = call(path, session(body), form(p(body, "content"), false), sid);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("result", 1);
			m.put("base", r.base);
			m.put("rCount", r.data.size());
			m.put("cCount", r.cCount);
			m.put("data", r.data);
			return json(m);
		} catch (Fail f) {
			return failure(f.result, f.getMessage());
		} catch (RuntimeException e) {
			return failure(REFUSED, "请求数据不正确");
		}
	}

	private static String failure(int result, String info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		m.put("info", info);
		m.put("errno", String.format("E%03d", result));
		m.put("disp", result == REFUSED ? "t" : "d");
		return json(m);
	}

	private Reply call(String path, Session s, Map<String, String> c, String sid) {
		switch (path) {
			// setup and common
			case "/open/queryFeeAddr": return queryFeeAddr(c);
			case "/message/sendCode": return sendCode(s, c, sid);
			case "/account/updateUserPwd": return updateUserPwd(s, c);
			case "/account/updateBaseMessage": return updateBaseMessage(s, c);
			case "/account/alipayPwdSwitch": return alipayPwdSwitch(s, c);
			case "/account/querySaleNormList": return querySaleNormList(s, c);
			// account
			case "/open/userLogin": return userLogin(s, c);
			case "/open/userRegister": return userRegister(c);
			case "/account/getUserSafeMessage": needLogin(s); return loginRecord(s);
			case "/account/getMyItems": return getMyItems(s);
			case "/account/deleteMyItems": return deleteMyItems(s, c);
			case "/account/addMyItems": return addMyItems(s, c);
			case "/account/getUserBaseMessage": return getUserBaseMessage(s);
			case "/account/queryRealMessByCard": return queryRealMessByCard(s, c);
			case "/account/getMyBindCard":
			case "/account/getMyBindCard2": return getMyBindCard(s);
			case "/account/bindSubCard": return bindSubCard(s, c);
			case "/account/upGradeMCard": return upGradeMCard(s, c);
			case "/account/cancleSubCard": return cancleSubCard(s, c);
			case "/account/qa_BankCard_query_new": return bankCardList(s);
			case "/account/qa_bankCard_cancle_new": return bankCardCancel(s, c);
			case "/account/tipCheck": return tipCheck(s, c);
			case "/account/userLoginOut": needLogin(s); s.userId = ""; s.cardSerial = ""; return new Reply();
			case "/account/getTradeDetail": return history(s, "trade", c);
			case "/account/getUScoreDetail": needUser(s); return history(s, "points", c);
			case "/account/getBalanceDetail": return history(s, "transfer", c);
			case "/account/getRechargeDetail": return history(s, "recharge", c);
			case "/userAuth/checkAuthStateByLsh": return checkAuthState(s);
			case "/userAuth/seniorAutonymReq": return authApply(s, c);
			case "/userAuth/sendPhoneByUserAuth": return authSendCode(s, c);
			case "/userAuth/comfirmAuth": return authConfirm(s, c);
			// fees and payment
			case "/open/queryPhone": return queryBill(s, 2, c, sid);
			case "/open/queryWater": return queryBill(s, 4, c, sid);
			case "/open/queryElectric": return queryBill(s, 0, c, sid);
			case "/open/queryGas": return queryBill(s, 5, c, sid);
			case "/open/queryFixedTel": return queryBill(s, 3, c, sid);
			case "/open/queryBroadband": return queryBill(s, 1, c, sid);
			case "/account/queryCableTV": return queryBill(s, 9, c, sid);
			case "/account/getSubscribeDate": return applyOil(s, c);
			case "/account/applyElecWallet": return applyWallet(s, c);
			case "/account/applyRechargeMoney": return applyMobileRecharge(s, c);
			case "/account/getPayMode": return getPayMode(s, c);
			case "/account/payPhone": return pay(s, 2, c);
			case "/account/payWater": return pay(s, 4, c);
			case "/account/payElectric": return pay(s, 0, c);
			case "/account/payGas": return pay(s, 5, c);
			case "/account/payFixedTel": return pay(s, 3, c);
			case "/account/payBroadband": return pay(s, 1, c);
			case "/account/payCableTV": return pay(s, 9, c);
			case "/account/rechargeOil": return pay(s, 101, c);
			case "/account/rechargeElecWallet": return pay(s, 102, c);
			case "/account/ComfirmRechargeMoney": return pay(s, 103, c);
			// recharge from bank cards
			case "/account/qa_apply": return rechargeApply(s, c);
			case "/account/qa_bankCard_check": return bankCardCheck(s, c);
			case "/account/qa_bankCard_alipay_request": return rechargeNewCard(s, c);
			case "/account/qa_bdCard_request": return rechargeBoundCard(s, c);
			case "/account/qa_bankCard_bind_request": return bindRequest(s, c);
			case "/account/qa_sendCode": return bankSendCode(s, c);
			case "/account/qa_confirm_bind": return bankConfirm(s, c);
			// transfers
			case "/open/queryCardMoney": return queryCardMoney(s, c);
			case "/open/balance_checkUMessage": return transferDest(c);
			case "/open/balance_checkSrcCard": return transferSource(s, c);
			case "/open/balance_move": return transferMove(s, c);
			// security
			case "/open/updateCardPwd": return updateCardPwd(s, c);
			case "/account/setNewQuestion": return setNewQuestion(s, c);
			case "/open/resetPwd_request": return questionRequest(s, c, sid);
			case "/open/checkQA": return checkQA(c);
			case "/open/resetPwd_checkCode": return resetCheckCode(c);
			case "/account/bindUphone": return bindContact(s, c, "3");
			case "/account/bindUEmail": return bindContact(s, c, "4");
			case "/account/resetPwd_checkMCard": return resetCheckMainCard(s, c);
			case "/open/resetPwd_setPwd": return resetSetPwd(c);
			default: throw fail("不支持的业务: " + path);
		}
	}

	// ------------------------------------------------------------------ token, version, device

	private Reply getToken(Map<String, String> body) {
		Map<String, String> c = form(p(body, "content"), false);
		String did = p(body, "did");
		if (tokenAnswer == 5) throw new Fail(5, "当前版本已停止使用，请升级到新版本");
		if (tokenAnswer == 7 && !testersApproved.contains(did)) {
			if (testersApplied.contains(did)) throw new Fail(8, "测试申请正在审核中");
			throw new Fail(7, "本设备不是测试设备，请先申请测试");
		}
		Session s = sessions.get(p(c, "token"));
		if (s == null || !s.did.equals(did)) {
			s = new Session();
			s.did = did;
		} else {
			sessions.remove(s.token);
			expireLogin(s);
			s.replaced = false;  // LoginStatus below tells it
		}
		s.token = newId(32);
		s.issued = s.active = System.currentTimeMillis();
		sessions.put(s.token, s);
		Set<Integer> feeIds = new LinkedHashSet<>();
		for (Area a : areas) feeIds.add(a.feeId);
		StringBuilder feeAddrVer = new StringBuilder();
		for (int feeId : feeIds) {
			feeAddrVer.append(feeAddrVer.length() > 0 ? "," : "").append(feeId).append('-').append(setting("feeAddrVer"));
		}
		boolean upToDate = versionCode(p(c, "dVer")) >= Integer.parseInt(newest[1]);
		return new Reply().put("token", s.token).put("key", newId(16))
				.put("sessionLayTime", Integer.parseInt(setting("sessionLayTime")))
				.put("loginLayTime", Integer.parseInt(setting("loginLayTime")))
				.put("tokenLayTime", Integer.parseInt(setting("tokenLayTime")))
				.put("bankNewTunnel", setting("bankNewTunnel")).put("safeQuesVer", setting("safeQuesVer"))
				.put("LoginStatus", !s.userId.isEmpty() ? 1 : !s.cardSerial.isEmpty() ? 2 : 0)
				.put("productOff", setting("productOff")).put("feeAddrVer", feeAddrVer.toString())
				.put("isNew", upToDate ? 1 : tokenAnswer == 2 ? 2 : 0);
	}

	private Reply versionQuery(Map<String, String> body) {
		Map<String, String> c = form(p(body, "content"), false);
		boolean upToDate = versionCode(p(c, "dVer")) >= Integer.parseInt(newest[1]);
		return new Reply().put("isNew", upToDate ? 1 : 0).put("ver", Integer.parseInt(newest[1]))
				.put("vName", newest[2]).put("vSize", (apk.length + 1023) / 1024 + "KB").put("vUrl", apkPath())
				.put("vDesc", newest[4]).put("vTime", newest[3]);
	}

	private String applyDevice(Map<String, String> body) {
		Map<String, String> c = form(p(body, "content"), false);
		if (p(c, "applyName").isEmpty() || !p(c, "applyPhone").matches("1\\d{10}")) {
			return failure(REFUSED, "请填写申请人姓名和手机号码");
		}
		testersApplied.add(p(body, "did"));
		return "{\"result\":1,\"info\":" + json("测试申请已提交") + "}";
	}

	/** The version code in a client label like "A2.2.2(7)"; 0 if there is none. */
	private static int versionCode(String label) {
		int open = label.lastIndexOf('('), close = label.lastIndexOf(')');
		try {
			return Integer.parseInt(label.substring(open + 1, close));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private String apkPath() {
		return "/download/jft-A-" + newest[2] + ".apk";
	}

	// ------------------------------------------------------------------ sessions and lookups

	private Session session(Map<String, String> body) {
		Session s = sessions.get(p(body, "token"));
		if (s == null) throw new Fail(4, "令牌无效，请重新获取");
		if (!s.did.equals(p(body, "did"))) throw new Fail(3, "设备与令牌不符，服务器已拒绝");
		if (s.replaced) {
			s.replaced = false;
			throw new Fail(3, "您的账号已在其他设备登录，请重新登录");
		}
		long now = System.currentTimeMillis();
		if (now - s.issued >= minutes("tokenLayTime")) throw new Fail(4, "令牌已过期");
		expireLogin(s);
		s.active = now;
		return s;
	}

	private void expireLogin(Session s) {
		if (System.currentTimeMillis() - s.active > minutes("loginLayTime")) {
			s.userId = "";
			s.cardSerial = "";
		}
	}

	private long minutes(String key) {
		long m = Long.parseLong(setting(key));
		return m <= 0 ? Long.MAX_VALUE : m * 60000;
	}

	private static String owner(Session s) {
		return !s.userId.isEmpty() ? s.userId : s.cardSerial;
	}

	private static void needLogin(Session s) {
		if (owner(s).isEmpty()) throw new Fail(2, "请先登录");
	}

	private User user(Session s) {
		return users.get(s.userId);
	}

	private User needUser(Session s) {
		User u = user(s);
		if (u == null) throw new Fail(2, "请先用户登录");
		return u;
	}

	/** The ids whose history a session sees: the user and its cards, or the logged-in card. */
	private Set<String> parties(Session s) {
		Set<String> set = new HashSet<>();
		set.add(owner(s));
		if (!s.userId.isEmpty()) {
			for (Card c : cardsOf(s.userId)) set.add(c.serial);
		}
		return set;
	}

	private Card findCard(String id) {
		if (id == null || id.isEmpty()) return null;
		for (Card c : cards.values()) {
			if (id.equals(c.serial) || id.equals(c.number) || id.equals(c.hc) || id.equals("33000020" + c.hc)) return c;
		}
		return null;
	}

	private User findUser(String id) {
		if (id == null || id.isEmpty()) return null;
		for (User u : users.values()) {
			if (id.equals(u.id) || id.equals(u.name) || id.equals(u.mobile) || id.equals(u.email)) return u;
		}
		return null;
	}

	/** A user's cards, the main card first. */
	private List<Card> cardsOf(String userId) {
		List<Card> list = new ArrayList<>();
		for (Card c : cards.values()) {
			if (c.owner.equals(userId)) list.add(c.main ? 0 : list.size(), c);
		}
		return list;
	}

	private Card mainCard(String userId) {
		List<Card> list = cardsOf(userId);
		return list.isEmpty() ? null : list.get(0);
	}

	private boolean ownsCard(Session s, Card c) {
		return !s.userId.isEmpty() ? c.owner.equals(s.userId) : c.serial.equals(s.cardSerial);
	}

	/** A stored "0" means the card has no password; a sent "0" is accepted for the logged-in owner's own card. */
	private void checkCardPwd(Session s, Card c, String pwd) {
		if (c.pwd.equals("0")) return;
		if ("0".equals(pwd) && ownsCard(s, c)) return;
		if (!c.pwd.equals(pwd)) throw fail("卡号或卡密码不正确");
	}

	/** The pay password is asked only of a user whose pay-password switch is on. */
	private void checkPayPwd(Session s, String pwd) {
		User u = user(s);
		if (u != null && u.paySwitch && !u.payPwd.equals(pwd)) throw fail("支付密码不正确");
	}

	private void checkCaptcha(String sid, String randCode) {
		if ("FFFF".equals(randCode) || "EEEE".equals(randCode)) return;  // the client's marks for "no picture shown"
		String text = captchas.get(sid);
		if (text == null || text.isEmpty() || !text.equalsIgnoreCase(randCode)) throw fail("验证码不正确");
	}

	private Flow flow(String lsh, String kind, String userId) {
		Flow f = flows.get(lsh);
		if (f == null || !f.kind.equals(kind) || !f.userId.equals(userId)) throw fail("业务流水号无效，请重新办理");
		return f;
	}

	private Flow newFlow(String kind, String userId) {
		Flow f = new Flow();
		f.kind = kind;
		f.lsh = newLsh();
		f.userId = userId;
		flows.put(f.lsh, f);
		return f;
	}

	/** Issues a new code for the flow's target (phone or e-mail). */
	private void issueCode(Flow f) {
		f.code = String.format("%06d", random.nextInt(1000000));
		f.sentAt = System.currentTimeMillis();
		f.expires = f.sentAt + Long.parseLong(setting("codeTimeout")) * 1000;
		lastCodes.put(f.target, f.code);
	}

	private static void checkCode(Flow f, String code) {
		if (f.code.isEmpty() || System.currentTimeMillis() > f.expires) throw fail("校验码已失效，请重新获取");
		if (!f.code.equals(code)) throw fail("校验码不正确");
	}

	// ------------------------------------------------------------------ setup and common

	private Reply queryFeeAddr(Map<String, String> c) {
		int feeId = Integer.parseInt(p(c, "feeId"));
		Reply r = new Reply();
		int n = 0;
		for (Area a : areas) {
			if (a.feeId == feeId) r.put(String.valueOf(++n), a.code + "," + a.name + "," + a.head + "," + a.flag + "," + a.periods);
		}
		r.put("rCount", n);
		for (Sub x : subs) {
			if (x.feeId == feeId) r.data.add(x.serial + "," + x.code + "," + x.name);
		}
		return r;
	}

	private Reply sendCode(Session s, Map<String, String> c, String sid) {
		checkCaptcha(sid, p(c, "randCode"));
		String type = p(c, "bussinessType"), to = p(c, "sendMessageId");
		boolean sms = !"2".equals(p(c, "sendType"));
		User u;
		String target;
		switch (type) {
			case "1":  // register
				if (!to.matches("1\\d{10}") || !sms) throw fail("请输入正确的手机号码");
				if (findUser(to) != null) throw fail("该手机号码已注册");
				u = null;
				target = to;
				break;
			case "2":  // reset login password
			case "5":  // reset pay password
				u = user(s) != null ? user(s) : findUser(to);
				if (u == null) throw fail("用户不存在");
				target = sms ? u.mobile : u.email;
				if (target.isEmpty()) throw fail(sms ? "没有绑定手机" : "没有绑定邮箱");
				break;
			case "3":  // bind phone
				u = needUser(s);
				if (!to.matches("1\\d{10}") || !sms) throw fail("请输入正确的手机号码");
				if (findUser(to) != null && findUser(to) != u) throw fail("该手机号码已被其他用户绑定");
				target = to;
				break;
			case "4":  // bind e-mail
				u = needUser(s);
				if (!to.contains("@") || sms) throw fail("请输入正确的邮箱地址");
				if (findUser(to) != null && findUser(to) != u) throw fail("该邮箱已被其他用户绑定");
				target = to;
				break;
			case "7":
				u = needUser(s);
				if (!sms || u.mobile.isEmpty()) throw fail("没有绑定手机");
				target = u.mobile;
				break;
			default:
				throw fail("不支持的校验业务");
		}
		Flow f = newFlow("code", u == null ? "" : u.id);
		f.type = type;
		f.target = target;
		issueCode(f);
		return new Reply().put("lsh", f.lsh).put("code_timeout", setting("codeTimeout")).put("sendId", target)
				.put("isReal", u != null && u.real ? 1 : 0);
	}

	private Reply updateUserPwd(Session s, Map<String, String> c) {
		User u = needUser(s);
		boolean login = "1".equals(p(c, "bussinessType"));
		String current = login ? u.loginPwd : u.payPwd, src = p(c, "srcPwd"), pwd = p(c, "newPwd");
		if (!current.equals(src)) throw fail(current.equals("0") ? "密码已重置，请重新设置" : "原密码不正确");
		if (pwd.isEmpty() || pwd.equals("0")) throw fail("新密码不能为空");
		if (login) u.loginPwd = pwd;
		else u.payPwd = pwd;
		return new Reply();
	}

	private Reply updateBaseMessage(Session s, Map<String, String> c) {
		User u = needUser(s);
		for (String code : p(c, "singleType").split("\\|")) {
			switch (code) {
				case "0":
					User other = findUser(p(c, "userName"));
					if (p(c, "userName").isEmpty() || (other != null && other != u)) throw fail("用户名已被使用");
					u.name = p(c, "userName");
					break;
				case "1":
				case "2":
				case "3":
					if (u.real) throw fail("已通过实名认证，不能修改实名信息");
					if (code.equals("1")) u.realName = p(c, "userRealName");
					if (code.equals("3")) u.certCode = p(c, "credentialId");
					break;
				case "4": u.linkPhone = p(c, "uLinkPhone"); break;
				case "5": u.postCode = p(c, "uPostCode"); break;
				case "6": u.addr = p(c, "uAddr"); break;
				default: break;
			}
		}
		return new Reply();
	}

	private Reply alipayPwdSwitch(Session s, Map<String, String> c) {
		User u = needUser(s);
		if (u.payPwd.equals("0")) throw fail("请先设置支付密码");
		if ("1".equals(p(c, "switchType"))) {
			u.paySwitch = true;
		} else {
			if (!u.payPwd.equals(p(c, "alipayPwd"))) throw fail("支付密码不正确");
			u.paySwitch = false;
		}
		return new Reply().put("alipaySwith", u.paySwitch ? "1" : "0");
	}

	private Reply querySaleNormList(Session s, Map<String, String> c) {
		needLogin(s);
		Reply r = new Reply();
		int n = 0;
		for (Product x : products) {
			if (x.tid.equals(p(c, "tid"))) r.put(String.valueOf(++n), x.name + "," + x.desc + "," + x.price);
		}
		return r.put("rCount", n);
	}

	// ------------------------------------------------------------------ account

	private Reply userLogin(Session s, Map<String, String> c) {
		String name = p(c, "userName"), pwd = p(c, "userLoginPwd");
		if ("2".equals(p(c, "loginMode"))) {
			Card card = findCard(name);
			if (card == null || card.pwd.equals("0") || !card.pwd.equals(pwd)) throw fail("卡号或卡密码不正确");
			s.userId = "";
			s.cardSerial = card.serial;
		} else {
			User u = findUser(name);
			if (u == null || u.loginPwd.equals("0") || !u.loginPwd.equals(pwd)) throw fail("用户名或密码不正确");
			s.userId = u.id;
			s.cardSerial = "";
		}
		for (Session o : sessions.values()) {  // one device per account: the other device's login ends
			if (!o.did.equals(s.did) && o.userId.equals(s.userId) && o.cardSerial.equals(s.cardSerial)) {
				o.userId = "";
				o.cardSerial = "";
				o.replaced = true;
			}
		}
		return loginRecord(s);
	}

	private Reply loginRecord(Session s) {
		User u = user(s);
		Card card = u != null ? mainCard(u.id) : cards.get(s.cardSerial);
		String mode = u != null ? "1" : card.owner.isEmpty() ? "2" : "3";
		Reply r = new Reply().put("loginMode", mode).put("productOff", setting("productOff"));
		String tipId = "", tip = "";
		if (u != null) {
			List<Card> list = cardsOf(u.id);
			long sum = 0;
			for (Card x : list) sum += x.balance;
			int bankCount = 0;
			for (BankCard b : bankCards.values()) if (b.owner.equals(u.id)) bankCount++;
			String question = setting("safeQuesVer").isEmpty() || u.quesMode.equals("off") ? "" : u.quesMode.isEmpty() ? "0" : u.quesMode;
			r.put("uName", u.name).put("uId", u.id).put("uMobile", u.mobile).put("uEmail", u.email)
					.put("isLoginPwd", u.loginPwd.equals("0") ? "0" : "1").put("isAlipay", u.payPwd.equals("0") ? "0" : "1")
					.put("alipaySwith", u.paySwitch ? "1" : "0").put("wxType", "0")
					.put("userSumMoney", sum + u.money).put("sumCardMoney", sum).put("UserAccountID", u.accountId)
					.put("accountMoney", u.money).put("uPoint", u.points * 100).put("uBonus", 0).put("uCoupon", 0)
					.put("mNewBankCardNum", bankCount).put("mCardNum", list.size())
					.put("isSetQuestion", question).put("safeQuesTip", question.equals("0") ? "为了账户安全，请设置安全问题" : question.isEmpty() ? "" : u.quesTip);
			if (!u.real && !u.tipSeen) {
				tipId = "RN" + u.id;
				tip = "您的账户尚未实名认证，请尽快完成实名认证";
			}
		} else {
			r.put("mCardNum", 1);
			if (mode.equals("3")) r.put("uName", users.get(card.owner).name).put("uId", card.owner);
		}
		if (card != null) {
			r.put("cardSeriNo", card.serial).put("mCard", card.number).put("mCardMoney", card.balance)
					.put("mCardCautionMoney", card.deposit).put("hcCard", "33000020" + card.hc);
		}
		return r.put("itemMac", itemMac(owner(s))).put("realNameId", tipId).put("realNameTip", tip);
	}

	private Reply userRegister(Map<String, String> c) {
		Flow f = flows.get(p(c, "lsh"));
		if (f == null || !f.kind.equals("code") || !f.type.equals("1")) throw fail("请先获取手机校验码");
		checkCode(f, p(c, "phoneCode"));
		if (findUser(f.target) != null) throw fail("该手机号码已注册");
		String pwd = p(c, "userLoginPwd");
		if (pwd.isEmpty() || pwd.equals("0")) throw fail("请设置登录密码");
		Card card = null;
		if (!p(c, "uCardId").isEmpty()) {
			card = findCard(p(c, "uCardId"));
			if (card == null) throw fail("缴费通卡卡号不正确");
			if (!card.owner.isEmpty()) throw fail("该卡已被其他用户绑定");
			if (!card.pwd.equals("0") && !card.pwd.equals(p(c, "uCardPwd"))) throw fail("卡号或卡密码不正确");
		}
		User u = new User();
		u.id = String.valueOf(20000000 + (++userSeq));
		u.name = f.target;
		u.mobile = f.target;
		u.email = "";
		u.loginPwd = pwd;
		u.payPwd = "0";
		u.accountId = "A" + u.id;
		users.put(u.id, u);
		if (card != null) {
			card.owner = u.id;
			card.main = true;
		}
		flows.remove(f.lsh);
		return new Reply().put("uId", u.id);
	}

	private List<Item> items(String owner) {
		return items.computeIfAbsent(owner, k -> new ArrayList<>());
	}

	/** A check value of the frequent items; "" when there are none. */
	private String itemMac(String owner) {
		StringBuilder sb = new StringBuilder();
		for (Item i : items(owner)) sb.append(itemRow(i)).append(';');
		return sb.length() == 0 ? "" : String.format("%08X", sb.toString().hashCode());
	}

	private static String itemRow(Item i) {
		String account = i.feeId == 101 && i.account.length() == 19 && i.account.startsWith(OIL_PREFIX)
				? i.account.substring(OIL_PREFIX.length()) : i.account;
		return i.serial + "," + i.feeId + "," + account + "," + i.area + "," + (i.sub.isEmpty() ? "0" : i.sub) + ","
				+ (i.extra.isEmpty() ? "0" : i.extra);
	}

	/** Adds an order's target to the frequent items; false if it is there already or the list is full (20). */
	private boolean addItem(String owner, Order o) {
		List<Item> list = items(owner);
		for (Item i : list) {
			if (i.feeId == o.feeId && i.account.equals(o.account) && i.area.equals(o.area) && i.sub.equals(o.sub)) return false;
		}
		if (list.size() >= 20) return false;
		Item i = new Item();
		i.serial = String.valueOf(++itemSeq);
		i.feeId = o.feeId;
		i.account = o.account;
		i.area = o.area;
		i.sub = o.sub;
		i.extra = o.extra;
		list.add(i);
		return true;
	}

	private Reply getMyItems(Session s) {
		needLogin(s);
		Reply r = new Reply();
		for (Item i : items(owner(s))) r.data.add(itemRow(i));
		return r.put("itemMac", itemMac(owner(s)));
	}

	private Reply deleteMyItems(Session s, Map<String, String> c) {
		needLogin(s);
		String serial = p(c, "serialNum");
		if (serial.equals("0")) {
			items(owner(s)).clear();
		} else if (!items(owner(s)).removeIf(i -> i.serial.equals(serial))) {
			throw fail("常用项目不存在");
		}
		return new Reply().put("itemMac", itemMac(owner(s)));
	}

	private Reply addMyItems(Session s, Map<String, String> c) {
		needLogin(s);
		Order o = order(s, p(c, "lsh"));
		if (!addItem(owner(s), o)) throw fail(items(owner(s)).size() >= 20 ? "常用项目已满20个" : "已在常用项目中");
		return new Reply().put("itemMac", itemMac(owner(s)));
	}

	private Reply getUserBaseMessage(Session s) {
		User u = needUser(s);
		return new Reply().put("isReal", u.real ? "1" : "0").put("uRealName", u.realName)
				.put("uCredentialsType", u.certCode.isEmpty() ? "" : "01").put("uCredentialsID", u.certCode)
				.put("uPostCode", u.postCode).put("uAddr", u.addr);
	}

	private Reply queryRealMessByCard(Session s, Map<String, String> c) {
		needLogin(s);
		Card card = findCard(p(c, "cardSerino"));
		if (card == null) throw fail("卡号不正确");
		return new Reply().put("isReal", card.real ? 1 : 0).put("certCode", card.certCode)
				.put("naturalName", card.realName).put("idType", "居民身份证");
	}

	/** Rows accountId-number (the card login name)-balance-mainFlag-cardNo-deposit-credit-realFlag-flagged, amounts in fen. */
	private Reply getMyBindCard(Session s) {
		needLogin(s);
		List<Card> list = !s.userId.isEmpty() ? cardsOf(s.userId) : Arrays.asList(cards.get(s.cardSerial));
		Reply r = new Reply();
		for (Card x : list) {
			boolean main = x.main || s.userId.isEmpty();
			r.data.add(x.serial + "-" + x.number + "-" + x.balance + "-" + (main ? "1" : "0") + "-33000020" + x.hc + "-"
					+ x.deposit + "-0-" + (x.real ? "1" : "0") + "-0");
		}
		return r;
	}

	private Reply bindSubCard(Session s, Map<String, String> c) {
		User u = needUser(s);
		Card card = findCard(p(c, "cardNo"));
		if (card == null) throw fail("卡号不正确");
		if (card.owner.equals(u.id)) throw fail("该卡已经绑定");
		if (!card.owner.isEmpty()) throw fail("该卡已被其他用户绑定");
		checkCardPwd(s, card, p(c, "cardPwd"));
		card.main = mainCard(u.id) == null;
		card.owner = u.id;
		return new Reply();
	}

	private Card ownCard(Session s, String id) {
		Card card = findCard(id);
		if (card == null || !ownsCard(s, card)) throw fail("不是您绑定的卡");
		return card;
	}

	private Reply upGradeMCard(Session s, Map<String, String> c) {
		User u = needUser(s);
		Card card = ownCard(s, p(c, "cardNo"));
		for (Card x : cardsOf(u.id)) x.main = x == card;
		return new Reply();
	}

	private Reply cancleSubCard(Session s, Map<String, String> c) {
		User u = needUser(s);
		Card card = ownCard(s, p(c, "cardNo"));
		if (card.main && cardsOf(u.id).size() > 1) throw fail("主卡不能解除绑定，请先设定其他主卡");
		card.owner = "";
		card.main = false;
		return new Reply();
	}

	private Reply bankCardList(Session s) {
		User u = needUser(s);
		Reply r = new Reply();
		String today = today();
		for (BankCard b : bankCards.values()) {
			if (!b.owner.equals(u.id)) continue;
			long used = b.usedDay.equals(today) ? b.usedToday : 0;
			r.data.add(b.id + "-" + masked(b.number) + "-" + b.type + "-" + b.bankName + "-" + yuan(b.single) + "-"
					+ yuan(b.daily) + "-" + yuan(b.daily - used));
		}
		return r;
	}

	private Reply bankCardCancel(Session s, Map<String, String> c) {
		User u = needUser(s);
		BankCard b = bankCards.get(p(c, "bankCardId"));
		if (b == null || !b.owner.equals(u.id)) throw fail("银行卡不存在");
		checkPayPwd(s, p(c, "alipayPwd"));
		bankCards.remove(b.id);
		return new Reply();
	}

	private Reply tipCheck(Session s, Map<String, String> c) {
		User u = needUser(s);
		if (!p(c, "tipId").equals("RN" + u.id)) throw fail("提示不存在");
		u.tipSeen = true;
		return new Reply();
	}

	/** Trade, points, transfer or recharge rows the session's user or card takes part in, newest first. */
	private Reply history(Session s, String kind, Map<String, String> c) {
		needLogin(s);
		Set<String> mine = parties(s);
		String from = p(c, "startDay"), to = p(c, "endDay"), type = p(c, "bussinessType");
		Reply r = new Reply();
		for (int i = records.size() - 1; i >= 0; i--) {
			Rec x = records.get(i);
			if (!x.kind.equals(kind) || Collections.disjoint(x.parties, mine)) continue;
			if (!from.isEmpty() && !from.equals("0") && x.day.compareTo(from) < 0) continue;
			if (!to.isEmpty() && !to.equals("0") && x.day.compareTo(to) > 0) continue;
			if (kind.equals("trade") && !tradeTypeMatches(type, x.feeId)) continue;
			r.data.add(x.row);
		}
		return r;
	}

	/** The trade screen's filter: 0 all, 1 communication, 3 electricity, 4 gas, 5 water, 99 the rest. */
	private static boolean tradeTypeMatches(String type, int feeId) {
		boolean comm = feeId == 1 || feeId == 2 || feeId == 3 || feeId == 103;
		switch (type) {
			case "1": return comm;
			case "3": return feeId == 0;
			case "4": return feeId == 5;
			case "5": return feeId == 4;
			case "99": return !comm && feeId != 0 && feeId != 4 && feeId != 5;
			default: return true;
		}
	}

	private void record(String kind, int feeId, String row, String... parties) {
		Rec x = new Rec();
		x.kind = kind;
		x.feeId = feeId;
		x.row = row;
		x.day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		x.parties = new HashSet<>(Arrays.asList(parties));
		x.parties.remove("");
		records.add(x);
	}

	// ------------------------------------------------------------------ real-name application

	private Reply checkAuthState(Session s) {
		User u = needUser(s);
		Flow f = flows.get(authByUser.get(u.id));
		if (u.real || (f != null && f.ok)) return new Reply().put("returnState", "2");
		if (f == null) return new Reply().put("returnState", "0");
		long now = System.currentTimeMillis();
		boolean pending = !f.code.isEmpty() && now < f.expires;
		return new Reply().put("returnState", "1").put("seriNo", f.v.get("card")).put("applyLsh", f.lsh)
				.put("cardPhone", f.target).put("surplusSendTime", String.valueOf(resendWait(f)))
				.put("surplusValidTime", pending ? String.valueOf((f.expires - now) / 1000) : "");
	}

	private static long resendWait(Flow f) {
		return Math.max(0, 60 - (System.currentTimeMillis() - f.sentAt) / 1000);
	}

	private Reply authApply(Session s, Map<String, String> c) {
		User u = needUser(s);
		if (u.real) throw fail("您已通过实名认证");
		Card card = ownCard(s, p(c, "seriNo"));
		if (p(c, "realName").isEmpty() || !p(c, "idCardNo").matches("\\d{17}[\\dXx]")) throw fail("请填写正确的姓名和身份证号码");
		if (!p(c, "userPhone").matches("1\\d{10}")) throw fail("请填写正确的手机号码");
		Flow f = newFlow("auth", u.id);
		f.v.put("card", card.serial);
		f.v.put("name", p(c, "realName"));
		f.v.put("cert", p(c, "idCardNo"));
		f.target = p(c, "userPhone");
		authByUser.put(u.id, f.lsh);
		return new Reply().put("applyLsh", f.lsh);
	}

	private Reply authSendCode(Session s, Map<String, String> c) {
		User u = needUser(s);
		Flow f = flow(p(c, "lsh"), "auth", u.id);
		if (!f.code.isEmpty() && resendWait(f) > 0) throw fail("校验码已发送，请稍后再试");
		issueCode(f);
		return new Reply().put("surplusSendTime", String.valueOf(resendWait(f)))
				.put("surplusValidTime", setting("codeTimeout"));
	}

	private Reply authConfirm(Session s, Map<String, String> c) {
		User u = needUser(s);
		Flow f = flow(p(c, "lsh"), "auth", u.id);
		checkCode(f, p(c, "phoneCode"));
		f.ok = true;
		f.code = "";
		u.real = true;
		u.realName = f.v.get("name");
		u.certCode = f.v.get("cert");
		Card card = cards.get(f.v.get("card"));
		card.real = true;
		card.realName = u.realName;
		card.certCode = u.certCode;
		return new Reply().put("realName", u.realName).put("certCode", u.certCode);
	}

	// ------------------------------------------------------------------ fees and payment

	private Area findArea(int feeId, String codeOrName) {
		for (Area a : areas) {
			if (a.feeId == feeId && (a.code.equals(codeOrName) || a.name.equals(codeOrName))) return a;
		}
		return null;
	}

	private Sub findSub(int feeId, String codeOrName) {
		for (Sub x : subs) {
			if (x.feeId == feeId && (x.code.equals(codeOrName) || x.name.equals(codeOrName) || x.serial.equals(codeOrName))) return x;
		}
		return null;
	}

	private static long due(Bill b) {
		long sum = 0;
		for (String[] i : b.items) sum += Long.parseLong(i[1]);
		return Math.max(0, sum - b.balance);
	}

	private Order newOrder(Session s, int feeId, Area a) {
		Order o = new Order();
		o.lsh = newLsh();
		o.session = s;
		o.owner = owner(s);
		o.feeId = feeId;
		o.area = a.code;
		orders.put(o.lsh, o);
		return o;
	}

	private Order order(Session s, String lsh) {
		Order o = orders.get(lsh);
		if (o == null || (o.session != s && !o.owner.equals(owner(s)))) throw fail("订单不存在，请重新查询");
		return o;
	}

	private Area area(int feeId, String codeOrName) {
		Area a = findArea(feeId, codeOrName);
		if (a == null) throw fail("缴费地区不正确");
		return a;
	}

	private Reply queryBill(Session s, int feeId, Map<String, String> c, String sid) {
		if (owner(s).isEmpty()) checkCaptcha(sid, p(c, "randCode"));  // a logged-in client shows no captcha and sends "0"
		Area a = area(feeId, p(c, "feeAddr"));
		String sub = "";
		if (!p(c, "feeCode").isEmpty() && !"0".equals(a.flag)) {
			Sub x = findSub(feeId, p(c, "feeCode"));
			if (x == null) throw fail("缴费单位不正确");
			sub = x.code;
		}
		Bill b = null;
		for (Bill x : bills) {
			if (x.feeId == feeId && x.area.equals(a.code) && x.userId.equals(p(c, "userId")) && (sub.isEmpty() || x.sub.equals(sub))) b = x;
		}
		if (b == null) throw fail("没有查询到该户号的缴费信息");
		Order o = newOrder(s, feeId, a);
		o.bill = b;
		o.sub = b.sub;
		o.account = b.userId;
		o.extra = b.userName;
		o.fee = due(b);
		o.min = o.fee > 0 ? o.fee : 100;
		o.max = Math.max(maxFee(), o.fee);
		Reply r = new Reply().put("lsh", o.lsh).put("balance", yuan(b.balance)).put("fee", o.fee)
				.put("userName", b.userName).put("addr", b.addr).put("preFee", o.min + "," + o.max);
		for (String[] i : b.items) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("1", "账期," + i[0]);
			row.put("2", "金额," + yuan(Long.parseLong(i[1])) + "元");
			r.data.add(row);
		}
		r.cCount = 2;
		return r;
	}

	private static String oilNumber(String cardNum) {
		return cardNum.length() == 9 ? OIL_PREFIX + cardNum : cardNum;
	}

	private long fee(Map<String, String> c, long min) {
		long fee = Long.parseLong(p(c, "payFee"));
		if (fee < min || fee > maxFee()) throw fail("充值金额应在" + yuan(min) + "元至" + yuan(maxFee()) + "元之间");
		return fee;
	}

	private Reply applyOil(Session s, Map<String, String> c) {
		needLogin(s);
		String number = oilNumber(p(c, "cardNum"));
		if (!oilCards.containsKey(number)) throw fail("油卡卡号不正确");
		Order o = newOrder(s, 101, area(101, p(c, "feeAddr")));
		o.account = number;
		o.extra = p(c, "uName") + (p(c, "uLinkPhone").isEmpty() ? "" : "|" + p(c, "uLinkPhone"));
		o.fee = o.min = o.max = fee(c, 1000);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
		return payModes(s, new Reply().put("lsh", o.lsh).put("maxFeeMoney", maxFee()).put("tipInfo", day));
	}

	private Reply applyWallet(Session s, Map<String, String> c) {
		needLogin(s);
		Card card = findCard(p(c, "cardSeriNo"));
		if (card == null) throw fail("卡号不正确");
		Order o = newOrder(s, 102, areaOf(102));
		o.card = card;
		o.account = card.serial;
		o.fee = o.min = o.max = fee(c, 100);
		return payModes(s, new Reply().put("lsh", o.lsh).put("maxFeeMoney", maxFee())
				.put("tipInfo", "支付成功后请用手机NFC将金额圈存到卡内"));
	}

	private Reply applyMobileRecharge(Session s, Map<String, String> c) {
		needLogin(s);
		Product product = null;
		for (Product x : products) {
			if (x.tid.equals(p(c, "tid")) && x.name.equals(p(c, "lsh"))) product = x;
		}
		if (product == null) throw fail("充值产品不存在");
		if (!p(c, "phone").matches("1\\d{10}")) throw fail("请输入正确的手机号码");
		Order o = newOrder(s, 103, areaOf(103));
		o.product = product;
		o.account = p(c, "phone");
		o.fee = o.min = o.max = Math.round(Double.parseDouble(product.price) * 100);
		return payModes(s, new Reply().put("lsh", o.lsh)
				.put("tipInfo", (product.tid.equals("1") ? "流量" : "话费") + product.desc + "，售价" + product.price + "元"));
	}

	private Area areaOf(int feeId) {
		for (Area a : areas) if (a.feeId == feeId) return a;
		throw fail("该业务没有开通地区");
	}

	private Reply getPayMode(Session s, Map<String, String> c) {
		needLogin(s);
		order(s, p(c, "lsh"));
		return payModes(s, new Reply());
	}

	/**
	 * The pay-mode list: base.rCount, base."1".."n" = "payModeCode,type-id-balanceFen|..." (001 the
	 * user's account, 002 the cards, available balance without deposit); rows "type,accountName".
	 */
	private Reply payModes(Session s, Reply r) {
		User u = user(s);
		int n = 0;
		if (u != null) {
			r.put(String.valueOf(++n), "001,A-" + u.accountId + "-" + u.money);
			r.data.add("A,账户余额");
		}
		List<Card> list = u != null ? cardsOf(u.id) : Arrays.asList(cards.get(s.cardSerial));
		if (!list.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Card x : list) {
				String type = u == null ? "C" : x.main ? "M" : "S";
				sb.append(sb.length() > 0 ? "|" : "").append(type).append('-').append(x.serial).append('-').append(x.balance - x.deposit);
			}
			r.put(String.valueOf(++n), "002," + sb);
			if (u == null) {
				r.data.add("C,缴费通卡");
			} else {
				r.data.add("M,主卡");
				if (list.size() > 1) r.data.add("S,副卡");
			}
		}
		return r.put("rCount", n);
	}

	private Reply pay(Session s, int feeId, Map<String, String> c) {
		needLogin(s);
		Order o = order(s, p(c, "lsh"));
		if (o.feeId != feeId) throw fail("订单与缴费业务不符");
		if (o.paid) throw fail("该订单已支付");
		long fee = Long.parseLong(p(c, "payFee"));
		if (fee < o.min || fee > o.max) throw fail("支付金额不正确");
		checkPayPwd(s, p(c, "alipayPwd"));
		String[] mode = p(c, "payMode").split("\\|")[0].split("-");
		if (mode.length < 3 || Long.parseLong(mode[2]) != fee) throw fail("支付方式不正确");
		Reply r = new Reply();
		String payer;
		if (mode[0].equals("001")) {
			User u = needUser(s);
			if (!u.accountId.equals(mode[1])) throw fail("支付账户不正确");
			if (u.money < fee) throw fail("账户余额不足");
			u.money -= fee;
			payer = u.id;
			r.put("1", "001," + u.accountId + "-" + u.money);
		} else if (mode[0].equals("002")) {
			Card card = cards.get(mode[1]);
			if (card == null || !ownsCard(s, card)) throw fail("支付卡不正确");
			if (card.balance - card.deposit < fee) throw fail("卡内可用余额不足");
			card.balance -= fee;
			payer = card.serial;
			r.put("1", "002," + (s.userId.isEmpty() ? "C" : card.main ? "M" : "S") + "-" + card.serial + "-" + (card.balance - card.deposit));
		} else {
			throw fail("不支持的支付方式");
		}
		settle(o, fee);
		o.paid = true;
		String now = now(), name = feeName(feeId);
		String remark = name + (findArea(feeId, o.area) == null ? "" : findArea(feeId, o.area).name);
		String tradeNo = newLsh();
		User pointsUser = !s.userId.isEmpty() ? user(s) : users.get(cards.get(s.cardSerial).owner);
		record("trade", feeId, tradeNo + "," + feeId + "," + now + "," + o.account + "," + yuan(fee) + ",成功," + remark,
				owner(s), payer, pointsUser == null ? "" : pointsUser.id);
		if (pointsUser != null && fee >= 100) {
			pointsUser.points += fee / 100;
			record("points", feeId, now + "," + name + "," + yuan(fee) + "," + o.account + "," + (fee / 100), pointsUser.id);
		}
		boolean added = addItem(owner(s), o);
		return r.put("rCount", 1).put("itemMac", itemMac(owner(s))).put("addCommonType", added ? "1" : "0")
				.put("tradeNo", tradeNo);
	}

	/** What a payment does to its target: settles bill months, credits an oil card, raises a card's NFC load, tops up a phone. */
	private void settle(Order o, long fee) {
		if (o.bill != null) {
			long pool = o.bill.balance + fee;
			for (Iterator<String[]> it = o.bill.items.iterator(); it.hasNext(); ) {
				long amount = Long.parseLong(it.next()[1]);
				if (amount > pool) break;
				pool -= amount;
				it.remove();
			}
			o.bill.balance = pool;
		} else if (o.feeId == 101) {
			oilCards.put(o.account, oilCards.get(o.account) + fee);
		} else if (o.card != null) {
			o.card.pendingLoad += fee;
		} else if (o.product != null && o.product.tid.equals("2")) {
			for (Bill b : bills) {
				if (b.feeId == 2 && b.userId.equals(o.account)) b.balance += o.product.face;
			}
		}
	}

	// ------------------------------------------------------------------ recharge from bank cards

	private String[] bin(String number) {
		for (String[] b : bins) if (number.startsWith(b[0])) return b;
		throw fail("不支持该银行卡");
	}

	private Reply rechargeApply(Session s, Map<String, String> c) {
		User u = needUser(s);
		Card card = ownCard(s, p(c, "uId"));
		long amount = Long.parseLong(p(c, "applyMoney"));
		if (amount <= 0) throw fail("充值金额不正确");
		Flow f = newFlow("recharge", u.id);
		f.v.put("card", card.serial);
		f.v.put("amount", String.valueOf(amount));
		Card main = mainCard(u.id);
		return new Reply().put("lsh", f.lsh).put("return_uId", u.id).put("return_uMCardSeriNo", main.serial)
				.put("return_verifyType", u.paySwitch ? "3" : "1");
	}

	private Reply bankCardCheck(Session s, Map<String, String> c) {
		User u = needUser(s);
		String number = p(c, "bankNo");
		if (!number.matches("\\d{12,19}")) throw fail("银行卡号不正确");
		String[] b = bin(number);
		Flow f;
		if ("1".equals(p(c, "bussinessType"))) {
			for (BankCard x : bankCards.values()) {
				if (x.owner.equals(u.id) && x.number.equals(number)) throw fail("该银行卡已经绑定");
			}
			f = newFlow("bind", u.id);
		} else {
			f = flow(p(c, "lsh"), "recharge", u.id);
		}
		f.v.put("bankNo", number);
		f.v.put("bankName", b[1]);
		f.v.put("cardType", b[2]);
		f.v.put("quick", b[3]);
		return new Reply().put("isQuickAlipay", b[3]).put("cardType", b[2]).put("bankName", b[1])
				.put("lsh", f.lsh).put("return_verifyType", u.paySwitch ? "3" : "1");
	}

	/** The holder's details for a new bank card; the code then goes to the given phone. */
	private Reply holderDetails(Session s, Flow f, String holder, String idNo, String phone, String pwd) {
		if (f.v.get("bankNo") == null) throw fail("请先校验银行卡号");
		if (!"1".equals(f.v.get("quick")) || !"1".equals(f.v.get("cardType"))) throw fail("该银行卡不支持快捷支付");
		if (holder.isEmpty() || idNo.isEmpty() || !phone.matches("1\\d{10}")) throw fail("请填写持卡人姓名、证件号码和银行预留手机号");
		checkPayPwd(s, pwd);
		f.v.put("holder", holder);
		f.v.put("idNo", idNo);
		f.target = phone;
		return new Reply().put("sendPhone", phone);
	}

	private Reply rechargeNewCard(Session s, Map<String, String> c) {
		Flow f = flow(p(c, "lsh"), "recharge", needUser(s).id);
		return holderDetails(s, f, p(c, "v2"), p(c, "v1"), p(c, "phone"), p(c, "alipayPwd"));
	}

	private Reply bindRequest(Session s, Map<String, String> c) {
		Flow f = flow(p(c, "lsh"), "bind", needUser(s).id);
		return holderDetails(s, f, p(c, "v2"), p(c, "v1"), p(c, "phone"), p(c, "alipayPwd"));
	}

	private Reply rechargeBoundCard(Session s, Map<String, String> c) {
		User u = needUser(s);
		Flow f = flow(p(c, "lsh"), "recharge", u.id);
		BankCard b = bankCards.get(p(c, "bankCardId"));
		if (b == null || !b.owner.equals(u.id)) throw fail("银行卡不存在");
		checkPayPwd(s, p(c, "alipayPwd"));
		f.v.put("bank", b.id);
		f.target = b.phone;
		return new Reply().put("sendPhone", b.phone);
	}

	private Flow bankFlow(Session s, String lsh) {
		User u = needUser(s);
		Flow f = flows.get(lsh);
		if (f == null || !(f.kind.equals("recharge") || f.kind.equals("bind")) || !f.userId.equals(u.id)) {
			throw fail("业务流水号无效，请重新办理");
		}
		if (f.target.isEmpty()) throw fail("请先提交银行卡信息");
		return f;
	}

	private Reply bankSendCode(Session s, Map<String, String> c) {
		Flow f = bankFlow(s, p(c, "lsh"));
		issueCode(f);
		return new Reply().put("sendPhone", f.target);
	}

	private Reply bankConfirm(Session s, Map<String, String> c) {
		Flow f = bankFlow(s, p(c, "lsh"));
		checkCode(f, p(c, "phoneCode"));
		BankCard b = f.v.containsKey("bank") ? bankCards.get(f.v.get("bank")) : null;
		if (b == null) {
			for (BankCard x : bankCards.values()) {
				if (x.owner.equals(f.userId) && x.number.equals(f.v.get("bankNo"))) b = x;
			}
		}
		if (b == null) {
			b = new BankCard();
			b.id = String.format("B%04d", ++bankSeq);
			b.owner = f.userId;
			b.number = f.v.get("bankNo");
			b.bankName = f.v.get("bankName");
			b.type = f.v.get("cardType");
			b.holder = f.v.get("holder");
			b.idNo = f.v.get("idNo");
			b.phone = f.target;
			b.single = Long.parseLong(setting("bankSingleLimit"));
			b.daily = Long.parseLong(setting("bankDailyLimit"));
		}
		Reply r = new Reply();
		if (f.kind.equals("recharge")) {
			long amount = Long.parseLong(f.v.get("amount"));
			String today = today();
			long used = b.usedDay.equals(today) ? b.usedToday : 0;
			if (amount > b.single || used + amount > b.daily) throw fail("超出银行卡单笔或当日限额");
			Card card = cards.get(f.v.get("card"));
			long before = card.balance;
			card.balance += amount;
			b.usedDay = today;
			b.usedToday = used + amount;
			record("recharge", 0, f.lsh + ",银行卡充值," + yuan(before) + "," + yuan(amount) + "," + yuan(card.balance) + ","
					+ now() + "," + masked(b.number) + "," + card.serial + "," + b.bankName + "快捷支付,成功", f.userId, card.serial);
			r.put("rechargeMoney", amount);
		}
		bankCards.put(b.id, b);
		flows.remove(f.lsh);
		return r.put("bankCardId", b.id);
	}

	// ------------------------------------------------------------------ transfers

	private Reply queryCardMoney(Session s, Map<String, String> c) {
		Card card = findCard(p(c, "cardId"));
		if (card == null) throw fail("卡号或卡密码不正确");
		checkCardPwd(s, card, p(c, "cardPwd"));
		return new Reply().put("return_cardSeriNo", card.serial).put("return_cardMoney", card.balance)
				.put("return_cautionMoney", card.deposit);
	}

	/** The receiving side: a card (serial or number), or a user (id, name, phone, e-mail) whose main card, else account, receives. */
	private Reply transferDest(Map<String, String> c) {
		String id = p(c, "uId");
		Flow f = newFlow("transfer", "");
		Card card = findCard(id);
		String receiver;  // return_uId: the receiving account's id, a card's serial or a user's id
		if (card == null) {
			User u = findUser(id);
			if (u == null) throw fail("接受账号不存在");
			receiver = u.id;
			card = mainCard(u.id);
		} else {
			receiver = card.serial;
		}
		f.v.put("dest", card != null ? "card:" + card.serial : "user:" + receiver);
		return new Reply().put("return_uMCardSeriNo", card != null ? card.serial : "").put("return_uId", receiver)
				.put("lsh", f.lsh);
	}

	private Reply transferSource(Session s, Map<String, String> c) {
		Flow f = flow(p(c, "lsh"), "transfer", "");
		if ("1".equals(p(c, "transferType"))) {
			User u = needUser(s);
			f.v.put("src", "user:" + u.id);
			return new Reply().put("accountMoney", u.money);
		}
		Card card = findCard(p(c, "cardId"));
		if (card == null) throw fail("卡号或卡密码不正确");
		checkCardPwd(s, card, p(c, "cardPwd"));
		f.v.put("src", "card:" + card.serial);
		f.v.put("own", ownsCard(s, card) && "0".equals(p(c, "cardPwd")) ? "1" : "0");  // taken without its password: the pay password stands for it
		return new Reply().put("cardSeriNo", card.serial).put("cardMoney", card.balance).put("cardCautionMoney", card.deposit);
	}

	private Reply transferMove(Session s, Map<String, String> c) {
		Flow f = flow(p(c, "lsh"), "transfer", "");
		String src = f.v.get("src"), dest = f.v.get("dest");
		if (src == null || dest == null) throw fail("请先校验转出账号和接受账号");
		if (src.equals(dest)) throw fail("转出账号与接受账号相同，不能转储");
		boolean own = src.startsWith("user:") || "1".equals(f.v.get("own"));
		if (own) checkPayPwd(s, p(c, "alipayPwd"));
		Card srcCard = src.startsWith("card:") ? cards.get(src.substring(5)) : null;
		User srcUser = srcCard == null ? users.get(src.substring(5)) : null;
		Card destCard = dest.startsWith("card:") ? cards.get(dest.substring(5)) : null;
		User destUser = destCard == null ? users.get(dest.substring(5)) : null;
		long available = srcCard != null ? srcCard.balance - srcCard.deposit : srcUser.money;
		long amount = Long.parseLong(p(c, "moveMoney"));
		if (amount == 0) amount = available;
		if (amount <= 0) throw fail("没有可转余额");
		if (amount > available) throw fail("转储金额超出了可转余额(保证金不能转出)");
		long before = srcCard != null ? srcCard.balance : srcUser.money;
		if (srcCard != null) srcCard.balance -= amount;
		else srcUser.money -= amount;
		if (destCard != null) destCard.balance += amount;
		else destUser.money += amount;
		String from = srcCard != null ? srcCard.serial : srcUser.name;  // the client matches an account source by user name
		String to = destCard != null ? destCard.serial : destUser.accountId;
		long after = destCard != null ? destCard.balance : destUser.money;
		String type = destCard == null ? "转储" : srcCard != null ? "卡间转储" : "账户转卡";  // the types TransferQueryFrag knows
		record("transfer", 0, f.lsh + "," + type + "," + to + "," + yuan(amount) + "," + yuan(after) + "," + now() + "," + from + ","
				+ yuan(before), from, to, srcCard != null ? srcCard.owner : srcUser.id, destCard != null ? destCard.owner : destUser.id);
		flows.remove(f.lsh);
		return new Reply().put("realMoveMoney", amount);
	}

	// ------------------------------------------------------------------ security

	private Reply updateCardPwd(Session s, Map<String, String> c) {
		Card card = findCard(p(c, "cardNo"));
		if (card == null) throw fail("卡号不正确");
		checkCardPwd(s, card, p(c, "srcPwd"));
		if (p(c, "newPwd").isEmpty() || p(c, "newPwd").equals("0")) throw fail("新密码不能为空");
		card.pwd = p(c, "newPwd");
		return new Reply();
	}

	private Reply setNewQuestion(Session s, Map<String, String> c) {
		User u = needUser(s);
		Map<String, String> answers = new HashMap<>();
		for (int i = 1; i <= 3; i++) {
			if (p(c, "qId" + i).isEmpty() || p(c, "answer" + i).isEmpty()) throw fail("请回答三个安全问题");
			answers.put(p(c, "qId" + i), p(c, "answer" + i));
		}
		if (answers.size() < 3) throw fail("请选择三个不同的安全问题");
		u.answers = answers;
		u.quesMode = p(c, "setMode").isEmpty() ? "2" : p(c, "setMode");
		return new Reply();
	}

	/** Opens a security-question check for a user; bussinessType is what the screen checks for (1 login, 2 question reset, 3 forgotten login password, 5 bind, 6 questions off, or a reset's 2/5/7). */
	private Reply questionRequest(Session s, Map<String, String> c, String sid) {
		checkCaptcha(sid, p(c, "randCode"));
		User u = findUser(p(c, "requestId"));
		if (u == null) u = user(s);
		if (u == null) throw fail("用户不存在");
		if (u.answers.isEmpty()) throw fail("该用户没有设置安全问题");
		Flow f = newFlow("qa", u.id);
		f.type = p(c, "bussinessType");
		return new Reply().put("lsh", f.lsh);
	}

	/** setMode is the business of the check; a passed check for 6 turns the user's questions off. */
	private Reply checkQA(Map<String, String> c) {
		Flow f = flows.get(p(c, "lsh"));
		if (f == null || !f.kind.equals("qa")) throw fail("请先申请安全问题验证");
		User u = users.get(f.userId);
		String answer = u.answers.get(p(c, "qId1"));
		if (answer == null || !answer.equals(p(c, "answer1"))) throw fail("安全问题回答不正确");
		f.ok = true;
		if ("6".equals(p(c, "setMode"))) {
			u.answers = new HashMap<>();
			u.quesMode = "off";
		}
		return new Reply();
	}

	private Reply resetCheckCode(Map<String, String> c) {
		Flow f = flows.get(p(c, "lsh"));
		if (f == null || !f.kind.equals("code") || !(f.type.equals("2") || f.type.equals("5") || f.type.equals("7"))) throw fail("请先获取校验码");
		checkCode(f, p(c, "checkCode"));
		User u = users.get(f.userId);
		if (u.real && !f.type.equals("7") && !p(c, "uCredentialsID").equalsIgnoreCase(u.certCode)) throw fail("证件号码不正确");  // the client asks the id of 2/5 only
		f.ok = true;
		return new Reply();
	}

	private Reply bindContact(Session s, Map<String, String> c, String type) {
		User u = needUser(s);
		Flow f = flows.get(p(c, "lsh"));
		if (f == null || !f.kind.equals("code") || !f.type.equals(type) || !f.userId.equals(u.id)) throw fail("请先获取校验码");
		checkCode(f, p(c, "sendCode"));
		if (type.equals("3")) u.mobile = f.target;
		else u.email = f.target;
		flows.remove(f.lsh);
		return new Reply();
	}

	private Reply resetCheckMainCard(Session s, Map<String, String> c) {
		Card card = findCard(p(c, "cardId"));
		if (card == null || !card.main || (user(s) != null && !card.owner.equals(s.userId))) throw fail("不是用户绑定的主卡");
		if (card.pwd.equals("0") || !card.pwd.equals(p(c, "cardPwd"))) throw fail("卡号或卡密码不正确");
		User u = users.get(card.owner);
		if (u.real && !p(c, "uCredentialsID").equalsIgnoreCase(u.certCode)) throw fail("证件号码不正确");
		Flow f = newFlow("code", u.id);
		f.type = p(c, "bussinessType");
		f.ok = true;
		f.expires = System.currentTimeMillis() + Long.parseLong(setting("codeTimeout")) * 1000;
		return new Reply().put("lsh", f.lsh).put("code_timeout", setting("codeTimeout"));
	}

	private Reply resetSetPwd(Map<String, String> c) {
		Flow f = flows.get(p(c, "lsh"));
		if (f == null || !f.ok || !(f.kind.equals("code") || f.kind.equals("qa"))) throw fail("请先完成身份校验");
		if (f.kind.equals("code") && System.currentTimeMillis() > f.expires) throw fail("校验已超时，请重新办理");
		String pwd = p(c, "newPwd");
		if (pwd.isEmpty() || pwd.equals("0")) throw fail("新密码不能为空");
		User u = users.get(f.userId);
		if (f.type.equals("2")) u.loginPwd = pwd;
		else if (f.type.equals("5")) u.payPwd = pwd;
		else throw fail("不支持的重置业务");
		flows.remove(f.lsh);
		return new Reply();
	}

	// ------------------------------------------------------------------ data file

	private static List<String> readData() throws IOException {
		String prop = System.getProperty("stubs.api.data");
		if (prop != null) return Files.readAllLines(Paths.get(prop), StandardCharsets.UTF_8);
		try (InputStream in = ApiStandIn.class.getResourceAsStream("api-data.txt")) {
			if (in != null) return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"));
		}
		return Files.readAllLines(Paths.get("stubs", "api", "api-data.txt"), StandardCharsets.UTF_8);  // from the project directory
	}

	private String pw(String plain) {
		return plain.equals("0") ? "0" : passwordForm.apply(plain);
	}

	private void load(List<String> lines) {
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split(";", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			switch (f[0]) {
				case "set": settings.put(f[1], f[2]); break;
				case "version": newest = f; break;
				case "user": {
					User u = new User();
					u.id = f[1]; u.name = f[2]; u.mobile = f[3]; u.email = f[4];
					u.loginPwd = pw(f[5]); u.payPwd = pw(f[6]); u.paySwitch = f[7].equals("1");
					u.money = Long.parseLong(f[8]); u.points = Long.parseLong(f[9]);
					u.realName = f[10]; u.certCode = f[11]; u.postCode = f[12]; u.addr = f[13];
					u.real = !u.realName.isEmpty() && !u.certCode.isEmpty();
					u.accountId = "A" + u.id;
					users.put(u.id, u);
					userSeq = Math.max(userSeq, Integer.parseInt(u.id) - 20000000);
					break;
				}
				case "card": {
					Card c = new Card();
					c.serial = f[1]; c.number = f[2]; c.hc = f[3]; c.name = f[4]; c.pwd = pw(f[5]);
					c.balance = Long.parseLong(f[6]); c.deposit = Long.parseLong(f[7]);
					c.owner = f[8]; c.main = f[9].equals("1"); c.realName = f[10]; c.certCode = f[11];
					c.real = !c.realName.isEmpty() && !c.certCode.isEmpty();
					cards.put(c.serial, c);
					break;
				}
				case "bank": {
					BankCard b = new BankCard();
					b.id = f[1]; b.owner = f[2]; b.number = f[3]; b.bankName = f[4]; b.type = f[5];
					b.holder = f[6]; b.idNo = f[7]; b.phone = f[8];
					b.single = Long.parseLong(f[9]); b.daily = Long.parseLong(f[10]);
					bankCards.put(b.id, b);
					bankSeq++;
					break;
				}
				case "bin": bins.add(Arrays.copyOfRange(f, 1, 5)); break;
				case "area": {
					Area a = new Area();
					a.feeId = Integer.parseInt(f[1]); a.code = f[2]; a.name = f[3]; a.head = f[4]; a.flag = f[5]; a.periods = f[6];
					areas.add(a);
					break;
				}
				case "sub": {
					Sub x = new Sub();
					x.feeId = Integer.parseInt(f[1]); x.serial = f[2]; x.code = f[3]; x.name = f[4];
					subs.add(x);
					break;
				}
				case "bill": {
					Bill b = new Bill();
					b.feeId = Integer.parseInt(f[1]); b.area = f[2]; b.sub = f[3]; b.userId = f[4]; b.userName = f[5]; b.addr = f[6];
					b.balance = Long.parseLong(f[7]);
					if (!f[8].isEmpty()) {
						for (String item : f[8].split(",")) b.items.add(item.split(":"));
					}
					bills.add(b);
					break;
				}
				case "product": {
					Product x = new Product();
					x.tid = f[1]; x.name = f[2]; x.desc = f[3]; x.price = f[4]; x.face = Long.parseLong(f[5]);
					products.add(x);
					break;
				}
				case "oil": oilCards.put(f[1], Long.parseLong(f[2])); break;
				case "ques": {
					User u = users.get(f[1]);
					u.quesMode = f[2];
					if (f.length > 4) u.quesTip = f[4];
					for (String qa : f[3].split(",")) u.answers.put(qa.split(":")[0], qa.split(":")[1]);
					break;
				}
				default: throw new IllegalArgumentException("api-data.txt: unknown line " + line);
			}
		}
	}

	private String setting(String key) {
		String v = settings.get(key);
		return v == null ? "" : v;
	}

	private long maxFee() {
		return Long.parseLong(setting("maxFeeMoney"));
	}

	// ------------------------------------------------------------------ small helpers

	private static final Map<Integer, String> FEE_NAMES = new HashMap<>();

	static {
		String[] names = {"0:电费", "1:宽带费", "2:手机费", "3:固定电话费", "4:水费", "5:燃气费", "9:有线电视费",
				"101:石化油卡充值", "102:绿卡钱包", "103:手机充值"};
		for (String n : names) FEE_NAMES.put(Integer.parseInt(n.split(":")[0]), n.split(":")[1]);
	}

	private static String feeName(int feeId) {
		String n = FEE_NAMES.get(feeId);
		return n == null ? "缴费" : n;
	}

	private static String p(Map<String, String> m, String key) {
		String v = m.get(key);
		return v == null ? "" : v;
	}

	/** Parses "k=v&k=v"; decode=true URL-decodes the values (the outer body), false leaves them as the client wrote them (content). */
	private static Map<String, String> form(String s, boolean decode) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String v = pair.substring(eq + 1);
			m.put(pair.substring(0, eq), decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
		}
		return m;
	}

	private static String yuan(long fen) {
		return String.format(Locale.US, "%.2f", fen / 100.0);
	}

	private static String masked(String number) {
		return number.substring(0, 4) + "****" + number.substring(number.length() - 4);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private String newLsh() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%06d", ++seq);
	}

	private String newId(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) sb.append(Integer.toHexString(random.nextInt(16)));
		return sb.toString();
	}

	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	/** Writes maps, lists, numbers and strings as JSON; non-ASCII as \\u escapes, so the client's charset does not matter. */
	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0) sb.append(',');
				write(sb, ((List<?>) v).get(i));
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char ch : String.valueOf(v).toCharArray()) {
				if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
				else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
				else sb.append(ch);
			}
			sb.append('"');
		}
	}

	// ------------------------------------------------------------------ captcha picture and package

	/** 5x7 digit glyphs, one string of 7 rows of 5 bits per digit. */
	private static final String[] DIGITS = {
			"01110100011001110101110011000101110", "00100011000010000100001000010001110",
			"01110100010000100010001000100011111", "11111000100010000010000011000101110",
			"00010001100101010010111110001000010", "11111100001111000001000011000101110",
			"00110010001000011110100011000101110", "11111000010001000100010000100001000",
			"01110100011000101110100011000101110", "01110100011000101111000010001001100"};

	/** A new four-digit captcha for this cookie, drawn as a PNG. */
	private byte[] captcha(String sid) throws IOException {
		String text;
		synchronized (this) {
			text = String.format("%04d", random.nextInt(10000));
			captchas.put(sid, text);
			lastCaptcha = text;
		}
		int scale = 4, w = 4 * 7 * scale + 8, h = 9 * scale + 4;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) img.setRGB(x, y, 0xF0F0F0);
		}
		for (int d = 0; d < 4; d++) {
			String glyph = DIGITS[text.charAt(d) - '0'];
			int ox = 4 + d * 7 * scale, oy = 2 + scale;
			for (int i = 0; i < 35; i++) {
				if (glyph.charAt(i) != '1') continue;
				for (int dx = 0; dx < scale; dx++) {
					for (int dy = 0; dy < scale; dy++) img.setRGB(ox + (i % 5) * scale + dx, oy + (i / 5) * scale + dy, 0x203080);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The download named by the version answer: a small zip that only says what it is. */
	private byte[] makeApk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in package for version " + newest[2] + "(" + newest[1] + "); not an installable app.\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
