/*
 * Stand-in for the billing service's client. The billing service is not rebuilt here: this takes
 * the validation request made from the device's info and answers unpaid, with a non-zero last
 * error code. Only a test's own call to answerPaid makes it answer paid.
 */
package com.solsatra.android.GAND.GloftA5HD.Billing;

public class XPlayer
{
	public static final int ERROR_NONE = 0;
	public static final int ERROR_NOT_PAID = 1;

	static int mLastErrorCode = ERROR_NOT_PAID;
	static boolean mAnswerPaid = false;
	static String mLastRequest = null;

	Device mDevice;
	boolean mRequestSent = false;

	public XPlayer(Device device)
	{
		mDevice = device;
	}

	public void sendValidationRequest()
	{
		mLastRequest = "game=" + Config.GGC
			+ "&imei=" + mDevice.getIMEI()
			+ "&model=" + mDevice.getPhoneModel()
			+ "&operator=" + mDevice.getNetworkOperatorName()
			+ "&sim=" + mDevice.getSimOperatorName()
			+ "&line=" + mDevice.getLineNumber()
			+ "&country=" + mDevice.getSimCountryIso()
			+ "&roaming=" + mDevice.getIsRoaming()
			+ "&profile=" + mDevice.getProfileType();
		mRequestSent = true;
	}

	/** True once the answer to the request sent is in; getLastErrorCode then tells it. */
	public boolean handleValidationRequest()
	{
		if (mRequestSent)
		{
			mLastErrorCode = mAnswerPaid ? ERROR_NONE : ERROR_NOT_PAID;
		}
		return mRequestSent;
	}

	public static int getLastErrorCode()
	{
		return mLastErrorCode;
	}

	/** The last request that the service was sent. */
	public static String getLastRequest()
	{
		return mLastRequest;
	}

	/** For a test's own call only: the service answers paid from now on when paid is true. */
	public static void answerPaid(boolean paid)
	{
		mAnswerPaid = paid;
	}
}
