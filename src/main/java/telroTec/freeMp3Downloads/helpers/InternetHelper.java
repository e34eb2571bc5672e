/*
 * Network utilities that share one static RestTemplate. They find the device's first non-loopback
 * IPv4 address, fire a GET request on a new thread, and read the mobile network's country code.
 * Each method logs its failures instead of throwing, and a method that has a result returns null
 * on failure.
 */
package telroTec.freeMp3Downloads.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class InternetHelper {
	/**
	 * Its String converter is added once, by the static block, when the class loads.
	 */
	private static RestTemplate restTemplate = new RestTemplate();
	
	static {
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	}

	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("IH, getLocalIpAddress", e.toString());
		}
		return null;
	}
	
	/**
	 * The response body is discarded, and a failure is only logged on the worker thread.
	 */
	public static void launchAsyncGetRequest(String url) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					restTemplate.getForObject(url, String.class);
				} catch(Exception e) {
					Log.e("IH, launchAsyncGetReq", e.toString());
				}
			}
		};
		
		new Thread(runnable).start();
	}
	
	public static String getUserCountry(Context context) {
		try {
			if(context != null) {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if(tm != null) {
					return tm.getNetworkCountryIso();
				}
			}
		} catch (Exception e) {
			Log.e("IH, getUserCountry", e.toString());
		}
		return null;
	}
}
