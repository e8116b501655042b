/*
 * Converts between query strings and String maps, using UTF-8 URL encoding. It also pulls
 * parameters out of both the query and a fragment that follows "/#", merging them into one map.
 */
package com.pelviren.HoneyAntExt.HAUtil;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class HAURLUtil {
	/**
	 * Returns null only if the UTF-8 charset is reported as unsupported; the exception is printed,
	 * not thrown. urlEncode below behaves the same way.
	 */
	public static String urlDecode(String urlString) {
		String string = null;
		try {
			string = URLDecoder.decode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}

	public static String urlEncode(String urlString) {
		String string = null;
		try {
			string = URLEncoder.encode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Entries with a null or empty key are skipped without adding a separator. A null value
	 * becomes empty, so {"a": null} gives "a=". Pair order follows HashMap iteration, not
	 * insertion order.
	 */
	public static String composeUrl(HashMap<String, String> argument) {
		if (argument == null)
			return "";
		StringBuilder stringBuilder = new StringBuilder();
		boolean firstParam = true;
		for (HashMap.Entry<String, String> entry : argument.entrySet()) {
			if (TextUtils.isEmpty(entry.getKey()))
				continue;
			if (firstParam) {
				firstParam = false;
			} else {
				stringBuilder.append("&");
			}
			String value = entry.getValue();
			if(value == null){
				value = "";
			}
			stringBuilder.append(urlEncode(entry.getKey())).append("=")
					.append(urlEncode(value));
		}
		return stringBuilder.toString();
	}

	/**
	 * Only values are decoded; keys are kept as they are. A pair with an empty value, like "a=", is
	 * dropped. If a key repeats, the last one wins.
	 */
	public static HashMap<String, String> decomposeUrl(String argument) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (argument != null) {
			for (String url : argument.split("&")) {
				String[] v = url.split("=", 2);
				if (v.length > 1 && !TextUtils.isEmpty(v[1])) {
					result.put(v[0], urlDecode(v[1]));
				}
			}
		}
		return result;
	}

	public static HashMap<String, String> decomposeUrlAndRef(String url) {
		HashMap<String, String> result = new HashMap<String, String>();
		int queryIndex = url.indexOf('?');
		String urlx = (queryIndex >= 0 && queryIndex < url.indexOf("/#"))
				? url.replace("/#", "&") : url.replace("/#", "?");
		try {
			URL u = new URL(urlx);
			HashMap<String, String> tmp = decomposeUrl(u.getQuery());
			if (tmp != null)
				result = tmp;
			// Fragment values are added after the query values, so a key found in both keeps the
			// fragment's value. A malformed URL leaves the map empty.
			tmp = decomposeUrl(u.getRef());
			if (tmp != null)
				result.putAll(tmp);
		} catch (MalformedURLException e) {
		}
		return result;
	}
}
