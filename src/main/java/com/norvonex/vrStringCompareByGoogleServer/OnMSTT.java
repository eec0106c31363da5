/*
 * Callback for receiving an integer finish state and index-keyed result strings.
 */
package com.norvonex.vrStringCompareByGoogleServer;

import java.util.HashMap;

public interface OnMSTT {
	public void setMSTTinish(int state);
	/*
	 * MSTT 결과를 받기위함
	 * hashmap key: index, value : resultString
	 */
	public void getHashMap(HashMap<Integer, String> hashmap);
}
