/*
 * Static helpers: one rescales a decibel reading with a ceiling of 8000, one reports mobile or
 * Wi-Fi connectivity as a string, and two read a JSON result holding a "hypotheses" array.
 */
package com.norvonex.vrStringCompareByGoogleServer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Util {
	/**
	 * Returns 8000 when absMaxDb is empty or inputDb is below -100. Example: inputDb "-20",
	 * absMaxDb "0.5", maxScale 100 gives 2 * 1.2 = 2.4. The int cast applies to result before the
	 * multiplication, so 2.4 becomes 2 and then 200.
	 */
	public static int computeScaledValue(String inputDb, String absMaxDb, int maxScale) {
		int scaledValueTobeRet = 8000;
		if(!"".equals(absMaxDb)){
			if (Double.parseDouble(inputDb) < -100.0) {
				return scaledValueTobeRet;
			}
			
			float result = (float) ((float)(maxScale/(Double.parseDouble(absMaxDb)*100)) * (-1.0 * (Double.parseDouble(inputDb)/100.0) + 1.0));
			
			if((int)result*100 <= 8000){
				scaledValueTobeRet = (int)result*100;
			}
		}
		return scaledValueTobeRet;
	}
	
	public static String getNetworkStatus(Context context){
		ConnectivityManager connm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3g관련
		NetworkInfo wifi = connm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// "-1" means neither network is usable, or Wi-Fi is too weak. "0" means mobile, which is
		// checked first and wins over Wi-Fi. Wi-Fi stronger than -90 dBm gives "rssi@linkSpeed",
		// for example "-60@54".
		String returnVal = "-1";
		if (mobile != null && (mobile.isConnected() || mobile.isConnectedOrConnecting())) {
			returnVal = "0"; //3g
		} else if (wifi != null && (wifi.isConnected() || wifi.isConnectedOrConnecting())) {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			int rssi = wi.getRssi();
			if(rssi > -90){
				returnVal = String.valueOf(wi.getRssi()) + "@" + String.valueOf(wi.getLinkSpeed());
			}
		}
		return returnVal;
	}	
	
	/**
	 * Keys are the array positions 0, 1, 2… in order. A hypothesis with no utterance maps to "".
	 */
	public static HashMap<Integer, String> getHypothesisMap(JSONObject results){
		JSONArray hypotheses = (JSONArray) results.get("hypotheses");
		HashMap<Integer, String> rstMap = new HashMap<Integer, String>();

		JSONObject best =null;

		for(int i = 0;i < hypotheses.size();i++){
			best =  (JSONObject) hypotheses.get(i);	
			String nowTxt = (String)best.get("utterance") == null ? "" : (String)best.get("utterance"); 
			rstMap.put(i, nowTxt);
		}
		return rstMap;
	}	
	
	/**
	 * Reads the confidence of the first hypothesis only. An empty array prints the stack trace and
	 * returns 0.0.
	 */
	public static double getTopConfidence(JSONObject results){
		JSONArray hypotheses = (JSONArray) results.get("hypotheses");

		double confidence=0.0;
		JSONObject best =null;
		try{
		      best =  (JSONObject) hypotheses.get(0);	       
		      confidence = (Double) best.get("confidence");
		}  catch (IndexOutOfBoundsException e) {
		      e.printStackTrace();
		}

		return confidence;
	}
}
