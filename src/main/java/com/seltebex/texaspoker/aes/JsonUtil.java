/*
 * Converts between a flat map of Strings and the text of one JSON object; parseJson throws
 * JSONException for text that is not an object.
 */
package com.seltebex.texaspoker.aes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtil
{
	public static String createJson(HashMap<String, String> map)
	{
		return new JSONObject(map).toString();
	}
	
	public static HashMap<String, String> parseJson(String json) throws JSONException
	{
		JSONObject object = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			// Non-string values come back as their text, e.g. 5 as "5".
			map.put(key, object.getString(key));
		}
		return map;
	}
}
