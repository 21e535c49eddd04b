package com.solsatra.android.GAND.GloftA5HD.Billing;

/**
 * The carrier that a Device bills through; Device only creates it and hands it on.
 */
public class Carrier
{
	public Carrier()
	{
	}
}
