package com.calnotor.omd.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.data.mongodb.core.query.Criteria.where;

import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.proxy.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.test.context.junit4.SpringRunner;

/** Query/Criteria/Update → SQL on MariaDB, on a table of its own in ocmtags. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class FMybatisTemplateTest {

	@Document(collection = "fm_probe")
	public static class Probe extends AbstractEntityBean {
		private static final long serialVersionUID = 1L;
		private String code;
		private String name;
		private double amount;
		private Date occur_date;

		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public double getAmount() { return amount; }
		public void setAmount(double amount) { this.amount = amount; }
		public Date getOccur_date() { return occur_date; }
		public void setOccur_date(Date occur_date) { this.occur_date = occur_date; }
	}

	@Autowired
	@Qualifier("sqlSession_ocmtags")
	private SqlSessionTemplate session;

	private FMybatisTemplate storage;

	@Before
	public void rows() {
		session.update("mybatis.sql.update", "DROP TABLE IF EXISTS fm_probe");
		session.update("mybatis.sql.update", "CREATE TABLE fm_probe (ent_id BIGINT, code VARCHAR(20), name VARCHAR(40), amount DECIMAL(12,2), occur_date DATETIME)");
		storage = new FMybatisTemplate(session);
		String[] names = { "A", "B", "C", null };
		for (int i = 0; i < 4; i++) {
			Probe p = new Probe();
			p.setEnt_id(9901L);
			p.setCode("a" + (i + 1));
			p.setName(names[i]);
			p.setAmount(10 * (i + 1));
			p.setOccur_date(new Date());
			storage.insert(p);
		}
	}

	private List<String> codes(Criteria criteria) {
		List<String> codes = new ArrayList<String>();
		for (Map<String, Object> row : storage.select(new Query(criteria).with(new Sort("code")), "fm_probe")) {
			codes.add((String) row.get("code"));
		}
		return codes;
	}

	@Test
	public void criteriaOperators() {
		assertEquals("[a2, a3]", codes(where("ent_id").is(9901L).and("amount").gt(10).lte(30)).toString());
		assertEquals("[a1, a2]", codes(where("amount").gte(10).lt(30)).toString());
		assertEquals("[a4]", codes(where("name").is(null)).toString());
		assertEquals("[a1, a2, a4]", codes(where("ent_id").is(9901L)
				.orOperator(where("code").in(new String[] { "a1", "a2" }), where("amount").gte(40))).toString());
		assertEquals("[a3]", codes(new Criteria().andOperator(where("code").in("a3", "a4"), where("name").is("C"))).toString());
		assertEquals("[]", codes(where("code").in(new ArrayList<String>())).toString());
	}

	@Test
	public void pagingSortProjectionAndCount() {
		Query query = new Query(where("ent_id").is(9901L)).with(new PageRequest(1, 2, new Sort(Sort.Direction.DESC, "amount")));
		query.fields().include("code");
		List<Map<String, Object>> rows = storage.select(query, "fm_probe");
		assertEquals("[{code=a2}, {code=a1}]", rows.toString());
		assertEquals(4, storage.count(query, Probe.class));
		Probe p = storage.selectOne(new Query(where("code").is("a3")), Probe.class);
		assertEquals("C", p.getName());
		assertEquals(30.0, p.getAmount(), 0.001);
		assertNull(storage.selectOne(new Query(where("code").is("zz")), Probe.class));
	}

	@Test
	public void updateAndDeleteCountRows() {
		assertEquals(2, storage.update(new Query(where("amount").lt(25)), new Update().set("name", "X"), Probe.class));
		assertEquals("[a1, a2]", codes(where("name").is("X")).toString());
		assertEquals(0, storage.update(new Query(where("code").is("zz")), new Update().set("name", "Y"), Probe.class));
		assertEquals(3, storage.delete(new Query(where("code").ne("a4")), Probe.class));
		assertEquals(1, storage.count(new Query(), Probe.class));
	}
}
