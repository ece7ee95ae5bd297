/*
 * Shared static values: a global string map and three purchase codes.
 */
package com.welbevio.util;

import java.util.Map;

public class StaticValues {

	public static Map<String, String> map;

	public static String BUY_NOW ="1"; // 立即购买

	public static String DESIRED ="2";//如意购

	public static String COD ="3";//货到付款
}
