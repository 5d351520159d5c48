// Stands in for the platform's backend: HTTP routed on the path alone (any host), state seeded from data.json, every endpoint and page the app uses.
package backend;

import backend.Json.M;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.*;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

import static backend.Json.m;

/**
 * Alone: {@code java -cp target/server:stubs/server backend.Server [port]} (default 18089). In-process: {@link #start()} on the
 * JVM's http.proxyPort with fresh state, {@link #stop()}, and {@link #markPaid(String)}, the only way a payment is ever recorded.
 */
public final class Server {

	interface H { Object run(Req r); }

	/** A call that needs a valid token; it gets the token's user. */
	interface U { Object run(Req r, M u); }

	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final List<M> files = new ArrayList<>();

		String s(String k) {
			return p.get(k);
		}

		String s(String k, String d) {
			String v = p.get(k);
			return v == null || v.trim().isEmpty() ? d : v.trim();
		}

		int i(String k, int d) {
			return s(k, "").matches("-?\\d{1,9}") ? Integer.parseInt(s(k, "")) : d;
		}

		/** The named fields as sent ("" when absent). */
		M take(String names) {
			M m = new M();
			for (String k : names.split(" ")) m.put(k, s(k, ""));
			return m;
		}
	}

	static final class Fail extends RuntimeException {
		Fail(String m) { super(m, null, false, false); }
	}

	private static final String JSON = "application/json;charset=UTF-8", TIME = "yyyy-MM-dd HH:mm:ss", INFO = "信息未完善";
	private static final String[] SLOTS = {"breakfast", "morning", "lunch", "noon", "dinner", "night", "sleep", "sleep"};
	private static final String[] LIBRARIES = {"", "疾病库", "指标库", "术语库"};
	private static HttpServer http;
	private static Server api;

	private final M data;
	private final Map<String, H> routes = new HashMap<>(), pages = new HashMap<>();
	private final Map<String, List<M>> tables = new HashMap<>();
	private final Map<String, M> tokens = new HashMap<>();
	private final Map<String, String[]> smsCodes = new HashMap<>();
	private final Map<String, String> pictureCodes = new HashMap<>();
	/** The ID card each user last asked about, whom the next booking questionnaire is for. */
	private final Map<String, String> answerCards = new HashMap<>();
	private final Map<String, Integer> fails = new HashMap<>();
	private final Random rnd = new Random();
	private int seq = 100;

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("Stand-in backend on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}

	public static int start() throws IOException {
		return start(Integer.parseInt(System.getProperty("http.proxyPort", "18089")));
	}

	public static synchronized int start(int port) throws IOException {
		stop();
		Server s = api = new Server();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> s.handle(ex));
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	/** Records the payment of an order (membership, appointment or consultation). For tests only. */
	public static synchronized boolean markPaid(String orderNumber) {
		return api != null && api.pay(orderNumber);
	}

	private Server() {
		InputStream in = Server.class.getResourceAsStream("data.json");
		try {
			if (in == null) in = new FileInputStream("stubs/server/backend/data.json");
		} catch (IOException e) {
			throw new IllegalStateException("data.json not found", e);
		}
		data = (M) Json.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		account();
		services();
		consults();
		health();
		content();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		String type = ex.getRequestHeaders().getFirst("Content-Type"), path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/(healthy/)?", "");
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
		form(ex.getRequestURI().getRawQuery(), r);
		Matcher mb = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (mb.find()) multipart(new String(in.toByteArray(), StandardCharsets.ISO_8859_1), mb.group(1), r);
		else form(in.toString("UTF-8"), r);
		H h = routes.get(path), p = pages.get(path);
		Object res;
		int status = 200;
		try {
			res = h != null ? Json.write(m("success", true, "result", or(h.run(r), new M()))) : p != null ? p.run(r) : null;
			if (res == null) {
				status = 404;
				res = Json.write(m("success", false, "result", "无此接口"));
			}
		} catch (RuntimeException e) {
			if (!(e instanceof Fail)) e.printStackTrace();
			String msg = e instanceof Fail ? e.getMessage() : "参数错误";
			res = h != null ? Json.write(m("success", false, "result", msg)) : html("提示", "unLogin".equals(msg) ? "登录已失效，请重新登录。" : msg);
		}
		byte[] body = res instanceof byte[] ? (byte[]) res : res.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", h != null || status == 404 ? JSON : res instanceof byte[] ? "image/png" : "text/html;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void form(String s, Req r) throws IOException {
		for (String kv : s == null ? new String[0] : s.split("&"))
			if (kv.indexOf('=') > 0) r.p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
	}

	/** Form fields are kept; of a file, its name, size and bytes. */
	private static void multipart(String all, String boundary, Req r) {
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			String name = h < 0 ? null : attr(part.substring(0, h), "name"), file = name == null ? null : attr(part.substring(0, h), "filename");
			String value = h < 0 ? "" : part.substring(h + 4).replaceFirst("\r\n$", "");
			if (file != null) r.files.add(m("field", name, "name", file, "size", value.length(), "bytes", value.getBytes(StandardCharsets.ISO_8859_1)));
			else if (name != null) r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static <T> T or(T v, T d) {
		return v == null ? d : v;
	}

	// ---------------------------------------------------------------- helpers

	private void on(String path, H h) {
		routes.put(path, h);
	}

	private void my(String path, U h) {
		routes.put(path, r -> h.run(r, user(r)));
	}

	private void page(String path, H h) {
		pages.put(path, h);
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + (body.startsWith("<") ? body : "<p>" + esc(body) + "</p>") + "</body></html>";
	}

	private static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	private static <T> T must(T v, String msg) {
		if (v == null) throw new Fail(msg);
		return v;
	}

	private static String need(Req r, String k, String msg) {
		return must(r.s(k, null), msg);
	}

	private List<M> d(String k) {
		return data.l(k);
	}

	private List<M> t(String k) {
		return tables.computeIfAbsent(k, x -> new ArrayList<>());
	}

	private static M find(List<M> l, String k, Object v) {
		for (M e : l) if (String.valueOf(v).equals(e.s(k))) return e;
		return null;
	}

	private static List<M> where(List<M> l, Predicate<M> p) {
		return map(l, e -> p.test(e) ? e : null);
	}

	/** The mapped elements, nulls left out. */
	private static <T> List<M> map(Iterable<T> l, Function<T, M> f) {
		List<M> out = new ArrayList<>();
		for (T e : l) {
			M x = f.apply(e);
			if (x != null) out.add(x);
		}
		return out;
	}

	private static Map<String, List<M>> group(List<M> l, Function<M, String> key) {
		Map<String, List<M>> g = new LinkedHashMap<>();
		for (M e : l) g.computeIfAbsent(key.apply(e), x -> new ArrayList<>()).add(e);
		return g;
	}

	/** A new row of the user's, with a fresh id. */
	private M row(M u, Object... kv) {
		return m("id", id(), "userId", u.s("userId")).with(kv);
	}

	private Object add(String table, M row) {
		t(table).add(row);
		return null;
	}

	private Object remove(String table, M row) {
		t(table).remove(row);
		return null;
	}

	private List<M> mine(String table, M u) {
		return where(t(table), e -> u.s("userId").equals(e.s("userId")));
	}

	private M own(String table, M u, String id, String what) {
		return must(find(mine(table, u), "id", id), what + "不存在");
	}

	private M consult(Req r, M u) {
		return own("consults", u, r.s("consultId"), "咨询");
	}

	private static List<M> newest(List<M> l) {
		List<M> c = new ArrayList<>(l);
		Collections.reverse(c);
		return c;
	}

	/** One page of the list, by the app's "page" (from 1) and "limit". */
	private static M rows(List<?> l, Req r, int limit) {
		int size = Math.max(r.i("limit", limit), 1), from = Math.min(l.size(), (Math.max(r.i("page", 1), 1) - 1) * size);
		return rows(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static M rows(Object l) {
		return m("rows", l);
	}

	private static String now(String f) {
		return new SimpleDateFormat(f).format(new Date());
	}

	private static String today() {
		return now("yyyy-MM-dd");
	}

	private static Date day(String s) {
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(s);
		} catch (ParseException e) {
			throw new Fail("日期格式不正确");
		}
	}

	private int id() {
		return ++seq;
	}

	private M user(Req r) {
		M u = tokens.get(r.s("token"));
		if (u == null || !t("users").contains(u) || r.s("userId") != null && !r.s("userId").equals(u.s("userId"))) throw new Fail("unLogin");
		return u;
	}

	private M byMobile(String mobile) {
		return find(t("users"), "mobile", mobile);
	}

	private M hospital(Object id) {
		return find(d("hospitals"), "id", id);
	}

	private boolean vip(M u) {
		return u.s("vipDeadline") != null && u.s("vipDeadline").compareTo(today()) >= 0;
	}

	private void notify(M u, String title, String content) {
		t("messages").add(row(u, "title", title, "content", content, "type", 1, "time", now(TIME), "sent", false));
	}

	private M order(M u, String kind, Object ref, String price, String subject) {
		M o = m("orderNumber", now("yyyyMMddHHmmss") + id(), "userId", u.s("userId"), "kind", kind, "ref", ref, "price", price,
				"subject", subject, "paid", false, "orderTime", now(TIME));
		t("orders").add(o);
		return o;
	}

	/**
	 * This string has no app_id, method, biz_content or sign, while Alipay's app payment takes
	 * only a signed order string that carries them, so it cannot start a real payment.
	 */
	private static String alipay(M o) {
		return "out_trade_no=" + o.s("orderNumber") + "&total_amount=" + o.s("price") + "&subject=" + o.s("subject");
	}

	/** Marks an order paid and applies it: membership months, an appointment's or a consultation's payment. */
	synchronized boolean pay(String orderNumber) {
		M o = find(t("orders"), "orderNumber", orderNumber);
		if (o == null || o.b("paid")) return false;
		o.with("paid", true, "paidTime", now(TIME));
		M u = find(t("users"), "userId", o.s("userId")), ref;
		if (o.s("kind").equals("vip") && u != null) {
			Calendar c = Calendar.getInstance();
			if (vip(u)) c.setTime(day(u.s("vipDeadline")));
			c.add(Calendar.MONTH, o.i("month"));
			u.put("vipDeadline", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			o.put("deadline", u.s("vipDeadline"));
		} else if (o.s("kind").equals("appointment") && (ref = find(t("appointments"), "id", o.s("ref"))) != null) {
			ref.with("paidTime", o.s("paidTime"), "alipayNumber", "PAY" + orderNumber, "idPatient", "TJ" + ref.s("id"));
		} else if (o.s("kind").equals("consult") && (ref = find(t("consults"), "id", o.s("ref"))) != null) {
			ref.with("ispaid", true, "paidTime", o.s("paidTime"), "status", ref.i("status") == 20 ? 1 : ref.i("status"));
		}
		return true;
	}

	private M loginInfo(M u) {
		String tk = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tk, u);
		M h = or(hospital(u.get("hospitalId")), new M());
		return m("userId", u.s("userId"), "token", tk, "mobile", u.s("mobile"), "authenticationFlag", u.i("authenticationFlag"), "name", or(u.s("name"), ""),
				"userKind", 1, "sex", u.get("sex"), "targetSteps", u.i("targetSteps"), "idPatientArchive", u.get("idPatientArchive"),
				"hospitalId", u.get("hospitalId"), "hospitalName", h.s("name"), "hospitalUrl", h.s("url"), "hospitalCodes", h.s("code"));
	}

	/** A new picture code for the number; the app loads it from the URL returned. */
	private M picture(String mobile, String message) {
		pictureCodes.put(mobile, String.format("%04d", rnd.nextInt(10000)));
		return m("authenticodeUrl", "http://health-api.example//healthy/user/user_authenticode.action?mobile=" + mobile + "&n=" + id(), "message", message);
	}

	private void checkCode(String mobile, String type, String code) {
		String[] c = smsCodes.get(mobile);
		if (c == null || !c[1].equals(type) || !c[0].equals(code)) throw new Fail("验证码错误");
		smsCodes.remove(mobile);
	}

	private static String password(Req r, String key) {
		String pw = r.s(key, "");
		if (pw.length() < 6 || pw.length() > 16) throw new Fail("密码长度为6-16位");
		return pw;
	}

	/** The exam records of the ID card the user has verified. */
	private List<M> records(M u) {
		return u.i("authenticationFlag") == 1 ? where(d("records"), e -> e.s("idCard").equals(u.s("idCard"))) : new ArrayList<>();
	}

	private static List<M> tree(List<M> hospitals) {
		return map(group(hospitals, h -> h.s("city")).entrySet(), c -> m("name", c.getKey(), "list",
				map(group(c.getValue(), h -> h.s("district")).entrySet(), ds -> m("name", ds.getKey(), "list",
						map(ds.getValue(), h -> m("id", h.get("id"), "name", h.s("name"), "code", h.s("code"), "status", h.b("status")))))));
	}

	private void account() {
		on("user/user_getPhoneCode.action", r -> {
			String mobile = r.s("mobile", ""), type = r.s("type", "1");
			if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
			M u = byMobile(mobile);
			if ((type.equals("1") || type.equals("4")) && u != null) throw new Fail("该手机号已注册");
			if (type.equals("3") && u == null) throw new Fail("该手机号未注册");
			if (type.equals("2") && (u == null || !u.s("userId").equals(r.s("userId")))) throw new Fail("输入的手机号不正确,请输入您已经绑定的手机号");
			String code = String.format("%06d", rnd.nextInt(1000000));
			smsCodes.put(mobile, new String[] {code, type});
			return m("userId", u == null ? mobile : u.s("userId"), "mobile", mobile, "securityCode", code, "verificationCode", code);
		});
		// registration with a type-1 code, a password reset with a type-3 code
		on("user/user_addUser.action", r -> {
			String uid = need(r, "userId", "请先获取验证码");
			M u = find(t("users"), "userId", uid);
			checkCode(u == null ? uid : u.s("mobile"), u == null ? "1" : "3", r.s("verificationCode"));
			if (!password(r, "password").equals(r.s("confirmPassword"))) throw new Fail("两次密码不一致");
			if (u == null) {
				t("users").add(u = m("userId", uid, "mobile", uid, "authenticationFlag", 0, "targetSteps", 7000, "height", "", "weight", "",
						"messageFlag", "1", "motionMonitorFlag", 1, "followUpMessageFlag", 1, "isNotice", "1", "isNotice2", "1", "isNotice3", "1"));
				for (M w : d("messages")) notify(u, w.s("title"), w.s("content"));
			}
			u.put("password", r.s("password"));
			return loginInfo(u);
		});
		// from the third failed attempt on, the picture code is asked for
		on("user/user_dologin.action", r -> {
			String mobile = r.s("mobile", "");
			int f = fails.containsKey(mobile) ? fails.get(mobile) : 0;
			if (f >= 3 && !String.valueOf(pictureCodes.get(mobile)).equals(r.s("authenticode")))
				return picture(mobile, r.s("authenticode") == null ? "请输入图片验证码" : "图片验证码错误");
			M u = byMobile(mobile);
			if (u == null || !u.s("password").equals(r.s("password"))) {
				fails.put(mobile, ++f);
				if (f >= 3) return picture(mobile, "用户名或密码错误");
				throw new Fail("用户名或密码错误");
			}
			fails.remove(mobile);
			pictureCodes.remove(mobile);
			return loginInfo(u);
		});
		on("user/getAuthenticodeById.action", r -> picture(r.s("mobile", ""), null));
		page("user/user_authenticode.action", r -> png(String.valueOf(pictureCodes.get(r.s("mobile", ""))), 8));
		my("user/user_changePassword.action", (r, u) -> {
			if (!u.s("password").equals(r.s("password"))) throw new Fail("原密码错误");
			u.put("password", password(r, "newPassword"));
			return "true";
		});
		on("user/user_changeMobile.action", r -> {
			M u = must(find(t("users"), "userId", r.s("userId")), "用户不存在");
			if (byMobile(r.s("newMobile")) != null) throw new Fail("该手机号已注册");
			checkCode(r.s("newMobile"), "4", r.s("verificationCode"));
			u.put("mobile", r.s("newMobile"));
			return null;
		});
		my("user2/user_logoff.action", (r, u) -> {
			tokens.values().removeAll(Collections.singleton(u));
			for (List<M> l : tables.values()) l.removeIf(e -> e == u || u.s("userId").equals(e.s("userId")));
			return null;
		});
		my("user2/user_updateHospital.action", (r, u) -> {
			M h = hospital(r.s("id"));
			if (h == null || !h.b("status")) throw new Fail("该医院暂时未与本平台合作");
			u.put("hospitalId", h.i("id"));
			return m("hospitalId", h.i("id"), "hospitalName", h.s("name"), "hospitalUrl", h.s("url"));
		});
		my("user2/user_authentication.action", (r, u) -> {
			M h = find(d("hospitals"), "code", r.s("hospitalCode"));
			String name = need(r, "realname", "请填写真实姓名"), card = need(r, "idCard", "请填写身份证号").toUpperCase();
			if (h == null || !h.b("status")) throw new Fail("请选择医院");
			if (!card.matches("\\d{17}[\\dX]|\\d{15}")) throw new Fail("身份证格式不正确");
			for (M o : t("users")) if (o != u && card.equals(o.s("idCard"))) throw new Fail("该身份证已被其他账户绑定");
			int sex = (card.charAt(card.length() == 18 ? 16 : 14) - '0') % 2 == 1 ? 2 : 1;
			u.with("name", name, "idCard", card, "sex", sex, "authenticationFlag", 1, "idPatientArchive", "P" + card.substring(card.length() - 6));
			if (u.get("hospitalId") == null) u.put("hospitalId", h.i("id"));
			return m("realname", name, "sex", sex, "message", records(u).isEmpty() ? "认证成功，暂未找到您的体检档案" : null);
		});
		my("user/user_getUserInfoById.action", (r, u) -> u.copy().with("password", null, "realname", u.s("name")));
		my("user/user_setPostalAddress.action", (r, u) -> {
			u.with("postalAddress", r.s("postalAddress", ""), "postCode", r.s("postCode", ""));
			return null;
		});
		my("user2/user_pushMsg.action", (r, u) -> null);
		my("push/getUnreaderMessage.action", (r, u) -> {
			List<M> l = where(mine("messages", u), e -> !e.b("sent") && (r.i("type", 0) == 0 || e.i("type") == r.i("type", 0)));
			for (M e : l) e.put("sent", true);
			return rows(l);
		});
		my("user/user_addAppeal.action", (r, u) -> add("appeals", row(u, "files", must(r.files.isEmpty() ? null : r.files, "请上传身份证照片"),
				"time", now(TIME)).and(r.take("content hospitalCode hospitalId"))));
		on("user/user_getExamAddr.action", r -> rows(where(d("hospitals"), h -> h.b("status"))));
		on("area/getHospitalInfo.action", r -> rows(tree(d("hospitals"))));
		my("exam2/exam_updateRefInfo.action", (r, u) -> {
			if (u.i("authenticationFlag") != 1) throw new Fail("请先完善个人信息");
			return m("count", records(u).size());
		});
		// feedback
		on("feedback/feedback_getFeedbackTypeNew.action", r -> m("types", d("feedbackTypes")));
		on("feedback/feedback_getFeedbackType.action", r -> rows(map(d("feedbackTypes"), e -> m("type", e.s("type")))));
		H feedback = r -> {
			M u = r.s("token") == null ? null : user(r), type = find(d("feedbackTypes"), "id", r.s("typeId"));
			String content = r.s("feedbackContent", "");
			if (type == null && r.s("typeId") != null) throw new Fail("请选择问题类型");
			if (content.isEmpty() && (type == null || type.i("id") == 3)) throw new Fail("反馈内容不能为空");
			t("feedback").add(m("id", id(), "userId", u == null ? null : u.s("userId"), "typeId", type == null ? 0 : type.i("id"),
					"type", type == null ? r.s("type") : type.s("type"), "content", content, "time", now("yyyy-MM-dd HH:mm"), "answer", "", "answerTime", "",
					"status", "未回复").and(r.take("name idCard addr year")));
			return "ok";
		};
		on("feedback/feedback_doFeedbackNew.action", feedback);
		on("feedback/feedback_doFeedback.action", feedback);
		my("feedback/feedback_getFeedbackList.action", (r, u) -> rows(newest(mine("feedback", u)), r, 10));
		on("feedback/feedback_getFeedbackInfo.action", r -> must(find(t("feedback"), "id", r.s("id")), "反馈不存在"));
		// membership: ordered here, paid only through markPaid
		my("storeFee/storeFee_getStoreFee.action", (r, u) -> rows(d("memberGrades")));
		on("consult/consult_getMemberGradeList.action", r -> rows(d("memberGrades")));
		U pay = (r, u) -> {
			M g = must(find(d("memberGrades"), "id", r.s("id")), "会员套餐不存在");
			if (!g.s("price").equals(r.s("price")) || !g.s("month").equals(r.s("month"))) throw new Fail("套餐价格已变化，请刷新");
			return order(u, "vip", g.i("id"), g.s("price"), "健康会员" + g.s("month") + "个月").with("month", g.i("month"));
		};
		my("storeFee/storeFee_payStoreFee.action", (r, u) -> m("orderInfo", alipay((M) pay.run(r, u))));
		my("storeFee/storeFee_payStoreFeeByWX.action", (r, u) -> {
			M o = (M) pay.run(r, u);
			// The appid and partnerid are fixed and sign is just a Java hash code of the Alipay
			// string; WeChat Pay needs the merchant's real ids and a signature made with the
			// merchant key, so these values cannot start a real payment.
			return m("parameterMap", m("appid", "wx-standin", "noncestr", Long.toHexString(rnd.nextLong()), "package", "Sign=WXPay",
					"partnerid", "1900000000", "prepayid", "wx" + o.s("orderNumber"), "sign", Integer.toHexString(alipay(o).hashCode()),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		});
		my("storeFee/storeFee_getStoreFeeStatus.action", (r, u) -> m("flag", vip(u) ? 1 : u.s("vipDeadline") == null ? 2 : 0, "deadline", u.s("vipDeadline")));
		my("storeFee/storeFee_getStoreFeeList.action", (r, u) -> rows(where(newest(mine("orders", u)), o -> o.b("paid") && o.s("kind").equals("vip"))));
		my("user/user_isVip.action", (r, u) -> m("isVip", vip(u)));
	}

	private M pkg(String id) {
		return must(find(d("packages"), "id", id), "套餐不存在");
	}

	/** The next days' dates at the package's centre, each with its places left. */
	private List<M> bookable(M p) {
		M b = data.m("booking");
		List<M> out = new ArrayList<>();
		Calendar c = Calendar.getInstance();
		for (int n = 0; n < b.i("days"); n++) {
			c.add(Calendar.DATE, 1);
			int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			if (!b.l("closedWeekdays").contains((long) week)) out.add(m("date", date, "culledId", p.s("hospitalId") + date.replace("-", ""),
					"culledIdExcel", p.s("id") + date.replace("-", ""), "week", week, "total", b.i("perDay"), "num", b.i("perDay")
					- where(t("appointments"), a -> date.equals(a.s("examDate")) && p.s("hospitalId").equals(a.s("addrId"))).size()));
		}
		return out;
	}

	private static String sexOf(String card) {
		return card.length() == 18 && (card.charAt(16) - '0') % 2 == 0 ? "女" : "男";
	}

	private void services() {
		on("appointment/appointment_getExamAddr.action", r -> rows(map(d("hospitals"),
				h -> find(d("packages"), "hospitalId", h.get("id")) == null ? null : m("id", h.i("id"), "name", h.s("name")))));
		on("appointment/appointment_getMedicalType1.action", r -> rows(map(d("packages"), p -> {
			M h = hospital(p.get("hospitalId")), sexes = p.m("sexes");
			return r.s("addr", null) != null && !p.s("hospitalId").equals(r.s("addr", null)) ? null : m("id", p.i("id"), "name", p.s("name"),
					"price", sexes.m(sexes.keySet().iterator().next()).s("total"), "sex", String.join("/", sexes.keySet()), "addrId", h.s("id"),
					"hospitalName", h.s("name"), "hospitalAddr", h.s("address"), "whType", p.s("whType"), "isTemp", p.b("temp") ? "临时套餐" : "",
					"packageNum", p.s("packageNum"));
		})));
		H detail = r -> {
			M found = find(d("packages"), "id", r.s("addr")), p = must(found != null ? found : find(d("packages"), "name", r.s("packageName")), "套餐不存在");
			if (r.s("id") != null && !r.s("id").equals(p.s("packageNum"))) throw new Fail("套餐不存在");
			return map(p.m("sexes").entrySet(), e -> m("sex", e.getKey(), "rows", ((M) e.getValue()).get("rows"), "total", ((M) e.getValue()).s("total"),
					"isAppointmentable", or(((M) e.getValue()).get("appointmentable"), p.get("appointmentable")), "packageId", p.i("id"), "type", p.i("open"), "isNeedPatientCard", p.i("needPatientCard"),
					"hasVip", "0", "vip", p.get("vip")));
		};
		on("appointment/appointment_getMedicalDetail1.action", detail);
		on("appointment/appointment_getMedicalTempDetail.action", detail);
		on("appointment/appointment_getAppointmentNumber.action", r -> rows(bookable(pkg(r.s("packageId", r.s("id"))))));
		my("appointment/appointment_getNationList.action", (r, u) -> rows(map((List<?>) data.get("nations"), n -> m("nation", n))));
		my("appointment/appointment_addAppointmentForApp.action", (r, u) -> {
			M p = pkg(r.s("packageId")), h = hospital(p.get("hospitalId"));
			String name = need(r, "realname", "请填写体检人姓名"), card = need(r, "idCard", "请填写身份证号"), date = need(r, "examDate", "请选择体检日期");
			M slot = find(bookable(p), "date", date), sex = must(p.m("sexes").m(sexOf(card)), "该套餐不适用于体检人的性别");
			if (slot == null || slot.i("num") <= 0) throw new Fail("所选日期不可预约，请重新选择");
			List<M> added = where(d("attachItems"), it -> ("," + r.s("addedId", "") + ",").contains("," + it.s("id") + ","));
			double cost = Double.parseDouble(sex.s("total"));
			for (M it : added) cost += Double.parseDouble(it.s("price"));
			M a = row(u, "packageId", p.i("id"), "name", p.s("name"), "sex", sexOf(card), "addr", h.s("name"), "addrId", h.s("id"),
					"coordinate", h.s("coordinate"), "examDate", date, "totalPrice", String.format("%.2f", cost), "realname", name, "idCard", card,
					"isMarried", r.i("isMarried", 0), "isAnswered", r.s("answerId", null) == null ? 0 : 1, "isAddedPaid", 0, "idPatient", "0",
					"alipayNumber", "", "paidTime", "", "added", added).and(r.take("mobile patientCard nation education profession answerId"));
			M o = order(u, "appointment", a.i("id"), a.s("totalPrice"), p.s("name"));
			add("appointments", a.with("orderNumber", o.s("orderNumber"), "time", o.s("orderTime"), "barCode", "healthy/appointment/barcode.action?no="
					+ o.s("orderNumber")));
			notify(u, "预约成功", name + "的" + p.s("name") + "已预约在" + date + "，请尽快完成支付。");
			return m("message", "预约成功，请尽快完成支付", "orderNumber", o.s("orderNumber"), "realCost", cost,
					"orderTime", o.s("orderTime"), "appointmentId", a.i("id"), "orderInfo", alipay(o));
		});
		on("alipay/queryHXSJPayJson.action", r -> m("isPaid", "" + must(find(t("orders"), "orderNumber", r.s("orderNumber")), "订单不存在").b("paid")));
		my("user/user_getAppointmentList.action", (r, u) -> rows(newest(mine("appointments", u))));
		my("user/user_getAppointmentInfo.action", (r, u) -> {
			M a = own("appointments", u, r.s("id"), "预约");
			List<M> rows = new ArrayList<>(pkg(a.s("packageId")).m("sexes").m(a.s("sex")).l("rows"));
			if (!a.l("added").isEmpty()) rows.add(m("departmentName", "加项", "items", a.get("added")));
			return a.copy().with("rows", rows);
		});
		my("user/user_getAppointmentInfoHtml.action", (r, u) ->
				m("path", "http://app.healthcare.example//healthy/app-download.action?order=" + own("appointments", u, r.s("id"), "预约").s("orderNumber")));
		page("appointment/barcode.action", r -> png(r.s("no", ""), 3));
		// questionnaires
		my("questionnaire/questionnaire_getBaselineQuestionnaire.action", (r, u) -> data.get("questionnaire"));
		my("questionnaire/questionnaire_checkUserYearAnswerStatus.action", (r, u) -> {
			String card = r.s("idCard", "");
			answerCards.put(u.s("userId"), card);
			List<M> l = where(mine("answers", u), a -> a.s("time").startsWith(now("yyyy")) && card.equalsIgnoreCase(a.s("idCard")));
			M a = l.isEmpty() ? null : l.get(l.size() - 1);
			return a == null ? m("hasAnswer", false) : m("hasAnswer", true, "answerId", a.s("id"), "answerTime", a.s("time").substring(0, 10));
		});
		my("questionnaire/questionnaire_saveAnswer.action", (r, u) -> {
			Object answers = Json.parse(r.s("answerJson", "[]"));
			if (!(answers instanceof List) || ((List<?>) answers).isEmpty()) throw new Fail("请先作答");
			M ap = find(mine("appointments", u), "id", r.s("appointmentId")), a = row(u, "questionnaireId", r.s("id"), "answers", answers, "time", now(TIME),
					"idCard", ap != null ? ap.s("idCard") : r.s("type", "").matches("[12]") ? answerCards.get(u.s("userId")) : u.s("idCard"))
					.and(r.take("hospitalCode type startTime endTime"));
			// an appointment not of the user's (the Healthy tab names 75) is left alone
			if (ap != null) ap.with("isAnswered", 1, "answerId", a.s("id"));
			add("answers", a);
			return m("id", a.s("id"));
		});
		// the extra items the options chosen in an answer point to
		my("appointment/appointment_getAttachExamItemsAfterQuestionnaire.action", (r, u) -> {
			List<String> chosen = new ArrayList<>();
			String answerId = r.s("answerId", null) != null ? r.s("answerId") : own("appointments", u, r.s("appointmentId"), "预约").s("answerId");
			for (M e : own("answers", u, answerId, "问卷").l("answers")) if (e.s("itemId") != null) chosen.addAll(Arrays.asList(e.s("itemId").split(",")));
			List<M> out = new ArrayList<>();
			for (M g : data.m("questionnaire").l("groups"))
				for (M q : g.l("arr"))
					for (M it : q.l("items")) {
						M item = find(d("attachItems"), "id", it.get("attach"));
						if (chosen.contains(it.s("id")) && item != null && !out.contains(item)) out.add(item);
					}
			return rows(out);
		});
		my("question/question_getQuestionList.action", (r, u) -> rows(d("researches")));
		my("question/question_getQuestionDetail.action", (r, u) -> {
			must(find(d("researches"), "id", r.s("id")), "问卷不存在");
			return data.m("questionnaire").copy().with("content", data.get("questionnaire"), "title", data.m("questionnaire").m("desc").s("title"));
		});
		my("question/question_saveQuestionAnswer.action", (r, u) -> add("answers", row(u, "answers", Json.parse(r.s("answer", "[]")), "time", now(TIME))));
	}

	private M doctor(Object id) {
		M d = must(find(d("doctors"), "id", id), "医生不存在");
		String level = find(d("levels"), "id", d.get("levelId")).s("name");
		return d.copy().with("hospitalName", hospital(d.get("hospitalId")).s("name"), "deptName",
				find(d("departments"), "deptId", d.get("deptId")).s("deptName"), "title", level, "levelName", level);
	}

	/** Doctors by the app's filters (-1 = all), paged; the change-doctor list leaves out the current one. */
	private M doctors(Req r, boolean teams) {
		int hid = r.i("hospitalId", -1), dept = r.i("deptId", -1), sub = r.i("subspecialtyId", -1), level = r.i("levelId", -1);
		M h = hospital(hid);
		return rows(map(d("doctors"), d -> (hid == -1 || d.i("hospitalId") == hid) && (dept == -1 || d.i("deptId") == dept)
				&& (sub == -1 || d.i("subspecialtyId") == sub) && (level == -1 || d.i("levelId") == level) && !d.s("id").equals(r.s("forwardedId"))
				&& (teams || d.i("type") != 3) ? doctor(d.get("id")) : null), r, 10).with("name", h == null ? null : h.s("name"), "hospitalId", h == null ? null : hid);
	}

	/** A doctor takes one consultation at a time; the others queue (status 3). */
	private boolean busy(Object doctorId, M except) {
		return !where(t("consults"), c -> c != except && c.s("doctorId").equals("" + doctorId) && (c.i("status") == 1 || c.i("status") == 20)).isEmpty();
	}

	/** A doctor free again accepts the next queued consultation, which then waits for payment (status 20). */
	private void promote(Object doctorId) {
		for (M c : t("consults"))
			if (c.s("doctorId").equals("" + doctorId) && c.i("status") == 3 && !busy(doctorId, c)) {
				c.with("status", c.b("ispaid") ? 1 : 20, "isRead", 0);
				return;
			}
	}

	/** A consultation sent with no doctor (from a report) goes to a doctor of the chosen subspecialty, department or disease, a free one first. */
	private String triage(Req r) {
		M dis = find(d("diseases"), "id", r.s("triageId"));
		if (r.s("deptId") == null && dis == null) throw new Fail("请选择病种或科室");
		List<M> l = where(d("doctors"), d -> d.i("type") != 3 && (r.s("subspecialtyId") != null ? d.s("subspecialtyId").equals(r.s("subspecialtyId"))
				: r.s("deptId") != null ? d.s("deptId").equals(r.s("deptId")) : ((List<?>) dis.get("deptIds")).contains(d.get("deptId"))));
		List<M> free = where(l, d -> !busy(d.get("id"), null)), pick = free.isEmpty() ? l : free;
		return must(pick.isEmpty() ? null : pick.get(0), "该科室暂无可咨询的医生").s("id");
	}

	private Object end(M c, int status) {
		c.put("status", status);
		promote(c.get("doctorId"));
		return null;
	}

	private M archive(M e) {
		return m("idRow", e.i("idRow"), "examType", e.i("examType"), "hospitalId", e.i("hospitalId"), "hospitalName", hospital(e.get("hospitalId")).s("name"),
				"examDate", e.s("examDate"), "title", e.s("examDate") + (e.i("examType") == 1 ? " 体检报告" : " 复查报告"));
	}

	/** Keeps an uploaded file's name and size under a new path, where its bytes are served. */
	private List<M> uploads(Req r, M u) {
		return map(r.files, f -> {
			M up = row(u, "path", "/upload/" + id() + "_" + f.s("name"), "name", f.s("name"), "size", f.get("size"), "type", r.i("type", 2));
			t("uploads").add(up);
			page(up.s("path").substring(1), x -> f.get("bytes"));
			return up;
		});
	}

	private void consults() {
		my("consult2/consult2_getDoctorList.action", (r, u) -> doctors(r, true));
		my("consult2/consult2_getDoctorListForMore.action", (r, u) -> doctors(r, false));
		my("consult2/consult2_getDoctorInfo.action", (r, u) -> doctor(r.s("id")));
		on("consult2/consult2_getDoctorLevelByHospId.action", r -> rows(where(d("levels"), lv -> !where(d("doctors"),
				d -> d.s("levelId").equals(lv.s("id")) && (r.i("hospitalId", -1) == -1 || d.i("hospitalId") == r.i("hospitalId", -1))).isEmpty())));
		on("consult/consult_getHospitals.action", r -> rows(tree(where(d("hospitals"), h -> find(d("doctors"), "hospitalId", h.get("id")) != null))));
		my("consult/consult_getDeptInfo.action", (r, u) -> m("departmentList", d("departments")));
		my("consult/consult_getDisAndDeptInfo.action", (r, u) -> m("departmentList", d("departments"), "diseaseList", map(d("diseases"),
				e -> m("id", e.get("id"), "name", e.s("name"), "deptList", map(d("departments"),
						dp -> ((List<?>) e.get("deptIds")).contains(dp.get("deptId")) ? m("deptId", dp.get("deptId"), "deptName", dp.s("deptName")) : null)))));
		my("consult/consult_getPicTypeInfo.action", (r, u) -> m("picTypeList", d("picTypes")));
		my("file/uploadList.action", (r, u) -> {
			List<String> paths = new ArrayList<>();
			for (M f : uploads(r, u)) paths.add(f.s("path"));
			return rows(must(paths.isEmpty() ? null : paths, "请选择有效图片上传"));
		});
		my("consult2/consult2_addConsult.action", (r, u) -> {
			M d = doctor(r.s("forwardedId", null) != null ? r.s("forwardedId") : triage(r));
			String content = need(r, "content", "请填写咨询内容");
			int status = busy(d.get("id"), null) ? 3 : 20;
			M c = row(u, "doctorId", d.s("id"), "doctorName", d.s("name"), "title", r.s("title", content), "content", content, "status", status,
					"isRead", 1, "ispaid", false, "score", null, "price", d.s("price"), "paidTime", "", "time", now(TIME)).and(r.take("type deptId idRows"));
			add("consults", c);
			add("consultRecords", row(u, "consultId", c.i("id"), "content", content, "type", r.s("pictures", "").isEmpty() ? 1 : 2, "isDoctor", 0,
					"time", now(TIME), "isRead", 1,
					"consultAtts", map(Arrays.asList(r.s("pictures", "").split(",")), p -> p.isEmpty() ? null : m("id", id(), "path", p, "type", 2))));
			return m("consultId", c.i("id"), "id", c.i("id"), "status", status, "price", d.s("price"),
					"message", status == 3 ? "咨询已提交，正在排队" : "医生已接受您的咨询，请立即支付");
		});
		my("orders/orders_addOrder.action", (r, u) -> {
			M g = find(d("memberGrades"), "id", r.s("memberGradeId")), c = r.s("sid") == null ? null : own("consults", u, r.s("sid"), "咨询");
			M o = g != null ? order(u, "vip", g.i("id"), g.s("price"), "健康会员").with("month", r.i("month", g.i("month")))
					: order(u, "consult", must(c, "订单类型错误").i("id"), c.s("price"), "咨询" + c.s("doctorName"));
			if (c != null) c.put("orderNumber", o.s("orderNumber"));
			return m("orderNumber", o.s("orderNumber"));
		});
		my("consult2/consult2_continuePay1.action", (r, u) -> {
			M c = consult(r, u);
			if (c.b("ispaid")) throw new Fail("该咨询已支付");
			if (c.i("status") != 20) throw new Fail("医生尚未接受您的咨询");
			return m("orderInfo", alipay(find(t("orders"), "orderNumber", c.s("orderNumber"))));
		});
		my("consult2/consult2_getConsultListNew.action", (r, u) -> rows(newest(where(mine("consults", u),
				c -> Arrays.asList(1, 3, 12, 20).contains(c.i("status")) == "1".equals(r.s("type")))), r, 10));
		my("consult2/consult2_getQueueByConsult.action", (r, u) -> {
			M c = consult(r, u);
			return m("status", c.i("status"), "waitNum", c.i("status") != 3 ? 0 : where(t("consults"), o -> o != c && o.s("doctorId").equals(c.s("doctorId"))
					&& (o.i("status") == 1 || o.i("status") == 20 || o.i("status") == 3 && o.i("id") < c.i("id"))).size());
		});
		my("consult2/consult2_getCosultNumber.action", (r, u) -> m("number", where(mine("consults", u), c -> c.i("isRead") == 0).size()));
		// the conversation, older messages before the "id" given (0 = the latest)
		my("consult2/consult2_getConsultInfoNew.action", (r, u) -> {
			M c = consult(r, u);
			int anchor = r.i("id", 0);
			List<M> l = where(t("consultRecords"), e -> e.s("consultId").equals(c.s("id")) && (anchor <= 0 || e.i("id") < anchor));
			return m("rows", l.subList(Math.max(0, l.size() - r.i("limit", 10)), l.size()), "doctorName", c.s("doctorName"), "doctorId", c.s("doctorId"),
					"idRows", map(records(u), e -> ("," + c.s("idRows") + ",").contains("," + e.s("idRow") + ",") ? archive(e) : null),
					"paidTime", c.s("paidTime"), "timeOut", 30, "consultDocTime", 10);
		});
		my("consult2/consult2_addConsultRecord.action", (r, u) -> {
			M c = consult(r, u);
			if (!c.b("ispaid")) throw new Fail("请先支付咨询费用");
			if (c.i("status") != 1) throw new Fail("该咨询已结束");
			List<M> atts = uploads(r, u);
			add("consultRecords", row(u, "consultId", c.i("id"), "content", r.s("content", ""), "type", r.i("type", 1), "length", r.i("length", 0),
					"isDoctor", 0, "time", now(TIME), "isRead", 1, "consultAtts", atts));
			List<String> paths = new ArrayList<>();
			for (M f : atts) paths.add(f.s("path"));
			return m("paths", paths);
		});
		my("consult2/consult2_updateConsultRecordAttr.action", (r, u) -> {
			M e = own("consultRecords", u, r.s("id"), "消息").with("isRead", 1);
			find(t("consults"), "id", e.s("consultId")).put("isRead", 1);
			return null;
		});
		my("consult2/consult2_updateConsultStatus.action", (r, u) -> end(consult(r, u), 5));
		my("consult/consult_score.action", (r, u) -> {
			if (r.i("score", 0) < 1 || r.i("score", 0) > 5) throw new Fail("请选择评分");
			return end(consult(r, u).with("score", r.i("score", 0)), 5);
		});
		my("consult/consult_refundOrChangeDoctor.action", (r, u) -> {
			M c = consult(r, u);
			boolean refund = "1".equals(r.s("type"));
			if (refund && !c.b("ispaid")) throw new Fail("该咨询未支付");
			end(c, refund ? 4 : 12);
			return m("message", refund ? "退款申请已受理" : "请重新选择医生");
		});
		my("consult2/consult2_changeDoctor.action", (r, u) -> {
			M c = consult(r, u), d = doctor(need(r, "forwardedId", "请选择医生"));
			Object old = c.get("doctorId");
			c.with("doctorId", d.s("id"), "doctorName", d.s("name"), "status", busy(d.get("id"), c) ? 3 : c.b("ispaid") ? 1 : 20);
			promote(old);
			return m("message", "更换成功");
		});
	}

	private static String ba(String slot) {
		return "beforeAfter" + Character.toUpperCase(slot.charAt(0)) + slot.substring(1);
	}

	/** Whether a plan's slot is due today: between its dates, every (interval + 1) days from the start. */
	private static boolean due(M plan, String slot, Date today) {
		long days = (today.getTime() - day(plan.s("startDate")).getTime()) / 86400000L;
		return !plan.s(slot).isEmpty() && days >= 0 && (plan.s("endDate").isEmpty() || !today.after(day(plan.s("endDate"))))
				&& days % (plan.i(slot + "Interval") + 1) == 0;
	}

	private boolean taken(M u, M plan, String type) {
		return !where(mine("doses", u), e -> e.s("planId").equals(plan.s("id")) && e.s("type").equals(type) && e.s("date").equals(today())).isEmpty();
	}

	/** The older lists send the page number as "start" and the page size as "end". */
	private static Req pageOf(Req r) {
		Req q = new Req();
		q.p.put("page", r.s("start", "1"));
		q.p.put("limit", r.s("end", "10"));
		return q;
	}

	private void health() {
		my("physicalSign/physicalSign_addMedicineRecord.action", (r, u) -> {
			M plan = row(u, "medicine", need(r, "medicine", "请填写药名"), "startDate", need(r, "startDate", "请选择开始提醒日期"),
					"endDate", r.s("endDate", ""), "type", r.s("type", ""));
			if (plan.s("type").isEmpty() && plan.s("endDate").isEmpty()) throw new Fail("请选择结束提醒日期");
			day(plan.s("startDate"));
			for (int n = 0; n < SLOTS.length; n += 2)
				for (String k : new String[] {SLOTS[n], SLOTS[n] + "Dose", SLOTS[n] + "Interval", ba(SLOTS[n])}) plan.put(k, r.s(k, ""));
			return add("plans", plan);
		});
		my("physicalSign/physicalSign_getMedicineRecordList.action", (r, u) -> rows(mine("plans", u)));
		my("physicalSign/physicalSign_deleteMedicineRecord.action", (r, u) -> remove("plans", own("plans", u, r.s("id"), "用药提醒")));
		// today's doses by meal: before_/after_ breakfast, lunch and dinner, and sleep
		my("physicalSign/physicalSign_getTodayMedicineRecord.action", (r, u) -> {
			M out = new M();
			Date today = day(today());
			for (M plan : mine("plans", u))
				for (int n = 0; n < SLOTS.length; n += 2) {
					String slot = SLOTS[n], type = SLOTS[n + 1], after = plan.s(ba(slot));
					if (!due(plan, slot, today)) continue;
					String key = slot.equals("sleep") ? slot : ("1".equals(after) ? "after_" : "before_") + slot;
					if (out.m(key) == null) out.put(key, m("detail", new ArrayList<>()));
					out.m(key).l("detail").add(m("id", plan.s("id"), "medicine", plan.s("medicine"), "time", plan.s(slot), "dose", plan.s(slot + "Dose"),
							"type", type, "beforeAfter", slot.equals("sleep") ? "睡前" : "1".equals(after) ? "饭后" : "饭前", "isEat", taken(u, plan, type)));
				}
			return out;
		});
		my("physicalSign/physicalSign_addMedicineHistory.action", (r, u) -> {
			int k = Arrays.asList(SLOTS).lastIndexOf(r.s("type", ""));
			if (k < 1 || k % 2 == 0) throw new Fail("参数错误");
			for (String id : need(r, "ids", "请选择药品").split(",")) {
				M plan = own("plans", u, id.trim(), "用药提醒");
				if (!taken(u, plan, SLOTS[k])) add("doses", row(u, "planId", plan.s("id"), "medicine", plan.s("medicine"), "type", SLOTS[k],
						"dose", plan.s(SLOTS[k - 1] + "Dose"), "date", today(), "time", now("HH:mm:ss")));
			}
			return null;
		});
		my("physicalSign/physicalSign_getMedicineHistoryByDate.action", (r, u) -> rows(map(group(where(newest(mine("doses", u)),
				e -> e.s("date").startsWith(r.s("year", now("yyyy")) + "-" + r.s("month", now("MM")))), e -> e.s("date")).entrySet(),
				e -> m("date", e.getKey(), "record", e.getValue())), r, 5));
		my("physicalSign/physicalSign_getDoseUnit.action", (r, u) -> rows(data.get("doseUnits")));
		my("user/user_getMedicationRecord.action", (r, u) -> rows(newest(mine("medications", u)), pageOf(r), 10));
		my("user/user_addMedicationRecord.action", (r, u) -> add("medications", row(u, "typeName", need(r, "typeName", INFO),
				"medicationName", need(r, "medicationName", INFO), "time", need(r, "time", INFO))));
		// follow-ups
		on("followUp/follow_getDepartmentList.action", r -> rows(map(d("departments"), e -> m("id", e.get("deptId"), "name", e.s("deptName")))));
		my("followUp/follow_addFollowUp.action", (r, u) -> {
			String freq = need(r, "frequencyNum", INFO), unit = need(r, "frequencyUnit", INFO);
			return add("follows", row(u, "disease", need(r, "disease", INFO), "deptId", r.i("deptId", 0), "deptName", need(r, "deptName", INFO),
					"doctor", r.s("doctor", ""), "startDate", need(r, "startDate", INFO), "endDate", need(r, "endDate", INFO),
					"freq", freq, "freqUnit", unit, "frequencyNum", freq, "frequencyUnit", unit));
		});
		my("followUp/follow_getFollowUpList.action", (r, u) -> rows(newest(mine("follows", u)), pageOf(r), 10));
		my("followUp/follow_getFollowUpDetail.action", (r, u) -> own("follows", u, r.s("id"), "随访"));
		my("followUp/follow_deleteFollowUp.action", (r, u) -> remove("follows", own("follows", u, r.s("id"), "随访")));
		// steps and signs
		my("physicalSign/physicalSign_getTargetSteps.action", (r, u) ->
				m("targetSteps", u.s("targetSteps"), "height", u.s("height"), "weight", u.s("weight"), "isNotice", u.s("isNotice")));
		my("physicalSign/physicalSign_updateTargetSteps.action", (r, u) -> {
			if (r.i("targetSteps", 0) <= 0) throw new Fail("请填写每日运动目标");
			u.with("targetSteps", r.i("targetSteps", 0), "height", r.s("height", ""), "weight", r.s("weight", ""), "isNotice", r.s("isNotice", "1"));
			return null;
		});
		// stores the day counts sent, answers the days between start and end
		my("physicalSign/physicalSign_addgetwalkData.action", (r, u) -> {
			for (M w : ((M) Json.parse(r.s("json", "{}"))).l("walkData")) {
				M old = find(mine("steps", u), "date", w.s("measureTime"));
				if (old == null) t("steps").add(old = m("userId", u.s("userId"), "date", w.s("measureTime"), "measureTime", w.s("measureTime")));
				old.put("steps", w.i("steps"));
			}
			String from = r.s("start", "").replaceAll("\\D", ""), to = r.s("end", "").replaceAll("\\D", "");
			List<M> l = where(mine("steps", u), e -> (from.isEmpty() || e.s("date").replaceAll("\\D", "").compareTo(from) >= 0)
					&& (to.isEmpty() || e.s("date").replaceAll("\\D", "").compareTo(to) <= 0));
			l.sort((a, b) -> a.s("date").replaceAll("\\D", "").compareTo(b.s("date").replaceAll("\\D", "")));
			return rows(l);
		});
		my("physicalSign/physicalSign_addSignsData.action", (r, u) -> add("signs", row(u, "type", r.i("type", 0), "measureTime", r.s("measureTime", now(TIME)))
				.and(r.take("type1 pulseRate bloodGlucose systolic diastolic"))));
		my("physicalSign/physicalSign_getSingsData.action", (r, u) -> {
			List<M> l = where(mine("signs", u), e -> e.i("type") == r.i("type", 0));
			l.sort((a, b) -> b.s("measureTime").compareTo(a.s("measureTime")));
			return rows(l, r, 10);
		});
		// settings: type 1 messages, 2 motion monitor, 3 follow-ups; flag 0/1
		my("user/user_getSetFlagInfo.action", (r, u) -> m("receiveMessageFlag", u.i("messageFlag"), "followUpMessageFlag", u.i("followUpMessageFlag"),
				"motionMonitorFlag", u.i("motionMonitorFlag"), "messageFlag", u.s("messageFlag"), "isNotice", u.s("isNotice"), "isNotice2", u.s("isNotice2"),
				"isNotice3", u.s("isNotice3")));
		my("user/user_setMessageFlag.action", (r, u) -> {
			String flag = r.s("flag", "");
			int type = r.i("type", 1);
			if (!flag.matches("[01]")) throw new Fail("参数错误");
			u.put(type == 2 ? "motionMonitorFlag" : type == 3 ? "followUpMessageFlag" : "messageFlag", type == 1 ? flag : (Object) Integer.valueOf(flag));
			for (String k : new String[] {"isNotice", "isNotice2", "isNotice3"}) if (r.s(k) != null) u.put(k, r.s(k));
			return null;
		});
		on("module/moduleDetails.action", r -> rows(d("modules")));
		on("version/version_checkUpdate.action", r -> {
			if (r.i("versionCode", 0) >= data.m("version").i("versionCode")) throw new Fail("已是最新版本");
			return data.m("version");
		});
		on("version/version_getLastestVersion.action", r -> data.m("version"));
	}

	/** A sample record (no owner), or one of the user's own. */
	private M record(Req r, String idRow, boolean demo) {
		M e = find(d("records"), "idRow", idRow);
		if (e == null || demo != e.s("idCard").isEmpty() || !demo && !records(user(r)).contains(e)) throw new Fail("报告不存在");
		return e;
	}

	private String table(M e) {
		StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>项目</th><th>结果</th><th>参考范围</th></tr>");
		for (Map.Entry<String, Object> v : e.m("values").entrySet()) {
			M in = find(d("indicators"), "id", v.getKey());
			double x = ((Number) v.getValue()).doubleValue();
			b.append("<tr><td>" + esc(in.s("name")) + "</td><td>" + x + " " + esc(in.s("unit")) + (x > ((Number) in.get("high")).doubleValue() ? " ↑"
					: x < ((Number) in.get("low")).doubleValue() ? " ↓" : "") + "</td><td>" + in.get("low") + "-" + in.get("high") + "</td></tr>");
		}
		return b.append("</table>").toString();
	}

	/** A report; without membership only its conclusion, with the link that opens the purchase. */
	private String report(M e, boolean full) {
		String head = "<p>" + esc(archive(e).s("hospitalName") + " " + archive(e).s("title")) + "</p><h4>总检结论</h4><p>" + esc(e.s("conclusion")) + "</p>";
		if (!full) return html("体检报告", head + "<p><a href=\"/healthy/exam2/btn_vip\">开通健康会员，查看完整报告与健康建议</a></p>");
		StringBuilder b = new StringBuilder(head + "<h4>健康建议</h4><ul>");
		for (Object s : e.l("suggestions")) b.append("<li>" + esc(s) + "</li>");
		b.append("</ul>" + table(e) + "<p><a href=\"/healthy/exam2/html_getExamDetailsHtml.action?idRow=" + e.s("idRow") + "\">查看明细</a> "
				+ "<a href=\"/healthy/consultation.action?idRows=" + e.s("idRow") + "\">咨询医生</a></p>");
		for (M k : d("knowledge")) if (e.s("conclusion").contains(k.s("name")))
			b.append("<p><a href=\"/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=" + k.s("id") + "&type=" + k.s("type") + "\">" + esc(k.s("name")) + "</a></p>");
		return html(e.i("examType") == 1 ? "体检报告" : "复查报告", b.toString());
	}

	/** Two reports side by side: their conclusions and each indicator's values. */
	private String compare(M a, M b) {
		StringBuilder s = new StringBuilder("<table border=\"1\"><tr><th>项目</th><th>" + archive(a).s("title") + "</th><th>" + archive(b).s("title") + "</th></tr>");
		s.append("<tr><td>总检结论</td><td>" + esc(a.s("conclusion")) + "</td><td>" + esc(b.s("conclusion")) + "</td></tr>");
		for (M in : d("indicators")) if (a.m("values").get(in.s("id")) != null || b.m("values").get(in.s("id")) != null)
			s.append("<tr><td>" + esc(in.s("name")) + "</td><td>" + or(a.m("values").get(in.s("id")), "-") + "</td><td>" + or(b.m("values").get(in.s("id")), "-") + "</td></tr>");
		return html("报告对比", s.append("</table>").toString());
	}

	private String trend(String indicator, List<M> recs, boolean full) {
		M in = must(find(d("indicators"), "id", indicator), "指标不存在");
		if (!full) return html(in.s("name"), "<p><a href=\"/healthy/exam2/btn_vip\">开通健康会员，查看指标趋势</a></p>");
		StringBuilder b = new StringBuilder("<p>" + esc(in.s("description") + "，参考范围 " + in.get("low") + "-" + in.get("high") + " " + in.s("unit"))
				+ "</p><table border=\"1\"><tr><th>日期</th><th>结果</th></tr>");
		List<M> sorted = where(recs, e -> e.m("values").get(indicator) != null);
		sorted.sort((a, c) -> a.s("examDate").compareTo(c.s("examDate")));
		for (M e : sorted) b.append("<tr><td>" + e.s("examDate") + "</td><td>" + e.m("values").get(indicator) + "</td></tr>");
		return html(in.s("name") + "趋势", b.append("</table>").toString());
	}

	private List<M> news(String kind) {
		return newest(map(d("news"), n -> !n.s("kind").equals(kind) ? null : m("id", n.i("id"), "newsId", n.i("id"), "title", n.s("title"),
				"summary", n.s("summary"), "time", n.s("time"), "image", n.s("image"))));
	}

	private List<M> library(String type) {
		return map(group(where(d("knowledge"), k -> k.s("type").equals(type)), k -> k.s("belong")).entrySet(), g -> {
			List<M> items = map(g.getValue(), k -> m("id", k.s("id"), "name", k.s("name")));
			return m("belong", g.getKey(), "departName", g.getKey(), "data", items, "departData", items);
		});
	}

	private String simple(String title, List<M> l, String head, String text) {
		StringBuilder b = new StringBuilder();
		for (M e : l) b.append("<h4>" + esc(e.s(head)) + "</h4><p>" + esc(e.s(text)) + "</p>");
		return html(title, b.length() == 0 ? "暂无内容" : b.toString());
	}

	private void content() {
		my("exam2/exam_findAllExamRecords.action", (r, u) -> {
			List<M> l = map(records(u), this::archive);
			l.sort((a, b) -> b.s("examDate").compareTo(a.s("examDate")));
			return rows(r.s("hospitalId") == null ? l : where(l, a -> a.s("hospitalId").equals(r.s("hospitalId"))));
		});
		routes.put("exam2/exam_findExamRecordsByHospital.action", routes.get("exam2/exam_findAllExamRecords.action"));
		my("exam2/exam_findUserHospitals.action", (r, u) ->
				rows(new LinkedHashSet<>(map(records(u), e -> m("id", e.i("hospitalId"), "name", hospital(e.get("hospitalId")).s("name"))))));
		// the indicators with values in the user's records at the hospital ("0" = all); every indicator when there are none
		on("exam2/exam_trendAnalysisList.action", r -> {
			M u = find(t("users"), "userId", r.s("userId"));
			List<M> recs = u == null ? new ArrayList<>() : where(records(u), e -> r.s("hospitalId", "0").matches("0|" + e.s("hospitalId")));
			return rows(map(group(where(d("indicators"), in -> recs.isEmpty() || !where(recs, e -> e.m("values").get(in.s("id")) != null).isEmpty()),
					in -> in.s("group")).entrySet(), g -> m("type", g.getKey(), "items",
					map(g.getValue(), in -> m("id", in.i("id"), "name", in.s("name"), "description", in.s("description"), "icon", in.s("icon"))))));
		});
		// discover
		on("news/news_getAllNews.action", r -> rows(news("news"), r, 10));
		on("news/news_getAllHealthLife.action", r -> rows(news("life"), r, 10));
		on("news/news_getCommendNews.action", r -> rows(map(d("news"), n -> n.b("featured") ? m("newsId", n.s("id"), "path", n.s("image")) : null)));
		on("news/news_getPopupNews.action", r -> {
			M n = find(d("news"), "popup", true);
			return n == null ? m("status", 0) : m("status", 1, "path", n.s("image"), "newsId", n.i("id"));
		});
		for (M n : d("news")) page(n.s("image").replaceFirst(".*//healthy/", ""), r -> png(n.s("id"), 8));
		on("news/news_getAskAnswer.action", r -> rows(where(d("qa"), q -> q.s("categoryId").equals(r.s("id", r.s("categoryId")))), r, 10));
		on("medicalPackage/medicalPackage_getMedicalType.action", r -> rows(map(d("packages"), p -> p.b("team") != (r.i("type", 0) == 1) ? null
				: m("medicalPackageId", p.s("id"), "comboName", p.s("name"), "comboPriceTotalMale", p.m("sexes").m("男") == null ? "" : p.m("sexes").m("男").s("total"),
						"comboPriceTotalFemale", p.m("sexes").m("女") == null ? "" : p.m("sexes").m("女").s("total")))));
		on("knowledge/knowledge_getKnowledgeByType.action", r -> rows(library(r.s("type", "1"))));
		on("knowledge/knowledge_getAllKnowledge.action", r -> rows(map(Arrays.asList("1", "2", "3"),
				n -> m("typeName", LIBRARIES[Integer.parseInt(n)], "typeData", library(n)))));
		on("knowledge/knowledge_searchKnowledge.action", r -> rows(map(d("knowledge"), k -> r.s("keyword", null) == null || !k.s("name").contains(r.s("keyword", ""))
				? null : m("id", k.s("id"), "name", k.s("name"), "type", k.s("type")))));
		// pages
		for (Map.Entry<String, Object> e : data.m("pages").entrySet()) page(e.getKey(), r -> html(((M) e.getValue()).s("title"), ((M) e.getValue()).s("text")));
		page("app-download.action", r -> html("下载健康管理平台", "<p><a href=\"http://app.example/" + data.m("version").s("apkUrl") + "\">下载安卓客户端 "
				+ data.m("version").s("versionName") + "</a></p>"));
		page("feedback/html_faqListHtml.action", r -> simple("常见问题", d("faq"), "q", "a"));
		H notices = r -> {
			M a = find(t("appointments"), "id", r.s("appointmentId")), h = must(hospital(r.s("addr", a == null ? null : a.s("addrId"))), "体检中心不存在");
			return simple(h.s("name") + " 健康检查注意事项", where(d("notices"), n -> n.s("hospitalId").equals(h.s("id"))), "title", "content");
		};
		page("notice/notice_getAllNoticeInfo1.action", notices);
		page("notice_getAllNoticeInfo1.action", notices);
		page("appointment/html_getAddrById.action", r -> {
			M h = must(hospital(r.s("addr")), "体检中心不存在");
			return html(h.s("name") + " 交通指南", "<p>地址：" + esc(h.s("address")) + "</p><p>" + esc(h.s("guide")) + "</p>");
		});
		page("news/html_getNewsContentByIdHtml.action", r -> {
			M n = must(find(d("news"), "id", r.s("newsId")), "新闻不存在");
			return html(n.s("title"), "<p>" + esc(n.s("time")) + "</p><p>" + esc(n.s("content")) + "</p>");
		});
		page("knowledge/html_getKnowledgeDetailHtml.action", r -> {
			M k = must(find(d("knowledge"), "id", r.s("id")), "词条不存在");
			return html(k.s("name"), "<p>" + LIBRARIES[k.i("type")] + " · " + esc(k.s("belong")) + "</p><p>" + esc(k.s("content")) + "</p>");
		});
		page("medicalPackage/html_getMedicalPackageInfoHtml.action", r -> {
			M p = pkg(r.s("medicalPackageId"));
			StringBuilder b = new StringBuilder("<p>" + esc(hospital(p.get("hospitalId")).s("name")) + "</p>");
			for (Map.Entry<String, Object> e : p.m("sexes").entrySet()) {
				b.append("<h4>" + e.getKey() + "性套餐 ￥" + ((M) e.getValue()).s("total") + "</h4>");
				for (M g : ((M) e.getValue()).l("rows")) for (M it : g.l("items")) b.append("<p>" + esc(g.s("departmentName") + "：" + it.s("name")) + "</p>");
			}
			return html(p.s("name"), b.toString());
		});
		// the sample reports: one report (type exam_result) or an indicator's trend (analysis)
		page("exam2/html_getStaticDemoHtml.action", r -> "analysis".equals(r.s("type"))
				? trend(r.s("ids", ""), where(d("records"), e -> e.s("idCard").isEmpty()), true)
				: "exam_compare".equals(r.s("type")) ? compare(record(r, r.s("ids", "").split(",")[0], true), record(r, r.s("ids", "").split(",")[1], true))
				: report(record(r, r.s("ids", ""), true), true));
		page("exam2/html_getExamCompareHtml.action", r -> compare(record(r, r.s("reportId1"), false), record(r, r.s("reportId2"), false)));
		page("exam2/html_getExamSuggestionHtml.action", r -> report(record(r, r.s("idRow"), false), vip(user(r))));
		page("exam2/html_getRecheckExamDetailsHtml.action", r -> report(record(r, r.s("idRow"), false), vip(user(r))));
		page("exam2/html_getExamDetailsHtml.action", r -> vip(user(r)) ? html("体检明细", table(record(r, r.s("idRow"), false)))
				: report(record(r, r.s("idRow"), false), false));
		page("exam2/html_trendAnalysisHtml.action", r -> trend(r.s("id", ""), where(records(user(r)),
				e -> r.s("hospitalId", "0").matches("0|" + e.s("hospitalId"))), vip(user(r))));
	}

	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
			"111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	/** The digits of the text drawn in a 3x5 pixel font. */
	private static byte[] png(String text, int scale) {
		BufferedImage img = new BufferedImage((text.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xFFFFFF);
		for (int n = 0; n < text.length(); n++)
			for (int b = 0; b < 15 && Character.isDigit(text.charAt(n)); b++)
				if (DIGITS[text.charAt(n) - '0'].charAt(b) == '1')
					for (int x = 0; x < scale * scale; x++) img.setRGB((n * 4 + 1 + b % 3) * scale + x % scale, (1 + b / 3) * scale + x / scale, 0x1A4D99);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new Fail("图片生成失败");
		}
		return out.toByteArray();
	}
}
