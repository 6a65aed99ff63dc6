/*
 * Contract for running raw SQL: a select returns a JSON array, and an update returns an Integer.
 */
package com.ai.util;

import net.sf.json.JSONArray;

public interface TempJDBC {

	public JSONArray execSelSql(String sql);
	
	public Integer execUpdSql(String sql);
}
