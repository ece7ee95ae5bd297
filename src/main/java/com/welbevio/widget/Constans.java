/*
 * Holds one mutable static flag, initially true.
 */
package com.welbevio.widget;

/**
 *日志开关
 */
public class Constans {
	public static boolean DEBUG = true;
}
