/*
 * Runs raw SQL strings through the Spring JdbcTemplate bean named jdbcTemplate, looked up from the
 * application context when each instance is created.
 */
package com.ai.util;

import net.sf.json.JSONArray;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * TempJDBC实现,JdbcTemplate取自ApplicationContextUtil
 */
public class TempJDBCImpl implements TempJDBC {
	private JdbcTemplate jdbcTemplate = ApplicationContextUtil.getContext().getBean("jdbcTemplate", JdbcTemplate.class);

	/**
	 * 查询,每行转为以列名为键的JSONObject
	 */
	public JSONArray execSelSql(String sql) {
		// Each row map's column labels become the JSON keys.
		return JSONArray.fromObject(jdbcTemplate.queryForList(sql));
	}

	/**
	 * 更新,返回影响行数
	 */
	public Integer execUpdSql(String sql) {
		return jdbcTemplate.update(sql);
	}
}
