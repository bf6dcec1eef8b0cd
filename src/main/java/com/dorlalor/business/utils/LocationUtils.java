/*
 * Extracts a readable address from a JSON status/results response string and returns an empty
 * string when the response is unusable.
 */
package com.dorlalor.business.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
	 // 解析经纬度，获取详细地址
    private static String parseLocation(String locationResult) {

        String location = CharacterUtil.EMPTY_STRING;
        try {
            JSONObject jsonObject = new JSONObject(locationResult);
            if (jsonObject.has("status") && jsonObject.getString("status").equals("OK")) {
                if (jsonObject.has("results")) {

                    // Reads the second entry of "results" (index 1). With fewer than two entries,
                    // or with input that is not JSON, a JSONException is caught and location stays
                    // empty.
                    location = jsonObject.getJSONArray("results").getJSONObject(1).getString("formatted_address");
                    // replace removes every occurrence of 中国, not only the leading one.
                    if (location.startsWith("中国")) {
                        location = location.replace("中国", "");
                    }
                }
            }
        } catch (JSONException e) {
           
            e.printStackTrace();
        }
        return location;
    }
}
