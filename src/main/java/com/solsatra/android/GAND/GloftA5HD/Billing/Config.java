package com.solsatra.android.GAND.GloftA5HD.Billing;

public interface Config
{
	static final boolean use_test_values = true;

	// game id for ASP5 game
	public static final String GGC = "ASP5";

	static final String x_up_subno = null;
	static final String x_up_calling_line_id = null;
	static final String x_up_uplink = null;
	static final String x_nokia_msisdn = null;

	// to help you with debugging process, you can use this flag
	public static final boolean ENABLE_DEBUG = false;

	public static final boolean ENABLE_PROXY_CONNECTION = false;
}
