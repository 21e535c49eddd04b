package com.solsatra.android.GAND.GloftA5HD.Billing;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.security.SecureRandom;

public class Device
{
	// this class contains function that provides information from mobile phone
	// in order to avoid future errors all the values are checked for validation
	// before entering a <value I="$value"> tag, they are validated through 
	// ValidateStringforURL, where $value is the value needed

	private boolean isRoaming;
	private String IMEI;
	private String userAgent;

	private String networkOperator;
	private String networkOperatorName;
	private String simOperator;
	private String simOperatorName;
	private String lineNum;
	private String networkCountryIso;
	private String simCountryIso;

	private Carrier carrier;

	private final String profileType = "4";
	private final String demoCode = "H004";
	private final String SMS_FORMAT_VERSION = "V007";
	private final String SMS_FORMAT_UNLOCK_WORD = "UNLOCK";
	public static final int SMS_UNLOCK_KEY = 53412;
	private final int MAX_UNLOCK_CODE = 9999;
	private final int MIN_UNLOCK_CODE = 1111;
	
	private ServerInfo mServerInfo = null;
	
	public Device()
	{
		IMEI = null;
		userAgent = null;

		networkOperator = null;
		networkOperatorName = null;
		simOperator = null;
		simOperatorName = null;
		lineNum = null;
		networkCountryIso = null;
		simCountryIso = null;

		InitDeviceValues();
	}
	
	public Device(ServerInfo mServerValues)
	{
		IMEI = null;
		userAgent = null;

		networkOperator = null;
		networkOperatorName = null;
		simOperator = null;
		simOperatorName = null;
		lineNum = null;
		networkCountryIso = null;
		simCountryIso = null;
		
		mServerInfo = mServerValues;

		InitDeviceValues();
	}

	private void InitDeviceValues()
	{
		TelephonyManager mDeviceInfo = (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		IMEI = mDeviceInfo.getDeviceId();

		networkOperator = mDeviceInfo.getNetworkOperator();
		networkOperatorName = mDeviceInfo.getNetworkOperatorName();
		networkOperatorName = ValidateStringforURL(networkOperatorName);

		simOperator = mDeviceInfo.getSimOperator();
		simOperatorName = mDeviceInfo.getSimOperatorName();
		simOperatorName = ValidateStringforURL(simOperatorName);

		lineNum = mDeviceInfo.getLine1Number();
		if(lineNum == null)
			lineNum = "00";
		networkCountryIso = mDeviceInfo.getNetworkCountryIso();
		simCountryIso = mDeviceInfo.getSimCountryIso();
		isRoaming = mDeviceInfo.isNetworkRoaming();

		LicenseManagement.setRandomCodeNumber(createUniqueCode());

		WebView wb = new WebView(SUtils.getContext());
		userAgent = wb.getSettings().getUserAgentString();

		carrier = new Carrier();
	}

	// this function validate values from Mobile Phone
	// it replace space " " characters with "%" character
	private String ValidateStringforURL(String value)
	{
		if(value.contains(" "))
			value = value.replaceAll(" ", "%");

		if(value.contains("&"))
			value = value.replaceAll("&", "&amp;");

		return value;
	}

	// get Phone value IMEI
	public String getIMEI()
	{
		return IMEI;
	}

	// get Phone User Agent
	public String getUserAgent()
	{
		return userAgent;
	}

	// get Network Operator
	public String getNetworkOperator()
	{
		return networkOperator; 
	}

	// get Network Operator Name
	public String getNetworkOperatorName()
	{
		return networkOperatorName;
	}

	// get SIM Operator 
	public String getSimOperator()
	{
		return simOperator;
	}

	// get SIM Operator Name
	public String getSimOperatorName()
	{
		return simOperatorName;
	}

	// get phone Line NUmber, 00 if SIM card is missing or other reason of this value missing
	public String getLineNumber()
	{
		return lineNum;
	}

	// get Network Country ISO
	public String getNetworkCountryIso()
	{
		return networkCountryIso;
	}

	// get SIM Country ISO
	public String getSimCountryIso()
	{
		return simCountryIso;
	}

	// gets Mobile Phone Model
	public String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}

	// gets Mobile Device
	public String getDevice()
	{
		return android.os.Build.DEVICE;
	}

	public String getDemoCode()
	{
		return demoCode;
	}

	public String getFormatUnlockWord()
	{
		return SMS_FORMAT_UNLOCK_WORD;
	}

	public String getFormatVersion()
	{
		return SMS_FORMAT_VERSION;
	}

	public boolean getIsRoaming()
	{
		return isRoaming;
	}

	public Carrier getCarrier()
	{
		return carrier;
	}

	public String getProfileType()
	{
		return profileType;
	}
	
	public ServerInfo getServerInfo()
	{
		return mServerInfo;
	}
	
	public void setServerInfo(ServerInfo serverInfo)
	{
		mServerInfo = serverInfo;
	}

	// generates a random code between MIN_UNLOCK_CODE and MAX_UNLOCK_CODE
	public int createUniqueCode()
	{
		int randomNumber = new SecureRandom().nextInt(MAX_UNLOCK_CODE - MIN_UNLOCK_CODE + 1) + MIN_UNLOCK_CODE;
		return randomNumber; 
	}
}
