package com.landenia.parent.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the school's server (http://203.0.113.10), written for this project: it answers the app's
 * paths from the data of seed.json, and the app reaches it through the JVM's HTTP proxy setting.
 */
public class SchoolServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final int PAGE = 5;
	private static final String PREFIX = "/mobile/";

	private final HttpServer http;
	private final JSONObject db;
	/** token -> patriarch id */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** file_path -> bytes: uploads and generated placeholders */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** the picture paths the seed names */
	private final Set<String> seedFiles = new HashSet<String>();
	private int nextId = 1000;

	private SchoolServer(int port) throws IOException {
		db = JSON.parseObject(new String(readAll(SchoolServer.class.getResourceAsStream("seed.json")), UTF8));
		prepare(db);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server on 127.0.0.1 (port 0: a free port). */
	public static SchoolServer start(int port) {
		try {
			return new SchoolServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the JVM's HTTP proxy to this server, so the app's calls to 203.0.113.10 arrive here. */
	public SchoolServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public static void main(String[] args) {
		SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("SchoolServer on 127.0.0.1:" + server.port() + " (use it as HTTP proxy)");
	}

	/** Seed picture lists become image objects; every seed picture path is remembered. */
	private void prepare(Object node) {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			for (String key : new ArrayList<String>(o.keySet())) {
				Object v = o.get(key);
				if (v instanceof String && ((String) v).startsWith("upload/")) {
					seedFiles.add((String) v);
				} else if ((key.equals("images") || key.equals("dependents")) && v instanceof JSONArray) {
					JSONArray list = new JSONArray();
					for (Object path : (JSONArray) v) {
						seedFiles.add((String) path);
						list.add(image((String) path));
					}
					o.put(key, list);
				} else {
					prepare(v);
				}
			}
		} else if (node instanceof JSONArray) {
			for (Object o : (JSONArray) node) {
				prepare(o);
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				byte[] data = picture(path.substring(1));
				send(ex, data == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
				return;
			}
			Map<String, String> q = new HashMap<String, String>();
			List<byte[]> uploads = new ArrayList<byte[]>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type, q, uploads);
			} else {
				form(new String(body, UTF8), q);
			}
			Object answer;
			synchronized (this) {
				answer = path.startsWith(PREFIX) ? route(path.substring(PREFIX.length()), q, uploads) : null;
			}
			if (answer instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(UTF8));
			} else {
				send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
						answer == null ? null : JSON.toJSONString(answer).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		}
	}

	private Object route(String path, Map<String, String> q, List<byte[]> uploads) {
		switch (path) {
		case "PatriarchLogin":
			return login(q);
		case "Update/pUpdate":
			return ok(db.getJSONObject("version"));
		case "Index/help":
			return help(q.get("p"));
		case "Index/newsList":
			return page(q, rows("news", r -> school().getString("id").equals(q.get("school_id"))),
					r -> pick(r, "news_id:id title content add_time:time images"));
		}
		String myId = sessions.get(q.get("token"));
		JSONObject me = myId == null ? null : find("patriarchs", myId);
		if (me == null) {
			return answer(401, "请重新登录", "0");
		}
		String mine = "patriarch:" + myId, myClass = me.getString("class_id"), id = q.get("id");
		String other = q.get("type") + ":" + id;
		switch (path) {
		// the parent
		case "patriarch/patriarchInfo": {
			JSONObject p = find("patriarchs", id);
			return p == null ? fail("家长不存在") : ok(patriarch(p));
		}
		case "Patriarch/editPatriarchInfo":
			me.putAll(pick(q, "email:mail phone true_name birthday_m birthday_d birthday description"));
			return ok(null);
		case "Patriarch/updatePass":
			if (!me.getString("password").equals(q.get("o_p"))) {
				return fail("原密码错误");
			}
			if (!q.get("n_p").equals(q.get("c_p"))) {
				return fail("两次输入的新密码不一致");
			}
			me.put("password", q.get("n_p"));
			return ok(null);
		case "Patriarch/getChildAge": {
			String age = age(me.getString("birthday"));
			return age == null ? fail("请先填写生日") : ok(obj("age", age));
		}
		case "Patriarch/sign": {
			JSONArray signs = me.getJSONArray("signs");
			if (signs.contains(LocalDate.now().toString())) {
				return fail("今天已经签到过了");
			}
			signs.add(LocalDate.now().toString());
			return ok(null);
		}
		case "Patriarch/getSignOrder": {
			List<JSONObject> list = rows("patriarchs", r -> true);
			Collections.sort(list, (a, b) -> b.getJSONArray("signs").size() - a.getJSONArray("signs").size());
			return ok(map(list, r -> pick(r, "patriarch_id:id true_name patriarch_pic:pic").fluentPut("times",
					String.valueOf(r.getJSONArray("signs").size()))));
		}
		case "Patriarch/dependentsList":
			return ok(me.getJSONArray("dependents"));
		// school, class, teachers and what they publish
		case "Patriarch/schoolProfile":
			return school().getString("id").equals(q.get("school_id"))
					? ok(pick(school(), "school_id:id name manager manager_phone:phone address description images"))
					: fail("幼儿园不存在");
		case "Patriarch/newsInfo": {
			JSONObject n = find("news", id);
			return n == null ? fail("新闻不存在") : ok(pick(n, "news_id:id title content add_time:time images"));
		}
		case "Patriarch/classInfo": {
			JSONObject c = find("classes", empty(id) ? myClass : id);
			return c == null ? fail("未分配班级") : ok(pick(c, "class_id:id name description images"));
		}
		case "Patriarch/teacherList":
			return page(q, rows("teachers", r -> true), r -> teacher(r, false));
		case "Patriarch/teacherInfo": {
			JSONObject t = find("teachers", id);
			return t == null ? fail("老师不存在") : ok(teacher(t, true));
		}
		case "Patriarch/classNoticeList":
			return page(q, rows("notices", r -> r.getString("class_id").equals(myClass)), this::notice);
		case "Patriarch/classNoticeInfo": {
			JSONObject n = find("notices", id);
			if (n == null || !n.getString("class_id").equals(myClass)) {
				return fail("通知不存在");
			}
			n.put("hit", n.getIntValue("hit") + 1);
			return ok(notice(n));
		}
		case "Patriarch/opusList":
			return page(q, rows("opus", r -> r.getString("class_id").equals(myClass)), this::opus);
		case "Patriarch/opusInfo": {
			JSONObject o = find("opus", id);
			return o == null || !o.getString("class_id").equals(myClass) ? fail("作品不存在") : ok(opus(o));
		}
		case "Patriarch/lastCourse": {
			List<JSONObject> list = rows("courses", r -> r.getString("class_id").equals(myClass));
			return list.isEmpty() ? fail("暂无课程安排")
					: ok(pick(list.get(0), "course_id:id title content add_time:time images"));
		}
		case "Patriarch/lastRecipes": {
			List<JSONObject> list = rows("recipes", r -> true);
			return list.isEmpty() ? fail("暂无食谱") : ok(pick(list.get(0), "recipes_id:id title content add_time:time images"));
		}
		// principal's mailbox
		case "Patriarch/mailboxList":
			return page(q, rows("mails", r -> "0".equals(r.getString("re"))), this::mail);
		case "Patriarch/mailboxInfo": {
			JSONObject m = letter(id);
			if (m == null) {
				return fail("信件不存在");
			}
			List<JSONObject> replies = rows("mails", r -> id.equals(r.getString("re")));
			Collections.reverse(replies);
			return ok(mail(m).fluentPut("remsg", map(replies, this::mail)));
		}
		case "Patriarch/addMailbox": {
			boolean reply = "1".equals(q.get("is_remsg"));
			if (reply && letter(id) == null) {
				return fail("信件不存在");
			}
			db.getJSONArray("mails").add(obj("id", newId(), "re", reply ? id : "0", "from", myId, "hidden",
					"1".equals(q.get("hidden")) ? "1" : "0", "title", q.get("title"), "content", q.get("content"),
					"time", now()));
			return ok(null);
		}
		// punch-card records
		case "Patriarch/punchCardList":
			return page(q, punches(myId, false), this::punch);
		case "Patriarch/unreadPunchCardList":
			return page(q, punches(myId, true), this::punch);
		case "Patriarch/readPunchCard":
			for (JSONObject r : punches(myId, true)) {
				r.put("read", "1");
			}
			return ok(null);
		// pictures
		case "Image/patriarchAvatar":
			JSONObject avatar = store("avatar", uploads.get(0));
			me.put("pic", avatar.getString("file_path"));
			return ok(new JSONArray().fluentAdd(avatar));
		case "Image/dependentsImage": {
			JSONArray added = new JSONArray();
			for (byte[] data : uploads) {
				added.add(store("dependents", data));
			}
			me.getJSONArray("dependents").addAll(added);
			return ok(added);
		}
		case "Image/delDependentsImage":
			for (Object o : me.getJSONArray("dependents")) {
				if (((JSONObject) o).getString("image_id").equals(q.get("image_id"))) {
					me.getJSONArray("dependents").remove(o);
					return ok(null);
				}
			}
			return fail("图片不存在");
		// class members and chat
		case "PatriarchTalk/classMember": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : rows("teachers", r -> r.getString("class_id").equals(myClass))) {
				list.add(member("teacher", t, mine));
			}
			for (JSONObject p : rows("patriarchs", r -> r.getString("class_id").equals(myClass) && r != me)) {
				list.add(member("patriarch", p, mine));
			}
			return ok(list);
		}
		case "PatriarchTalk/getTalkInfoList":
			// ChatDetailActivity asks for page (rows it holds)/20 + 1: pages of 20
			return page(q, rows("talks", r -> chat(r, mine, other) || chat(r, other, mine)), this::talk, 20);
		case "PatriarchTalk/addTalk":
			if (empty(q.get("message"))) {
				return fail("消息不能为空");
			}
			if (person(other) == null) {
				return fail("联系人不存在");
			}
			db.getJSONArray("talks").add(obj("id", newId(), "from", mine, "to", other, "msg", q.get("message"),
					"time", now(), "read", "0"));
			return ok(null);
		case "PatriarchTalk/getUnread": {
			List<JSONObject> list = rows("talks", r -> chat(r, other, mine) && "0".equals(r.getString("read")));
			Collections.reverse(list);
			JSONArray answer = map(list, this::talk);
			for (JSONObject r : list) {
				r.put("read", "1");
			}
			return ok(answer);
		}
		case "PatriarchTalk/getUnreadList":
			return ok(obj("talk", String.valueOf(unreadTalks(mine)), "circle",
					String.valueOf(unreadEvals(mine).size()), "punch_card", String.valueOf(punches(myId, true).size())));
		// circle posts
		case "PatriarchCircle/circleInfo": {
			JSONObject c = find("circles", id);
			if (c == null) {
				return fail("信息不存在");
			}
			for (Object e : c.getJSONArray("evals")) {
				if (forMe(c, (JSONObject) e, mine)) {
					((JSONObject) e).put("read", "1");
				}
			}
			return ok(circle(c, mine));
		}
		case "PatriarchCircle/goodEval": {
			JSONObject c = find("circles", q.get("c_id"));
			if (c == null) {
				return fail("信息不存在");
			}
			if (c.getJSONArray("goods").contains(mine)) {
				return fail("已经赞过了");
			}
			c.getJSONArray("goods").add(mine);
			return ok(null);
		}
		case "PatriarchCircle/goodEvalCancle": {
			JSONObject c = find("circles", q.get("g_id"));
			return c == null || !c.getJSONArray("goods").remove(mine) ? fail("还没有赞过") : ok(null);
		}
		case "PatriarchCircle/circleEval": {
			JSONObject c = find("circles", q.get("c_id"));
			if (c == null) {
				return fail("信息不存在");
			}
			if (empty(q.get("content"))) {
				return fail("评论内容不能为空");
			}
			String to = empty(q.get("t_j_id")) ? mine : q.get("t_j_type") + ":" + q.get("t_j_id");
			if (person(to) == null) {
				return fail("评论对象不存在");
			}
			c.getJSONArray("evals").add(obj("id", newId(), "from", mine, "to", to, "content", q.get("content"),
					"time", now(), "read", "0"));
			return ok(null);
		}
		case "PatriarchCircle/delCircleEval":
			for (JSONObject c : rows("circles", r -> true)) {
				for (Object o : c.getJSONArray("evals")) {
					JSONObject e = (JSONObject) o;
					if (e.getString("id").equals(q.get("c_e_id"))) {
						if (!mine.equals(e.getString("from"))) {
							return fail("无权限删除其他会员的评论");
						}
						c.getJSONArray("evals").remove(e);
						return ok(null);
					}
				}
			}
			return fail("评论不存在");
		case "PatriarchCircle/unreadCircleEval":
			return ok(unreadEvals(mine));
		default:
			return null;
		}
	}

	private JSONObject login(Map<String, String> q) {
		List<JSONObject> found = rows("patriarchs", r -> r.getString("name").equals(q.get("username")));
		if (found.isEmpty() || !found.get(0).getString("password").equals(q.get("password"))) {
			return fail("用户名或密码错误");
		}
		JSONObject p = found.get(0);
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, p.getString("id"));
		p.put("time", now());
		p.put("logins", p.getIntValue("logins") + 1);
		JSONObject info = patriarch(p).fluentPut("login_count", p.getString("logins"))
				.fluentPut("school_id", school().getString("id")).fluentPut("school_name", school().getString("name"));
		return ok(obj("token", token, "patriarch_info", info));
	}

	// ---- answers built from the stored records

	private JSONObject patriarch(JSONObject p) {
		JSONObject c = find("classes", p.getString("class_id"));
		JSONArray dependents = new JSONArray();
		for (Object o : p.getJSONArray("dependents")) {
			dependents.add(pick((JSONObject) o, "dependents_id:image_id dependents_pic:file_path"));
		}
		return pick(p, "patriarch_id:id patriarch_name:name phone email nick_name true_name last_login_time:time "
				+ "class_id birthday_m birthday_d birthday patriarch_pic:pic patriarch_description:description")
				.fluentPut("status", "1").fluentPut("class_name", c == null ? "" : c.getString("name"))
				.fluentPut("dependents", dependents);
	}

	private JSONObject teacher(JSONObject t, boolean full) {
		JSONObject r = pick(t, "teacher_id:id teacher_name:name phone email nick_name true_name last_login_time:time "
				+ "teacher_pic:pic images");
		if (full) {
			JSONObject c = find("classes", t.getString("class_id"));
			r.put("class_name", c == null ? "" : c.getString("name"));
			r.put("teacher_description", t.getString("description"));
		}
		return r;
	}

	private JSONObject notice(JSONObject n) {
		return pick(n, "class_notice_id:id title content publicer hit add_time:time class_id images")
				.fluentPut("school_id", school().getString("id")).fluentPut("type", "1");
	}

	private JSONObject opus(JSONObject o) {
		return pick(o, "opus_id:id title content opus_file_path:pic opus_add_time:time");
	}

	private JSONObject punch(JSONObject r) {
		return pick(r, "punch_card_id:id content file_path:pic add_time:time");
	}

	private JSONObject mail(JSONObject m) {
		String from = m.getString("from");
		String name = "1".equals(m.getString("hidden")) ? "" : empty(from) ? school().getString("manager")
				: find("patriarchs", from).getString("true_name");
		return pick(m, "message_id:id message_title:title message_content:content add_time:time user_hidden:hidden")
				.fluentPut("user_name", name);
	}

	private JSONObject member(String type, JSONObject r, String mine) {
		final String ref = type + ":" + r.getString("id");
		return pick(r, "joiner_id:id pic true_name phone").fluentPut("joiner_type", type).fluentPut("unread",
				String.valueOf(rows("talks", t -> chat(t, ref, mine) && "0".equals(t.getString("read"))).size()));
	}

	private JSONObject talk(JSONObject t) {
		String[] from = t.getString("from").split(":"), to = t.getString("to").split(":");
		return pick(t, "talk_id:id message:msg read_state:read add_time:time").fluentPut("joiner_type", from[0])
				.fluentPut("joiner_id", from[1]).fluentPut("to_joiner_type", to[0]).fluentPut("to_joiner_id", to[1]);
	}

	private JSONObject circle(JSONObject c, String mine) {
		String[] from = c.getString("from").split(":");
		JSONObject author = person(c.getString("from"));
		JSONArray evals = new JSONArray(), goods = new JSONArray();
		for (Object o : c.getJSONArray("evals")) {
			JSONObject e = (JSONObject) o;
			evals.add(eval(e).fluentPut("circle_id", c.getString("id"))
					.fluentPut("from", person(e.getString("from")).getString("true_name"))
					.fluentPut("to", person(e.getString("to")).getString("true_name")));
		}
		for (Object o : c.getJSONArray("goods")) {
			String[] ref = ((String) o).split(":");
			goods.add(pick(person((String) o), "nick_name true_name").fluentPut("accountType", ref[0])
					.fluentPut(ref[0] + "_id", ref[1]));
		}
		return pick(c, "circle_id:id circle_content:content circle_add_time:time images")
				.fluentPut("circle_joiner_type", from[0]).fluentPut("circle_joiner_id", from[1])
				.fluentPut("circle_joiner_nick_name", author.getString("nick_name"))
				.fluentPut("circle_joiner_true_name", author.getString("true_name"))
				.fluentPut("circle_school_id", school().getString("id"))
				.fluentPut("circle_class_id", author.getString("class_id"))
				.fluentPut("circle_good_value", String.valueOf(goods.size()))
				.fluentPut("circle_eval_value", String.valueOf(evals.size()))
				.fluentPut("good_eval_value", c.getJSONArray("goods").contains(mine) ? "1" : "0")
				.fluentPut("joiner", obj("pic", author.getString("pic"))).fluentPut("eval", evals)
				.fluentPut("good_eval", goods);
	}

	private JSONObject eval(JSONObject e) {
		String[] from = e.getString("from").split(":"), to = e.getString("to").split(":");
		return pick(e, "circle_eval_id:id circle_eval_content:content circle_eval_add_time:time "
				+ "circle_eval_read_state:read").fluentPut("circle_eval_joiner_type", from[0])
				.fluentPut("circle_eval_joiner_id", from[1]).fluentPut("circle_eval_to_joiner_type", to[0])
				.fluentPut("circle_eval_to_joiner_id", to[1]);
	}

	/** A comment is for me when someone else wrote it on my post or in reply to me. */
	private static boolean forMe(JSONObject circle, JSONObject e, String mine) {
		return !mine.equals(e.getString("from")) && (mine.equals(circle.getString("from")) || mine.equals(e.getString("to")));
	}

	/** Unread comments for me, newest first, each with its writer. */
	private List<JSONObject> unreadEvals(String mine) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : rows("circles", r -> true)) {
			for (Object o : c.getJSONArray("evals")) {
				JSONObject e = (JSONObject) o, from = person(e.getString("from"));
				if (forMe(c, e, mine) && "0".equals(e.getString("read"))) {
					list.add(eval(e).fluentPut("circle_id", c.getString("id")).fluentPut("from", pick(from, "pic true_name")));
				}
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.getLongValue("circle_eval_add_time"), a.getLongValue("circle_eval_add_time")));
		return list;
	}

	/** A letter to the principal (not a reply). */
	private JSONObject letter(String id) {
		JSONObject m = find("mails", id);
		return m != null && "0".equals(m.getString("re")) ? m : null;
	}

	private List<JSONObject> punches(String myId, boolean unread) {
		return rows("punch", r -> myId.equals(r.getString("patriarch_id")) && !(unread && "1".equals(r.getString("read"))));
	}

	private int unreadTalks(String mine) {
		return rows("talks", r -> mine.equals(r.getString("to")) && "0".equals(r.getString("read"))).size();
	}

	private static boolean chat(JSONObject talk, String from, String to) {
		return from.equals(talk.getString("from")) && to.equals(talk.getString("to"));
	}

	private String help(String page) {
		String body = "2".equals(page)
				? "<h3>常见问题</h3><p>忘记密码：请联系班主任重置。</p><p>收不到消息：请检查网络连接。</p>"
				: "<h3>帮助中心</h3><p>首页查看幼儿园概况、通知、课程和食谱；联系人里可以和老师聊天；"
						+ "我的里可以签到、修改资料和头像。</p><p><a href=\"help?p=2\">常见问题</a></p>";
		return "<html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body>" + body + "</body></html>";
	}

	// ---- pictures

	private JSONObject image(String path) {
		return obj("image_id", newId(), "title", "", "file_path", path);
	}

	private JSONObject store(String dir, byte[] data) {
		JSONObject image = image("upload/" + dir + "/" + nextId + ".jpg");
		files.put(image.getString("file_path"), data);
		return image;
	}

	/** An uploaded picture, or a plain placeholder for a picture the seed names. */
	private synchronized byte[] picture(String path) throws IOException {
		if (!files.containsKey(path) && seedFiles.contains(path)) {
			System.setProperty("java.awt.headless", "true");
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
			files.put(path, out.toByteArray());
		}
		return files.get(path);
	}

	// ---- helpers

	private JSONObject school() {
		return db.getJSONObject("school");
	}

	private JSONObject find(String table, String id) {
		List<JSONObject> found = rows(table, r -> r.getString("id").equals(id));
		return found.isEmpty() ? null : found.get(0);
	}

	/** A teacher or parent by "teacher:id" or "patriarch:id". */
	private JSONObject person(String ref) {
		String[] f = ref.split(":");
		return f.length != 2 ? null : find(f[0].equals("teacher") ? "teachers" : f[0].equals("patriarch") ? "patriarchs" : "", f[1]);
	}

	/** The records of a table that pass, newest first. */
	private List<JSONObject> rows(String table, Predicate<JSONObject> keep) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = db.getJSONArray(table);
		for (int i = 0; all != null && i < all.size(); i++) {
			if (keep.test(all.getJSONObject(i))) {
				list.add(all.getJSONObject(i));
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
		return list;
	}

	private static JSONArray map(List<JSONObject> list, Function<JSONObject, JSONObject> f) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.add(f.apply(o));
		}
		return a;
	}

	/** Page "p" (from 1) of the rows, with hasmore and page_total. */
	private static JSONObject page(Map<String, String> q, List<JSONObject> rows, Function<JSONObject, JSONObject> f) {
		return page(q, rows, f, PAGE);
	}

	private static JSONObject page(Map<String, String> q, List<JSONObject> rows, Function<JSONObject, JSONObject> f, int size) {
		int p = 1, total = (rows.size() + size - 1) / size;
		try {
			p = Math.max(1, Integer.parseInt(q.get("p")));
		} catch (NumberFormatException e) {
			// first page
		}
		List<JSONObject> slice = rows.subList(Math.min(rows.size(), (p - 1) * size), Math.min(rows.size(), p * size));
		return ok(map(slice, f)).fluentPut("hasmore", p < total).fluentPut("page_total", String.valueOf(total));
	}

	/** Copies fields: "a:b" puts source field b as a, "a" puts a as a. */
	private static JSONObject pick(Map<String, ?> source, String spec) {
		JSONObject r = new JSONObject();
		for (String field : spec.split(" ")) {
			String[] f = field.split(":");
			r.put(f[0], source.get(f[f.length - 1]));
		}
		return r;
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject r = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			r.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return r;
	}

	private static JSONObject answer(int code, String msg, String login) {
		return obj("code", code, "msg", msg, "login", login);
	}

	private static JSONObject ok(Object datas) {
		return answer(200, "操作成功", "1").fluentPut("datas", datas);
	}

	private static JSONObject fail(String msg) {
		return answer(400, msg, "1");
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String age(String birthday) {
		try {
			Period p = Period.between(LocalDate.parse(birthday), LocalDate.now());
			return p.getYears() + "岁" + p.getMonths() + "个月";
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void form(String s, Map<String, String> q) throws IOException {
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** Text parts go to q, file parts' bytes to uploads. */
	private static void multipart(byte[] body, String type, Map<String, String> q, List<byte[]> uploads) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		for (String part : new String(body, ISO).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) {
				continue;
			}
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, h).contains("filename=")) {
				uploads.add(data.getBytes(ISO));
			} else {
				q.put(m.group(1), new String(data.getBytes(ISO), UTF8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data == null ? -1 : data.length);
		if (data != null) {
			ex.getResponseBody().write(data);
		}
		ex.close();
	}
}
