/*
 * Static helpers for the ad SDK: request signing, parameter building from device and configuration
 * fields, and URL placeholder substitution. They also keep settings in the private "ad"
 * preferences file, load streams and bitmaps, hold a listener hook, and log only while
 * AdConfig.sendEnabled is set. buildRequestUrl and buildPostParams both embed a key from
 * generateKey, which mixes in the current time and a random word, so equal inputs give different
 * keys.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class AdUtils {

	/**
	 * Single static listener for accept and connection-failure events; while it is null the notify
	 * methods do nothing.
	 */
	public static AdListenerEx listener = null;
	private static String TAG = "util";

	public static RelativeLayout.LayoutParams createLayoutParams() {
		return new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Builds a hex key from six 32-bit words: arg0, arg1, the low and high halves of arg2, the
	 * current Unix time in seconds and a random int.
	 */
	private static String generateKey(int arg0, int arg1, long arg2) {
		logDebug("Encrypt arg0 values : ", new StringBuilder(String.valueOf(arg0)).toString());
		logDebug("Encrypt arg1 values : ", new StringBuilder(String.valueOf(arg1)).toString());
		logDebug("Encrypt arg2 values : ", new StringBuilder(String.valueOf(arg2)).toString());

		int currentTime = (int) (System.currentTimeMillis() / 1000);
		Random random = new Random();
		int rand = random.nextInt();
		int[] key = new int[7];

		key[0] = arg0;
		key[1] = arg1;
		key[2] = (int) (arg2 & 0xFFFFFFFF);
		key[3] = (int) ((arg2 >> 32) & 0xFFFFFFFF);
		key[4] = currentTime;
		key[5] = rand;
		// A copy of word 0 sits past the end, so the shift below wraps the top bit of word 0
		// around into the low bit of word 5.
		key[6] = key[0];

		for (int i = 0; i < key.length - 1; i++) {
			// Shifts the six words left by one bit as one 192-bit value; key[i + 1] still holds
			// its old value when read because i rises. If key[1] has its sign bit set, key[0]
			// gains a 1 in bit 0.
			key[i] = key[i] << 1 | key[i + 1] >> 31 & 0x01;
		}
		// Words 0 to 4 are XORed with the shifted random word and then with a fixed constant; word
		// 5 is written out unchanged after them.
		for (int i = 0; i < key.length - 2; i++) {
			key[i] = key[i] ^ key[5];
		}
		for (int i = 0; i < key.length - 2; i++) {
			key[i] = key[i] ^ 0x6ac327d3;
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i <= 5; i++) {
			// Each word becomes unsigned hex left-padded to 8 digits, so 0xA gives 0000000a and
			// the key is always 48 characters.
			sb.append(padLeft(Integer.toHexString(key[i]), "0"));
		}
		return sb.toString();
	}

	public static String getSetting(Context _context, String _key) {
		SharedPreferences sharedPreferences = _context.getSharedPreferences(
				"ad", Context.MODE_PRIVATE);
		// Last-position keys default to "-1" when unset, any other key to the empty string.
		if (_key.equalsIgnoreCase("lastposition")
				|| _key.equalsIgnoreCase("lastpositionfull"))
			return sharedPreferences.getString(_key, "-1");
		else
			return sharedPreferences.getString(_key, "");

	}

	/**
	 * Reads the stream as UTF-8, trimming each line and joining lines with no separator, so the
	 * lines "a " and " b" give "ab". A null stream gives the empty string. A read error is printed
	 * and the text read so far is returned, and the stream is closed either way.
	 */
	public static String streamToString(InputStream is) {
		logInfo(TAG, "StreamToString(InputStream is)");
		if (is == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				Charset.forName("utf-8")), 8192);
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Rewrites the query of a template URL. Each parameter is matched by name prefix and its value
	 * replaced with current device or configuration data, unknown parameters are copied as they
	 * are, and the final '&' is dropped. Source needs a '?' followed by a query; a null or empty
	 * source gives the empty string.
	 */
	public static String buildRequestUrl(String source, int flag,
			int actionFlag, String actionData) {

		if (null == source || "".equals(source)) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();
		String[] splits = source.split("\\?");
		stringBuilder.append(splits[0] + "?");

		String[] parameters = splits[1].split("&");
		for (String item : parameters) {
			// Only flag is matched case-sensitively; its value becomes actionData, while the flag
			// argument goes into the key. Matching is by prefix, so os=1 and also ostype=3 both
			// become os=0.
			if (item.trim().startsWith("flag")) {
				stringBuilder.append("flag=" + actionData + "&");
			} else if (item.trim().toLowerCase().startsWith("os")) {
				stringBuilder.append("os=0&");
			} else if (item.trim().toLowerCase().startsWith("cver")) {
				stringBuilder.append("cver=" + AdConfig.sdkVersion + "&");
			} else if (item.trim().toLowerCase().startsWith("actionflag")) {
				stringBuilder.append("actionflag=" + actionFlag + "&");
			} else if (item.trim().toLowerCase().startsWith("cid")) {
				stringBuilder.append("cid=" + DeviceInfo.deviceId + "&");
			} else if (item.trim().toLowerCase().startsWith("sdk")) {
				stringBuilder.append("sdk=" + DeviceInfo.osVersion + "&");
			} else if (item.trim().toLowerCase().startsWith("model")) {
				stringBuilder
						.append("model=" + DeviceInfo.deviceModel + "&");
			} else if (item.trim().toLowerCase().startsWith("contype")) {
				stringBuilder.append("contype=" + DeviceInfo.networkType
						+ "&");
			} else if (item.trim().toLowerCase().startsWith("loc")) {
				stringBuilder.append("loc=" + DeviceInfo.locationType + "&");
			} else if (item.trim().toLowerCase().startsWith("lat")) {
				stringBuilder.append("lat=" + DeviceInfo.latitude + "&");
			} else if (item.trim().toLowerCase().startsWith("lng")) {
				stringBuilder.append("lng=" + DeviceInfo.longitude + "&");
			} else if (item.trim().toLowerCase().startsWith("key")) {
				stringBuilder.append("key="
						+ generateKey(flag, AdConfig.adSlot,
								DeviceInfo.deviceIdHash) + "&");
			} else if (item.trim().toLowerCase().startsWith("chal")) {
				stringBuilder.append("chal=" + AdConfig.channel + "&");
			} else {
				stringBuilder.append(item + "&");
			}
		}

		if (stringBuilder.length() > 0) {
			stringBuilder.delete(stringBuilder.lastIndexOf("&"),
					stringBuilder.length());
		}

		return stringBuilder.toString();
	}

	/**
	 * Builds the POST form from an AdRequest, every value as a string, with the key signed from
	 * the last position, ad slot and timestamp. Going by the getters, os holds the retry count and
	 * chal the description.
	 */
	public static Map buildPostParams(AdRequest request) {
		logInfo(TAG, "getPostHeadDataParams(param p) ");
		Map map = new HashMap();
		Log.i("adsdk", "LastPosition:" + request.getLastPosition());
		map.put("key", generateKey(request.getLastPosition(),
				request.getAdSlot(), request.getTimestamp()));
		map.put("os", Byte.toString(request.getRetryCount()));
		map.put("model", request.getDeviceModel());
		map.put("sdk", request.getOsVersion());
		map.put("opid", Byte.toString(request.getAdFormat()));
		map.put("cver", request.getSdkVersion());
		map.put("contype", Byte.toString(request.getNetworkType()));
		map.put("loc", Byte.toString(request.getLocationType()));
		map.put("lat", Double.toString(request.getLatitude()));
		map.put("lng", Double.toString(request.getLongitude()));
		map.put("adtype", Byte.toString(request.getRequestMode()));
		map.put("cid", request.getDeviceId());
		map.put("chal", request.getDescription());
		return map;
	}

	/**
	 * 通知接收广告监听器
	 */
	public static void notifyAdAccepted(int adId) {
		if (listener != null) {
			listener.OnAcceptAd(adId);
		}
	}

	public static void saveSetting(Context context, String key, String value) {
		logInfo(TAG, "setSettingsparams(Context context,String key,String value) -- the key is:"
				+ key);
		logInfo(TAG, "setSettingsparams(Context context,String key,String value) -- the value is:"
				+ value);
		SharedPreferences.Editor sharedata = context.getSharedPreferences("ad",
				Context.MODE_PRIVATE).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}

	/**
	 * 通知连接失败监听器
	 */
	public static void notifyConnectFailed(String xxx) {
		if (listener != null) {
			listener.OnConnectFailed(xxx);
		}
	}

	public static void logInfo(String tag, String info) {
		// Each log helper prints only while AdConfig.sendEnabled is true.
		if (AdConfig.sendEnabled) {
			Log.i(tag, info);
		}
	}

	public static int checkPermission(Context context, String permission) {
		String packageName = context.getApplicationContext().getPackageName();
		return context
				.getApplicationContext()
				.getPackageManager().checkPermission(permission, packageName);
	}

	/**
	 * Loads an image bundled as a class-path resource, resolved relative to AdBrowseActivity's
	 * package unless the path starts with '/'. RGB_565 uses two bytes per pixel with no alpha.
	 */
	public static Bitmap loadBitmap(String en) {
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		final InputStream sourceStream = AdBrowseActivity.class
				.getResourceAsStream(en);
		bitmap = BitmapFactory.decodeStream(sourceStream, null, options);
		return bitmap;
	}

	public static void logError(String tag, String error) {
		if (AdConfig.sendEnabled) {
			Log.e(tag, error);
		}
	}

	/**
	 * 依据指定的关键字,替换Url中的信息
	 * 
	 */
	public static String replaceUrlTokens(String oldUrl) {
		String newUrl = "";
		if (oldUrl != null && !"".equals(oldUrl)) {
			newUrl = oldUrl;
			// 设定根据关键字,将设备信息替换到Url上的映射
			Map map = new HashMap();
			map.put("{cid}", DeviceInfo.deviceId);
			// {imsi} falls back to the device id when no subscriber id is known; {imei} and {cid}
			// both take the device id.
			if (DeviceInfo.subscriberId != null
					&& !"".equals(DeviceInfo.subscriberId))
				map.put("{imsi}", DeviceInfo.subscriberId);
			else {
				map.put("{imsi}", DeviceInfo.deviceId);
			}
			map.put("{imei}", DeviceInfo.deviceId);
			map.put("{os}", "0");
			map.put("{model}", DeviceInfo.deviceModel);
			map.put("{sdk}", DeviceInfo.osVersion);
			map.put("{cver}", AdConfig.sdkVersion);
			map.put("{loc}", DeviceInfo.locationType + "");
			map.put("{lat}", DeviceInfo.latitude + "");
			map.put("{lng}", DeviceInfo.longitude + "");
			map.put("{mid}", AdConfig.adSlot + "");
			map.put("{opid}", DeviceInfo.operatorType + "");
			map.put("{chal}", AdConfig.channel);
			// 替换Url中的内容
			for (Iterator iterator = (Iterator) map.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iterator
						.next();
				// Every occurrence of each placeholder is replaced, so ?o={os}&o2={os} becomes
				// ?o=0&o2=0; placeholders not in the map stay as written.
				newUrl = newUrl.replace((CharSequence) entry.getKey(),
						(CharSequence) entry.getValue());
			}
		}

		return newUrl;
	}

	public static void logDebug(String tag, String error) {
		if (AdConfig.sendEnabled) {
			Log.d(tag, error);
		}
	}

	/**
	 * XORs the seed's 8-character chunks together, each chunk read in reverse and packed from its
	 * character codes. A short last chunk is padded with '0' characters, and a null seed gives 0.
	 */
	public static long checksum(String seed) {
		// The buffer holds the seed, its padding and the one chunk of padding that an exact
		// multiple of 8 also reads.
		char[] chars = new char[seed == null ? 0 : seed.length() + 8];
		long checksum = 0;
		if (seed != null) {
			char[] initArray = seed.toCharArray();
			for (int i = 0; i < seed.length(); i++) {
				chars[i] = initArray[i];
			}
			int rem = initArray.length % 8;
			int pads = (8 - rem) % 8;
			for (int j = 0; j < pads; j++) {
				chars[initArray.length + j] = '0';
			}
			char[] hexes = new char[8];
			int index = 0;
			for (int i = 7; i >= 0; i--) {
				hexes[index++] = chars[i];
			}
			// Example: "AB" pads to AB000000, reversed 000000BA, packed as 0x3030303030304241; a
			// seed under 8 characters has no further chunks, so that is the result.
			long lChecksum = packHex(new String(hexes));
			int iChunks = initArray.length / 8;
			for (int k = 1; k < iChunks + 1; k++) {
				int iChunkBase = k * 8 + 7;
				for (int i = 0; i < 8; i++) {
					hexes[i] = chars[iChunkBase--];
				}
				lChecksum ^= packHex(new String(hexes));
			}
			return lChecksum;
		} else
			return checksum;
	}

	public static void logWarn(String tag, String info) {
		if (AdConfig.sendEnabled) {
			Log.w(tag, info);
		}
	}

	/**
	 * Left-pads s to 8 characters; longer input keeps its last 8.
	 */
	private static String padLeft(String s, String insert) {
		StringBuffer padded = new StringBuffer(8);
		int n = 8 - s.length();
		// The loop appends insert 8 - s.length() times, so "ff" gets six zeros and becomes
		// 000000ff; a longer s gets none.
		do {
			if (--n < 0)
				break;
			padded.append(insert);
		} while (true);

		padded.append(s);
		n = padded.length() - 8;
		if (n > 0) {
			return padded.substring(n);
		} else {
			return padded.toString();
		}
	}

	public static void logSdk(String info) {
		if (AdConfig.sendEnabled) {
			Log.d("LSENSE_SDK", info);
		}
	}

	/**
	 * Concatenates the hex code of each character and parses the result as one long, so "0A" gives
	 * 0x3041; codes below 0x10 add a single digit.
	 */
	private static long packHex(String str) {

		char[] chars = str.toCharArray();
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < chars.length; i++) {
			hex.append(Integer.toHexString((int) chars[i]));
		}

		return Long.parseLong(hex.toString(), 16);

	}
}
