package com.solsatra.android.GAND.GloftA5HD.Billing;

/**
 * The billing server's values that a Device is given and hands on.
 */
public class ServerInfo
{
	public ServerInfo()
	{
	}
}
