package com.solsatra.android.GAND.GloftA5HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftA5HD.Billing.Device;
import com.solsatra.android.GAND.GloftA5HD.Billing.LicenseManagement;
import com.solsatra.android.GAND.GloftA5HD.Billing.XPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The billing library as a caller uses it, with the billing service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	Context context;
	ShadowTelephonyManager phone;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		Phone.setUp(context);
		phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkOperatorName("Big Telco & Co");
		phone.setSimOperatorName("My SIM");
		LicenseManagement.setContext(context);
	}

	@After
	public void tearDown()
	{
		XPlayer.answerPaid(false);
	}

	@Test
	public void unlockStateIsKeptInThePreferences()
	{
		assertTrue(LicenseManagement.hasContext());
		assertTrue(LicenseManagement.isDemo());
		assertTrue(LicenseManagement.isServerValidationRequired());
		LicenseManagement.saveUnlockGame();
		assertTrue(LicenseManagement.isUnlocked());
		assertFalse(LicenseManagement.isServerValidationRequired());
		assertEquals(LicenseManagement.UNLOCKED, context.getSharedPreferences("ASP5BInfo", 0).getInt(LicenseManagement.PREFERENCES_GAME_UNLOCKED, -1));
		LicenseManagement.lockGame();
		assertTrue(LicenseManagement.isDemo());

		LicenseManagement.saveUnlockGame();
		LicenseManagement.setServerValidation(true);
		assertTrue(LicenseManagement.isServerValidationRequired());
		LicenseManagement.resetPreferences();
		assertTrue(LicenseManagement.isDemo());
		assertFalse(LicenseManagement.isServerValidationRequired());

		LicenseManagement.setServerNumber("5566");
		assertEquals("5566", LicenseManagement.getServerNumber());
		LicenseManagement.release();
		assertFalse(LicenseManagement.hasContext());
	}

	@Test
	public void onlyAPaidAnswerOfTheServiceUnlocksTheGame()
	{
		assertFalse(LicenseManagement.ValidateGame());
		assertTrue(LicenseManagement.isDemo());
		assertTrue(XPlayer.getLastRequest().contains("imei=" + Phone.DEVICE_ID));
		XPlayer.answerPaid(true);
		assertTrue(LicenseManagement.ValidateGame());
		assertTrue(LicenseManagement.isUnlocked());
	}

	@Test
	public void smsUnlocksOnlyWithTheCodeOfThisDevice()
	{
		for (int i = 0; i < 50; i++)
		{
			new Device();
			int code = LicenseManagement.getRandomCodeNumber();
			assertTrue("code " + code, code >= 1111 && code <= 9999);
		}
		int unlock = LicenseManagement.getRandomCodeNumber() ^ Device.SMS_UNLOCK_KEY;
		assertFalse(LicenseManagement.readUnlockCode("UNLOCK V007 (" + (unlock + 1) + ")"));
		assertFalse(LicenseManagement.readUnlockCode("UNLOCK V007 " + unlock));
		assertTrue(LicenseManagement.readUnlockCode("UNLOCK V007 (" + unlock + ") H004"));
		assertEquals(unlock, LicenseManagement.getUnlockCodeNumber());
	}

	@Test
	public void deviceInfoIsMadeSafeForAUrl()
	{
		phone.setNetworkCountryIso("fr");
		phone.setSimCountryIso("de");
		phone.setIsNetworkRoaming(true);
		Device device = new Device();
		assertEquals(Phone.DEVICE_ID, device.getIMEI());
		assertEquals("Big%Telco%&amp;%Co", device.getNetworkOperatorName());
		assertEquals("My%SIM", device.getSimOperatorName());
		assertEquals("00", device.getLineNumber());
		assertEquals("fr", device.getNetworkCountryIso());
		assertEquals("de", device.getSimCountryIso());
		assertTrue(device.getIsRoaming());
		assertNotNull(device.getUserAgent());
		assertEquals(Build.MODEL, device.getPhoneModel());
		phone.setLine1Number("+33612345678");
		assertEquals("+33612345678", new Device().getLineNumber());
	}
}
