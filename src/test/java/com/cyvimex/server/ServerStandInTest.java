package com.cyvimex.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.Md5Util;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Budget;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.News;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's HttpClient against the server stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerStandInTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final HttpClient client = new HttpClient();
	private String user;
	private String login;
	private Map<String, String> auth;

	private static Map<String, Class> aliases(Object... kv) {
		Map<String, Class> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], (Class) kv[i + 1]);
		return m;
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private HttpResponse post(String action, Map<String, String> params) {
		return client.post(TestServer.URL + "/api/app!" + action + ".do", params);
	}

	/** post with appAuth (bookId included) and the given params; asserts success. */
	private String call(String action, String... kv) {
		Map<String, String> p = map(kv);
		p.putAll(auth);
		HttpResponse r = post(action, p);
		assertEquals(action + ": " + r.getMessage(), "9999", r.getCode());
		return r.getDoc();
	}

	private static int ver(String doc) {
		return (Integer) XStreamUtil.fromXmlWithAlias(doc, Integer.class, "ver");
	}

	private List list(String doc, String alias, Class type) {
		return (List) XStreamUtil.fromXml(doc, aliases(alias + "s", List.class, alias, type));
	}

	@Before
	public void registerAndLogIn() {
		TestServer.start();
		user = "u" + System.nanoTime();
		assertEquals("9999", post("register", map("userName", user, "password", Md5Util.md5("pw"), "nickname", "n")).getCode());
		login = post("login", map("userName", user, "password", Md5Util.md5("pw"))).getDoc();
		Map a = (Map) XStreamUtil.fromXmlWithAlias(login, Map.class, "appAuth");
		List books = (List) XStreamUtil.fromXml(post("qryBooks", map("appAuth", login)).getDoc(),
				aliases("books", ArrayList.class, "book", Book.class));
		assertEquals(1, books.size());
		a.put("bookId", ((Book) books.get(0)).getDataId());
		auth = map("appAuth", XStreamUtil.toXmlWithAlias(a, "appAuth"));
	}

	@Test
	public void loginGivesAppAuthAndRefusesBadPasswordsAndTakenNames() {
		Map a = (Map) XStreamUtil.fromXmlWithAlias(login, Map.class, "appAuth");
		assertTrue(Integer.parseInt((String) a.get("userId")) > 0);
		assertTrue(Integer.parseInt((String) a.get("tenantId")) > 0);
		assertEquals("1001", post("login", map("userName", user, "password", Md5Util.md5("bad"))).getCode());
		assertEquals("1002", post("register", map("userName", user, "password", "x")).getCode());
		assertEquals("9999", post("login", map("userName", "demo", "password", Md5Util.md5("demo"))).getCode());
		assertEquals("1001", post("qryPayees", map("appAuth", "<appAuth><userId>1</userId></appAuth>")).getCode());
	}

	@Test
	public void newBookHasDefaultCategoriesAndACashAccount() {
		List subjects = list(call("qrySubjects"), "subject", Subject.class);
		List<String> cates = new ArrayList<>();
		Subject cash = null;
		for (Object o : subjects) {
			cates.add(((Subject) o).getSubjectCate());
			if ("1".equals(((Subject) o).getIsAccount()))
				cash = (Subject) o;
		}
		assertTrue(cates.contains("3") && cates.contains("4"));
		List accounts = list(call("qryAccounts"), "account", Account.class);
		assertEquals(1, accounts.size());
		assertEquals(cash.getDataId(), ((Account) accounts.get(0)).getSubjectId());
	}

	private Map addVoucher(String day, double amount) {
		List tally = new ArrayList();
		for (int no = 0; no < 2; no++) {
			Entry e = new Entry();
			e.setEntryId(50 + no);
			e.setEntryNo(no);
			e.setAmount(amount);
			tally.add(e);
		}
		Voucher v = new Voucher();
		v.setVoucherId(7);
		v.setBizType("20");
		v.setTradeTime(DateUtil.parseDate(day + " 12:00:00"));
		tally.add(v);
		String xml = XStreamUtil.toXml(tally, aliases("tally", ArrayList.class, "voucher", Voucher.class, "entry", Entry.class));
		return (Map) XStreamUtil.fromXmlWithAlias(call("addVoucher", "platform", "android", "tally", xml), Map.class, "tallyIds");
	}

	private String updateVoucher(Map ids, String deleted) {
		Voucher v = new Voucher();
		v.setVoucherId(7);
		v.setDataId(Integer.valueOf((String) ids.get("voucherId")));
		v.setTradeTime(DateUtil.parseDate("2024-03-31 23:00:00"));
		v.setDeleted(deleted);
		List tally = new ArrayList();
		tally.add(v);
		String xml = XStreamUtil.toXml(tally, aliases("tally", ArrayList.class, "voucher", Voucher.class));
		return call("updateVoucher", "tally", xml);
	}

	/** Reads the cache file as LoginActivity/SyncService do: one Set per <tally>..</tally> block. */
	private List<Set> tallies(File file) throws Exception {
		List<Set> out = new ArrayList<>();
		StringBuilder sb = null;
		for (String line : Files.readAllLines(file.toPath())) {
			if (line.trim().equals("<tally>"))
				sb = new StringBuilder();
			if (sb != null)
				sb.append(line);
			if (line.trim().equals("</tally>")) {
				out.add((Set) XStreamUtil.fromXml(sb.toString(), aliases("tally", Set.class, "voucher", Voucher.class, "entry", Entry.class)));
				sb = null;
			}
		}
		return out;
	}

	@Test
	public void vouchersAreStoredVersionedPagedAndFilteredByDate() throws Exception {
		Map ids = addVoucher("2024-03-01", 12.5);
		assertNotNull(ids.get("voucherId"));
		assertNotNull(ids.get("entry0"));
		assertNotNull(ids.get("entry1"));
		for (int i = 0; i < 20; i++)
			addVoucher("2024-03-15", 1);
		addVoucher("2024-04-01", 1);

		File dir = tmp.getRoot();
		client.createCacheFile(dir, "init");
		assertEquals("9999", client.postWithFile(TestServer.URL + "/api/app!qryInitVouchers.do", auth, dir, "init").getCode());
		List<Set> init = tallies(new File(dir, "init"));
		assertEquals(22, init.size());
		assertEquals(3, init.get(0).size());

		String[] march = { "dateFrom", "2024-03-01", "dateTo", "2024-03-31" };
		Map count = (Map) XStreamUtil.fromXmlWithAlias(call("qryVoucherCount", march), Map.class, "countInfo");
		assertEquals("2", count.get("pageCount"));
		client.createCacheFile(dir, "pages");
		Map<String, String> p = map(march);
		p.putAll(auth);
		for (String page : new String[] { "1", "2" }) {
			p.put("currPage", page);
			assertEquals("9999", client.postWithFile(TestServer.URL + "/api/app!qryVouchers.do", p, dir, "pages").getCode());
		}
		assertEquals(21, tallies(new File(dir, "pages")).size());

		assertEquals(1, ver(updateVoucher(ids, "0")));
		assertEquals(2, ver(updateVoucher(ids, "1")));
		List deleted = (List) XStreamUtil.fromXml(call("qryDeletedVouchers", march), aliases("voucherIds", List.class, "voucherId", int.class));
		assertEquals(Integer.valueOf((String) ids.get("voucherId")), deleted.get(0));
		assertEquals(0, ((List) XStreamUtil.fromXml(call("qryDeletedVouchers", "dateFrom", "2024-04-01", "dateTo", "2024-04-30"),
				aliases("voucherIds", List.class, "voucherId", int.class))).size());
		count = (Map) XStreamUtil.fromXmlWithAlias(call("qryVoucherCount", march), Map.class, "countInfo");
		assertEquals("1", count.get("pageCount"));
	}

	@Test
	public void namedRowsAreNotDuplicatedAndUpdatesAreStored() {
		Payee payee = new Payee();
		payee.setPayeeName("超市");
		String payeeXml = XStreamUtil.toXmlWithAlias(payee, "payee");
		Integer payeeId = (Integer) XStreamUtil.fromXmlWithAlias(call("addPayee", "payee", payeeXml), Integer.class, "dataId");
		Payee cat = (Payee) XStreamUtil.fromXmlWithAlias(call("addPayee", "payee", payeeXml), Payee.class, "catPayee");
		assertEquals(payeeId, cat.getPayeeId());
		Tag tag = new Tag();
		tag.setTagName("出差");
		String tagXml = XStreamUtil.toXmlWithAlias(tag, "tag");
		Integer tagId = (Integer) XStreamUtil.fromXmlWithAlias(call("addTag", "tag", tagXml), Integer.class, "dataId");
		assertEquals(tagId, ((Tag) XStreamUtil.fromXmlWithAlias(call("addTag", "tag", tagXml), Tag.class, "catTag")).getTagId());

		cat.setMobile("123");
		assertEquals(1, ver(call("updatePayee", "payee", XStreamUtil.toXmlWithAlias(cat, "payee"))));
		assertEquals("123", ((Payee) list(call("qryPayees"), "payee", Payee.class).get(0)).getMobile());
		tag.setDataId(tagId);
		tag.setDeleted("1");
		call("updateTag", "tag", XStreamUtil.toXmlWithAlias(tag, "tag"));
		assertEquals("1", ((Tag) list(call("qryTags"), "tag", Tag.class).get(0)).getDeleted());

		Subject subject = (Subject) list(call("qrySubjects"), "subject", Subject.class).get(0);
		subject.setSubjectName("薪水");
		call("updateCategory", "subject", XStreamUtil.toXmlWithAlias(subject, "subject"));
		assertEquals("薪水", ((Subject) list(call("qrySubjects"), "subject", Subject.class).get(0)).getSubjectName());
		Account account = (Account) list(call("qryAccounts"), "account", Account.class).get(0);
		account.setCoAmount(99.0);
		List subAcc = new ArrayList();
		subAcc.add(subject);
		subAcc.add(account);
		call("updateAccount", "subAcc", XStreamUtil.toXml(subAcc, aliases("subAcc", List.class, "subject", Subject.class, "account", Account.class)));
		assertEquals(99.0, ((Account) list(call("qryAccounts"), "account", Account.class).get(0)).getCoAmount(), 0);

		Budget budget = new Budget();
		budget.setBudgetId(12);
		budget.setAmount(500.0);
		budget.setStartTime(DateUtil.parseDate("2024-03-01"));
		budget.setEndTime(DateUtil.parseDate("2024-03-31"));
		List budgets = new ArrayList();
		budgets.add(budget);
		Map budgetIds = (Map) XStreamUtil.fromXmlWithAlias(call("addBudgets", "budgets",
				XStreamUtil.toXml(budgets, aliases("budgets", List.class, "budget", Budget.class))), Map.class, "budgetIds");
		List stored = list(call("qryBudgets", "dateFrom", "2024-03-10", "dateTo", "2024-03-10"), "budget", Budget.class);
		assertEquals(budgetIds.get("budget12"), String.valueOf(((Budget) stored.get(0)).getDataId()));
	}

	@Test
	public void publishedDataAndReportsAreServed() throws Exception {
		List<String> held = new ArrayList<>();
		held.add("1");
		String newsIds = XStreamUtil.toXml(held, aliases("newsIds", List.class, "newsId", String.class));
		List news = list(call("getNews", "newsIds", newsIds), "news", News.class);
		assertEquals(1, news.size());
		assertEquals(Integer.valueOf(2), ((News) news.get(0)).getNewsId());

		Map version = (Map) XStreamUtil.fromXml(call("getVersion", "platform", "android"), aliases("version", Map.class));
		assertEquals("2", version.get("versionCode"));
		File dir = tmp.getRoot();
		String name = (String) version.get("appUrl");
		assertEquals("9999", client.download(TestServer.URL + "/servlet/download?fileName=" + name, dir, name).getCode());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/" + name).toPath()), Files.readAllBytes(new File(dir, name).toPath()));

		call("saveFeedback", "tenantId", "4", "userId", "4", "content", "好用" + user, "platform", "android");
		Map<String, Object> crash = new HashMap<>();
		crash.put("exception", "boom" + user);
		crash.put("message", new IllegalStateException("cause"));
		call("saveExeception", "exceptionMsg", XStreamUtil.toXmlWithAlias(crash, "exceptionMsg"));
		List<Map<String, String>> saved = TestServer.saved();
		assertEquals("好用" + user, saved.get(saved.size() - 2).get("content"));
		assertEquals("boom" + user, saved.get(saved.size() - 1).get("exception"));
		assertEquals("java.lang.IllegalStateException: cause", saved.get(saved.size() - 1).get("message"));
	}

	@Test
	public void nothingListeningGivesANetworkErrorResponse() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HttpResponse r = client.post("http://127.0.0.1:" + port + "/api/app!login.do", map("userName", "x"));
		assertNull(r.getCode());
		assertTrue(r.getMessage().startsWith("网络连接异常"));
	}
}
