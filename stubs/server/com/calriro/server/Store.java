package com.calriro.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * The stand-in server's state, in memory, seeded at start with generated users, jokes, comments, gifts and pictures.
 * JokeServer reads and changes it while holding its lock; tests read the public fields.
 */
public final class Store {

	public static final String SEED_EMAIL = "test@example.com";
	public static final String SEED_PASSWORD = "123456";
	/** Seeded users: the e-mail tester, two authors, and a QQ-bound user. */
	public static final int TESTER_ID = 1, ALICE_ID = 2, BOB_ID = 3, QQ_USER_ID = 4;
	public static final int QQ_CONNECT_TYPE = 3;
	public static final String QQ_CONNECT_ID = "qq-1001";
	/** Seeded jokes: 1..15 text, 16..25 picture, 26..30 GIF (all passed, 1 by the tester); 31..33 pending; 34 rejected. */
	public static final int PENDING_FIRST_ID = 31, REJECTED_ID = 34;
	/** Jokes offered for keeping (price 50 / 100), and the one kept by bob (price 200). */
	public static final int KEEPABLE_ID = 2, KEEPABLE_PIC_ID = 16, KEPT_ID = 3;
	public static final String CONFIG_VERSION = "1";
	/** The seeded ad: third on the first page of the hot list, with its APK served at adApk. */
	public static final int AD_ID = 1;
	public static final String AD_NAME = "麻花消消乐";
	static final List<Integer> SCORE_KEPT = List.of(50, 100, 200), SCORE_MARYANE = List.of(5, 10, 20, 30, 40, 50);

	public static final class User {
		public int id, gender, score, connectType, auditCount;
		public String email = "", pwdMd5 = "", nick, avatar, qq = "", phone = "", connectId = "", auditerAuth = "need_apply";
		public long lastCommentAt, feedReadAt, atReadAt;
		public final Set<LocalDate> checkins = new TreeSet<>();

		public int level() {
			return 1 + score / 100;
		}
	}

	public static final class Joke {
		/** status 1 pending, 2 passed, 3 rejected, 99 deleted; type 1 text, 2 picture, 4 GIF. */
		public int id, userId, type, w, h, status, up, down, tipTotal, keptLevel, keptUser, keptIncome, shares, reports;
		public String title = "", text = "", imgUrl = "", bigImgUrl = "", imgMd5 = "", message = "";
		public long created, passedAt;
		public final Map<String, String> votes = new HashMap<>();
		public final Map<Integer, Integer> verdicts = new LinkedHashMap<>(), tips = new LinkedHashMap<>();
	}

	public static final class Comment {
		public int id, jokeId, userId, upNum;
		public String content;
		public long created;
		public final Set<Integer> upVoters = new HashSet<>();
	}

	public static final class Gift {
		/** type 1 goods, 2 phone card, 3 QQ coins. */
		public int id, type, score, total, stock;
		public String title, thumb;
	}

	public static final class Exchange {
		public int userId, giftId, count;
		public long createTime;
		public Map<String, String> info;
	}

	/** A day pack: id {@code <date>-<n>}, its joke count and the zip. */
	public record Pack(String id, int total, byte[] zip) {
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, Joke> jokes = new LinkedHashMap<>();
	public final List<Comment> comments = new ArrayList<>();
	public final Map<Integer, Gift> gifts = new LinkedHashMap<>();
	public final List<Exchange> exchanges = new ArrayList<>();
	/** Feedback and reports: content, qq, type, obj_id, obj_type, user_id. */
	public final List<Map<String, String>> feedback = new ArrayList<>();
	/** Share counts by "<joke id>:<type>". */
	public final Map<String, Integer> shares = new HashMap<>();
	/** Push channel id → bound user id (0 for a guest). */
	public final Map<String, Integer> pushBindings = new HashMap<>();
	public final List<Map<String, String>> adStats = new ArrayList<>();
	public final Map<String, User> tokens = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, List<Pack>> packs = new HashMap<>();
	String adIcon, adImg, adApk;
	String appVersion = System.getProperty("klmh.server.app_version", "3.1.1-relase"), appName = "快乐麻花",
			appInfo = "修复了一些问题", apkPath;
	int nextUserId = 1, nextJokeId = 1, nextCommentId = 1, nextFileId = 1;

