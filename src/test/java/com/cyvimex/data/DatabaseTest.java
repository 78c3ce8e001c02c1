/*
 * Checks the schema that DatabaseHelper builds and the round trip through EntityDao. Every
 * expected table must exist, the currency, business-type and favourite reference rows must be
 * seeded, and each class in DatabaseHelper.ENTITIES must be written and read back field for field.
 * setUp drops the static helper so each test opens a new database.
 */
package com.cyvimex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.cyvimex.common.base.EntityDao;
import com.cyvimex.common.db.DatabaseHelper;
import com.cyvimex.common.db.EntityMapper;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.BizType;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.Subject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		TestData.resetDb(context);
	}

	@Test
	public void createsEveryTableWithTheReferenceRows() {
		EntityDao dao = new EntityDao(context);
		Cursor c = dao.getWritableDb().rawQuery("select name from sqlite_master where type='table'", null);
		new EntityDao(context).closeDb(); // another thread's DAO is done: this query goes on
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : new String[] { "accounts", "biz_types", "books", "budgets", "currencies", "entries", "exchanges",
				"news", "payees", "reminds", "subjects", "sync_logs", "tags", "templates", "users", "vouchers", "voucher_tags" }) {
			assertTrue(t, tables.contains(t));
		}
		Map currencies = SessionManager.getInstance(context).getCurrencies();
		// Currencies are keyed by id, and id 1 is the CHY row.
		assertEquals("CHY", ((Currency) currencies.get(1)).getCode());
		assertTrue(currencies.size() > 1);
		// Each listed business-type code must be seeded and found again by findBizType.
		for (int code : new int[] { 9, 10, 11, 12, 13, 16, 20, 22, 30, 31, 32, 34, 40, 41, 42, 43, 50, 60, 70, 71, 80, 81, 90, 91, 92 }) {
			BizType type = new DataManager(context).findBizType(code);
			assertEquals(Integer.valueOf(code), type.getBizTypeCode());
		}
		List favourites = new DataManager(context).findByFavorite("1");
		// The first favourite business type is code 11, the income type that DataManagerTest saves
		// with.
		assertEquals(Integer.valueOf(11), ((BizType) favourites.get(0)).getBizTypeCode());
	}

	/** Every entity kind goes in and comes back through EntityDao, field by field, nulls and dates kept. */
	@Test
	public void writesAndReadsBackEveryEntity() throws Exception {
		EntityDao dao = new EntityDao(context);
		Date date = DateUtil.parseDate("2024-03-05 14:30:15");
		for (Class type : DatabaseHelper.ENTITIES) {
			Object entity = type.newInstance();
			List<Field> fields = EntityMapper.getFields(type);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				// Each field gets a value that differs by index: Integer 40+i, Double 2.5+i, the
				// date, or the text "t"+i; for example, a Double at index 3 gets 5.5. The last
				// field stays null, to check that nulls survive.
				Object value = i == fields.size() - 1 ? null : f.getType() == Integer.class ? Integer.valueOf(40 + i)
						: f.getType() == Double.class ? Double.valueOf(2.5 + i) : f.getType() == Date.class ? date : "t" + i;
				f.set(entity, value);
			}
			// The id is cleared so insert assigns one, and the check then expects that new id in
			// the id field and the set values in every other field.
			EntityMapper.set(entity, EntityMapper.toCamel(EntityMapper.getIdColumn(type.getSimpleName())), null);
			int id = dao.insert(entity);
			Object back = dao.findById(id, type);
			for (Field f : fields) {
				Object expected = f.getName().equals(EntityMapper.toCamel(EntityMapper.getIdColumn(type.getSimpleName())))
						? Integer.valueOf(id) : f.get(entity);
				assertEquals(type.getSimpleName() + "." + f.getName(), expected, f.get(back));
			}
		}
		Subject subject = new Subject();
		subject.setSubjectName("x");
		int id = dao.insert(subject);
		subject = (Subject) dao.findById(id, Subject.class);
		// A subject saved with only a name reads back with deleted "0" and a null remark.
		assertEquals("0", subject.getDeleted());
		assertNull(subject.getRemark());
		// An id that was never inserted gives null.
		assertNull(dao.findById(id + 1, Subject.class));
	}
}
