/*
 * Holds the account type string as a package-private constant.
 */
package com.zalravan.hssb.login;

public class Constants {
	static final String ACCOUNT_TYPE = "com.zalravan.hssb.login";
}
