package com.bratevel.health.ble;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The answer rests only on the prefix of the subscriber id.
 */
public final class ChinaMobileSimChecker {
	private TelephonyManager telephonyManager;
	private String subscriberId;

	public ChinaMobileSimChecker(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Check if the subscriber id starts with 46003.
	 * 
	 * @return true if the subscriber id starts with 46003.
	 */
	public final boolean isChinaMobileSim() {
		subscriberId = telephonyManager.getSubscriberId();
		// No subscriber id, for example with no SIM, gives false.
		if (TextUtils.isEmpty(subscriberId))
			return false;
		else
			return subscriberId.startsWith("46003");// 中国移动46000 46002
													// 46007，中国联通46001 46005,
													// 中国电信46003
	}

}
