/*
 * Declares the SQL that creates the local sbm_customer_login table, one row per customer_no, plus
 * a small column/value holder.
 */
package com.zalravan.hssb.login;

public class DatabaseDefine {

	/**
	 * 컬럼정보
	 */
	public static class ColValue {
		String mColumn = "";
		String mValue = "";
	}

	/**
	 * 로그인 고객 정보<br>
	 */
	public static final String CREATE_SBM_CUSTOMER_LOGIN = "CREATE TABLE IF NOT EXISTS sbm_customer_login " +
			" (customer_no INTEGER PRIMARY KEY, " +
			" user_id TEXT, " +
			" user_password TEXT, " +
			" customer_name TEXT, " +
			" last_login_dt TEXT) ";

}
