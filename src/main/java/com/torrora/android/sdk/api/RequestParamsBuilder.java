/*
 * Turns a caller's parameter map into the two-field request body that ApiEndpoints sends. It adds
 * device and app fields from DeviceInfo to the map, copies every entry into a JSON object, and
 * encrypts that JSON with the KeyProvider key. It signs the map separately. It returns a map
 * holding only "data" and "sign", or null if any step throws.
 */
package com.torrora.android.sdk.api;

import android.content.Context;
import android.util.Log;

import com.torrora.android.sdk.utils.CryptoUtils;
import com.torrora.android.sdk.utils.DeviceInfo;
import com.torrora.android.sdk.utils.KeyProvider;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RequestParamsBuilder {

    public static Map<String, String> buildRequestParams(Context context, HashMap<String, Object> params) {
        Map<String, String> result = null;
        JSONObject jsonObj = new JSONObject();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            // The caller's own map is changed in place, and these fields overwrite any caller
            // entry with the same key.
            params.put("sdkVersion", deviceInfo.getSdkVersion());
            params.put("gameVersion", deviceInfo.getGameVersion());
            params.put("deviceId", deviceInfo.getDeviceId());
            params.put("serialNum", deviceInfo.getSerialNum());
            params.put("devIDShort", deviceInfo.getDevIdShort());
            params.put("platform", deviceInfo.getPlatform());
            params.put("productCode", deviceInfo.getProductCode());
            params.put("channelCode", deviceInfo.getChannelCode());
            // authToken is the one device field a caller can override by putting it in the map
            // first; every other device field replaces the caller's value.
            if (!params.containsKey("authToken")) {
                params.put("authToken", deviceInfo.getAuthToken());
            }
            params.put("clientLang", Locale.getDefault().getLanguage());
            params.put("suggestCurrency", "");
            params.put("time", deviceInfo.getTime());

            if (params != null && params.size() != 0) {
                for (String aKey : params.keySet()) {
                    jsonObj.put(aKey, params.get(aKey));
                }
            }

            QGLog.d("QGHttpRequestUtils", "mapParam=" + params);
            QGLog.d("QGHttpRequestUtils", "***************分割线****************");
            QGLog.d("QGHttpRequestUtils", "jsonObj.toString()=" + jsonObj.toString());

            KeyProvider keyProvider = new KeyProvider();
            // The encrypted JSON and the sign are both derived from the same map, so any key added
            // after this point would appear in neither.
            String data = CryptoUtils.encrypt(jsonObj.toString(), keyProvider.getKey());
            String sign = CryptoUtils.sign(params);
            result = new HashMap<>();
            result.put("data", data);
            result.put("sign", sign);
            QGLog.i("QGHttpRequestUtils", "data:" + data);
            QGLog.i("QGHttpRequestUtils", "sign:" + sign);
        } catch (Exception e) {
            Log.e("QGHttpRequestUtils", String.valueOf(e.getMessage()));
            QGLog.LogException(e);
            // Any exception yields null rather than a partial map, so callers get either both
            // fields or nothing.
            result = null;
        }
        return result;
    }

}