	private static final String[] TEXTS = { "老师：“你为什么迟到？”<br/>我：“因为路上有个牌子写着：学校前方，慢行。”",
			"同事问我周末干嘛了，我说在家研究量子力学。<br/>其实就是躺着，既在睡又没在睡。",
			"我妈说我再玩手机就把我WiFi密码改了。<br/>我说那我就蹭邻居的。<br/>她说邻居的密码也是她设的。",
			"减肥第一天，我把家里零食全扔了。<br/>第二天，我去捡了回来。",
			"朋友问我为什么总是笑，我说因为生活太苦了，得自己加点糖。", "面试官：你最大的缺点是什么？<br/>我：太诚实。<br/>面试官：我不觉得这是缺点。<br/>我：我不在乎你怎么觉得。" };
	private static final String[] PHRASES = { "哈哈哈笑死我了", "楼主太有才了", "这个我给满分", "前排围观", "已转给我的朋友们", "看了三遍还在笑" };

	Store() {
		long now = now();
		User tester = addUser(SEED_EMAIL, md5(SEED_PASSWORD.getBytes(StandardCharsets.UTF_8)), "tester", 500);
		User alice = addUser("alice@example.com", tester.pwdMd5, "alice", 2000);
		User bob = addUser("bob@example.com", tester.pwdMd5, "bob", 2000);
		User qq = addUser("", "", "qq_user", 300);
		alice.auditerAuth = bob.auditerAuth = "pass";
		qq.connectType = QQ_CONNECT_TYPE;
		qq.connectId = QQ_CONNECT_ID;
		for (int i = 1; i <= 30; i++) {
			int day = i % 3;
			long at = day == 0 ? now - i * 300_000L
					: LocalDate.now().minusDays(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
							+ 9 * 3_600_000L + i * 1_200_000L;
			Joke j = addJoke(i == 1 ? TESTER_ID : i % 2 == 1 ? ALICE_ID : BOB_ID, i <= 15 ? 1 : i <= 25 ? 2 : 4, at - 3_600_000L);
			j.status = 2;
			j.message = "已通过审核";
			j.passedAt = at;
			j.up = i * 7 % 50;
			j.down = i % 7;
			if (j.type == 1) {
				j.text = TEXTS[i % TEXTS.length] + "（" + i + "）";
			} else {
				j.title = (j.type == 2 ? "图片笑话 " : "动图 ") + i;
				j.text = "看图说话第" + i + "期";
				picture(j, hue(i), hue(i + 5), j.type == 2 && i % 2 == 0 ? 300 : 400, j.type == 2 && i % 2 == 0 ? 400 : 300);
			}
			int n = 2 + i % 5;
			for (int k = 0; k < n; k++) {
				Comment c = addComment(i, 1 + (i + k) % 4, PHRASES[(i + k) % PHRASES.length], at + (k + 1) * 30_000L);
				c.upNum = k == 0 && i % 3 == 0 ? 3 + i % 5 : (i + k) % 3;
			}
		}
		addComment(2, ALICE_ID, "//@tester 你说得太对了", jokes.get(2).passedAt + 200_000L);
		jokes.get(KEEPABLE_ID).keptLevel = 50;
		jokes.get(KEEPABLE_PIC_ID).keptLevel = 100;
		Joke kept = jokes.get(KEPT_ID);
		kept.keptLevel = 200;
		kept.keptUser = BOB_ID;
		kept.tips.put(QQ_USER_ID, 30);
		kept.tipTotal = kept.keptIncome = 30;
		for (int i = 0; i < 3; i++) {
			Joke j = addJoke(i == 1 ? BOB_ID : ALICE_ID, i == 2 ? 2 : 1, now - (3 - i) * 600_000L);
			j.status = 1;
			j.message = "审核中";
			j.text = "待审核的笑话 " + (i + 1) + "：" + TEXTS[i].substring(0, 10);
			if (j.type == 2)
				picture(j, hue(40), hue(41), 400, 300);
		}
		Joke dup = addJoke(TESTER_ID, 2, now - 1_800_000L), same = jokes.get(KEEPABLE_PIC_ID);
		dup.status = 3;
		dup.message = "图片与已有笑话重复，查看[CHECK_SIMILAR_IMG]";
		dup.title = "我的图片";
		dup.imgUrl = same.imgUrl;
		dup.bigImgUrl = same.bigImgUrl;
		dup.w = same.w;
		dup.h = same.h;
		dup.imgMd5 = same.imgMd5;
		String[][] gs = { { "1", "麻花保温杯", "800", "5" }, { "1", "麻花T恤", "1000", "10" }, { "2", "10元话费充值卡", "100", "50" },
				{ "2", "30元话费充值卡", "300", "20" }, { "3", "10 Q币", "100", "50" }, { "3", "50 Q币", "500", "10" } };
		for (String[] s : gs) {
			Gift g = new Gift();
			g.id = gifts.size() + 1;
			g.type = Integer.parseInt(s[0]);
			g.title = s[1];
			g.score = Integer.parseInt(s[2]);
			g.total = g.stock = Integer.parseInt(s[3]);
			g.thumb = put("/files/img/g" + g.id + ".png", png(fill(hue(20 + g.id), 100, 100)));
			gifts.put(g.id, g);
		}
		adIcon = put("/files/ad/icon.png", png(fill(hue(60), 100, 100)));
		adImg = put("/files/ad/banner.png", png(fill(hue(61), 400, 150)));
		adApk = put("/files/apk/ad-" + AD_ID + ".apk", ("APK " + AD_NAME).repeat(500).getBytes(StandardCharsets.UTF_8));
	}

	public User addUser(String email, String pwdMd5, String nick, int score) {
		User u = new User();
		u.id = nextUserId++;
		u.email = email;
		u.pwdMd5 = pwdMd5;
		u.nick = nick;
		u.score = score;
		u.avatar = put("/files/avatar/u" + u.id + ".png", png(fill(hue(u.id * 3), 100, 100)));
		users.put(u.id, u);
		return u;
	}

	public User userByEmail(String email) {
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	public User userByNick(String nick) {
		return users.values().stream().filter(u -> u.nick.equals(nick)).findFirst().orElse(null);
	}

	/** Issues a new token for the user (what a login does). */
	public String login(User u) {
		String t = hex();
		tokens.put(t, u);
		return t;
	}

	Joke addJoke(int userId, int type, long created) {
		Joke j = new Joke();
		j.id = nextJokeId++;
		j.userId = userId;
		j.type = type;
		j.created = created;
		jokes.put(j.id, j);
		return j;
	}

	Comment addComment(int jokeId, int userId, String content, long created) {
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.jokeId = jokeId;
		c.userId = userId;
		c.content = content;
		c.created = created;
		comments.add(c);
		return c;
	}

	/** Sets what the version check answers; with an APK its package_url is served. */
	public void setAppVersion(String version, String name, String info, byte[] apk) {
		appVersion = version;
		appName = name;
		appInfo = info;
		apkPath = apk == null ? null : put("/files/apk/klmh-" + version + ".apk", apk);
	}

	String put(String path, byte[] b) {
		files.put(path, b);
		return path;
	}

	/** A generated picture (type 2) or two-frame GIF (type 4) for a seeded joke; imgUrl is the still image. */
	private void picture(Joke j, Color a, Color b, int w, int h) {
		BufferedImage first = fill(a, w, h);
		j.w = w;
		j.h = h;
		j.imgUrl = put("/files/img/j" + j.id + ".png", png(first));
		byte[] big = j.type == 4 ? gif(first, fill(b, w, h)) : files.get(j.imgUrl);
		j.bigImgUrl = j.type == 4 ? put("/files/img/j" + j.id + ".gif", big) : j.imgUrl;
		j.imgMd5 = md5(big);
	}

	private static Color hue(int i) {
		return Color.getHSBColor(i * 0.137f % 1f, 0.55f, 0.9f);
	}

	private static BufferedImage fill(Color c, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.brighter());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		return img;
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** An endlessly looping GIF showing each frame for half a second. */
	private static byte[] gif(BufferedImage... frames) {
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			w.setOutput(ios);
			w.prepareWriteSequence(null);
			for (BufferedImage f : frames) {
				IIOMetadata md = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(f), null);
				String fmt = md.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(fmt);
				IIOMetadataNode gce = child(root, "GraphicControlExtension");
				gce.setAttribute("disposalMethod", "none");
				gce.setAttribute("userInputFlag", "FALSE");
				gce.setAttribute("transparentColorFlag", "FALSE");
				gce.setAttribute("transparentColorIndex", "0");
				gce.setAttribute("delayTime", "50");
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				app.setUserObject(new byte[] { 1, 0, 0 });
				child(root, "ApplicationExtensions").appendChild(app);
				md.setFromTree(fmt, root);
				w.writeToSequence(new IIOImage(f, null, md), null);
			}
			w.endWriteSequence();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			w.dispose();
		}
		return out.toByteArray();
	}

	private static IIOMetadataNode child(IIOMetadataNode root, String name) {
		for (int i = 0; i < root.getLength(); i++)
			if (root.item(i).getNodeName().equals(name))
				return (IIOMetadataNode) root.item(i);
		IIOMetadataNode n = new IIOMetadataNode(name);
		root.appendChild(n);
		return n;
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Wall-clock time from java.time (a test host may fake System.currentTimeMillis for instrumented classes). */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
