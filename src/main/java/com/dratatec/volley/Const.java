package com.dratatec.volley;

import java.text.DecimalFormat;

public class Const {

	// Overwritten at start by FirstActivity from the prefs or the store defaults.
	public static String strLanguage = "";
	public static String strCurrency = "";
	public static String strCurrencyCode = "";
	// 0 is the two-column grid, 1 the single-column list.
	public static int VIEW_TYPE = 0;
	public static DecimalFormat format = new DecimalFormat("0.00");
}
