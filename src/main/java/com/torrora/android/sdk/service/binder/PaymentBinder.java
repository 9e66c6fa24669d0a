/*
 * Runs payment requests for the SDK service as Runnables handed to service.submitTask. Each task
 * reads the user from SessionManager, builds a parameter map, and turns it into data and sign with
 * RequestParamsBuilder. It then calls an ApiEndpoints method and broadcasts through the service. A
 * reply with result true is broadcast as success, with the whole reply JSON as a string. Anything
 * else goes through broadcastError, which pulls a message from the reply's error object or falls
 * back to the default error string. A missing session or user, or any exception, also ends in a
 * failure broadcast.
 */
package com.torrora.android.sdk.service.binder;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.api.ApiEndpoints;
import com.torrora.android.sdk.api.RequestParamsBuilder;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.config.SdkConfig;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SessionManager;
import com.torrora.android.sdk.utils.ResourceKeys;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBinder extends Binder {

    /**
     * Supplies the Context for RequestParamsBuilder, the task executor, the string resources and
     * both broadcast methods.
     */
    private QuickGameSdkService service;

    public PaymentBinder(QuickGameSdkService service) {
        this.service = service;
    }

    /**
     * Returns as soon as the task is queued; the outcome arrives only as a PAY_ORDER success or
     * failure broadcast.
     */
    public void requestPayOrder(final QGOrderInfo orderInfo, final QGRoleInfo roleInfo) {
        Runnable rq = new Runnable() {
            @Override
            public void run() {
                // Without a session user there is no uid for the order, so the task fails at once
                // without contacting the server.
                if (SessionManager.getInstance().getSession() != null &&
                        SessionManager.getInstance().getSession().getUserData() != null) {
                    try {
                        QGUserData userData = SessionManager.getInstance().getSession().getUserData();
                        Log.d("QGPaymentBinder", "userData.getUid() = " + userData.getUid());
                        Map<String, String> reqParams;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("uid", userData.getUid());
                        params.put("payType", orderInfo.getPayType());
                        params.put("orderSubject", orderInfo.getOrderSubject());
                        params.put("productOrderNo", orderInfo.getProductOrderId());
                        params.put("extrasParams", orderInfo.getExtrasParams());
                        params.put("serverName", roleInfo.getServerName());
                        params.put("roleName", roleInfo.getRoleName());
                        params.put("roleLevel", roleInfo.getRoleLevel());
                        params.put("goodsId", orderInfo.getGoodsId());
                        params.put("callbackUrl", orderInfo.getCallbackURL());
                        // If the builder returns null, that null map is passed on to createOrder
                        // as it is.
                        reqParams = RequestParamsBuilder.buildRequestParams(service, params);
                        JSONObject orderPay = ApiEndpoints.createOrder(reqParams);
                        Log.d("QGPaymentBinder", "orderPay=" + orderPay.toString());
                        if (orderPay.has("result")) {
                            Log.d("QGPaymentBinder", "" + orderPay.getBoolean("result"));
                        }
                        // A missing "result" key counts as failure, the same as result false.
                        if (orderPay.has("result") && orderPay.getBoolean("result")) {
                            Log.d("QGPaymentBinder", "11111111111");
                            if (orderPay.has("data")) {
                                JSONObject payData = orderPay.getJSONObject("data");
                                if (payData.has("orderNo")) {
                                    Log.d("QGPaymentBinder", "orderNo==" + payData.getString("orderNo"));
                                    // Writes the server order number onto the caller's
                                    // QGOrderInfo, so the caller sees it on its own object once
                                    // the broadcast arrives.
                                    orderInfo.setQkOrderNo(payData.getString("orderNo"));
                                }

                            }

                            service.broadcastSuccess("com.torrora.android.sdk.PAY_ORDER",
                                    orderPay.toString());
                        } else {
                            Log.d("QGPaymentBinder", "2222222222222");
                            // The reply goes to broadcastError, so the server's error message can
                            // reach the failure broadcast.
                            broadcastError("com.torrora.android.sdk.PAY_ORDER", orderPay);
                        }
                    } catch (Exception e) {
                        Log.d("QGPaymentBinder", "3333333333");
                        // Any exception in building, sending or reading the reply ends here with
                        // null, which yields the default error message.
                        broadcastError("com.torrora.android.sdk.PAY_ORDER", null);
                    }
                } else {
                    broadcastError("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };
        service.submitTask(rq);
    }

    /**
     * Builds and sends the same createOrder request as requestPayOrder; only the broadcast action,
     * REPAY_ORDER, differs.
     */
    public void requestRepayOrder(final QGOrderInfo orderInfo, final QGRoleInfo roleInfo, final Purchase purchase, final boolean isRepay) {
        Runnable rq = new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSession() != null &&
                        SessionManager.getInstance().getSession().getUserData() != null) {
                    try {
                        QGUserData userData = SessionManager.getInstance().getSession().getUserData();
                        Log.d("QGPaymentBinder", "userData.getUid() = " + userData.getUid());
                        Map<String, String> reqParams;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("uid", userData.getUid());
                        params.put("payType", orderInfo.getPayType());
                        params.put("orderSubject", orderInfo.getOrderSubject());
                        params.put("productOrderNo", orderInfo.getProductOrderId());
                        params.put("extrasParams", orderInfo.getExtrasParams());
                        params.put("serverName", roleInfo.getServerName());
                        params.put("roleName", roleInfo.getRoleName());
                        params.put("roleLevel", roleInfo.getRoleLevel());
                        params.put("goodsId", orderInfo.getGoodsId());
                        params.put("callbackUrl", orderInfo.getCallbackURL());
                        reqParams = RequestParamsBuilder.buildRequestParams(service, params);
                        JSONObject orderPay = ApiEndpoints.createOrder(reqParams);
                        Log.d("QGPaymentBinder", "orderPay=" + orderPay.toString());
                        if (orderPay.has("result")) {
                            Log.d("QGPaymentBinder", "" + orderPay.getBoolean("result"));
                        }
                        if (orderPay.has("result") && orderPay.getBoolean("result")) {
                            QGLog.d("QGPaymentBinder", "重新生成订单");
                            if (orderPay.has("data")) {
                                JSONObject payData = orderPay.getJSONObject("data");
                                if (payData.has("orderNo")) {
                                    Log.d("QGPaymentBinder", "orderNo==" + payData.getString("orderNo"));
                                    orderInfo.setQkOrderNo(payData.getString("orderNo"));
                                }

                            }

                            // Success and failure here use REPAY_ORDER, so a listener can tell a
                            // re-created order apart from a first order.
                            service.broadcastSuccess("com.torrora.android.sdk.REPAY_ORDER", orderPay.toString());
                        } else {
                            Log.d("QGPaymentBinder", "2222222222222");
                            broadcastError("com.torrora.android.sdk.REPAY_ORDER", orderPay);
                        }
                    } catch (Exception e) {
                        Log.d("QGPaymentBinder", "3333333333");
                        broadcastError("com.torrora.android.sdk.REPAY_ORDER", null);
                    }
                } else {
                    broadcastError("com.torrora.android.sdk.REPAY_ORDER", null);
                }
            }
        };
        service.submitTask(rq);
    }

    /**
     * Sends the Play purchase JSON, its signature and the order number for checking on the server,
     * and reports the outcome under VERIFY_GOOGLE_PLAY.
     */
    public void verifyGooglePlayPurchase(final String purchaseData, final String signature, final String orderNum) {
        Log.d("QGPaymentBinder", "verifyGooglePlay");
        Runnable rq = new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSession() != null &&
                        SessionManager.getInstance().getSession().getUserData() != null) {

                    Log.d("QGPaymentBinder", "signature:" + signature);
                    Log.d("QGPaymentBinder", "purchaseData" + purchaseData);
                    Log.d("QGPaymentBinder", "orderNum" + orderNum);
                    try {
                        Map<String, String> reqParams;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("signature", signature);
                        params.put("purchaseData", purchaseData);
                        params.put("orderNum", orderNum);
                        reqParams = RequestParamsBuilder.buildRequestParams(service, params);
                        // Goes through the path that ConnectManager wraps with LogTracker for
                        // hosts with one of the three markers.
                        JSONObject orderPay = ApiEndpoints.verifyGooglePlay(reqParams);
                        Log.d("QGPaymentBinder", "return:" + orderPay);
                        if (orderPay.has("result") && orderPay.getBoolean("result")) {
                            service.broadcastSuccess("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY",
                                    orderPay.toString());
                        } else {
                            broadcastError("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY", orderPay);
                        }
                    } catch (Exception e) {
                        broadcastError("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY", null);
                    }
                } else {
                    broadcastError("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };
        service.submitTask(rq);
    }

    /**
     * Same request as verifyGooglePlayPurchase, but the action is chosen at run time from
     * SdkConfig.onStart.
     */
    public void verifyGooglePlayHistory(final String purchaseData, final String signature, final String orderNum) {
        Log.d("QGPaymentBinder", "verifyGooglePlayHistoryOrder");
        Runnable rq = new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSession() != null &&
                        SessionManager.getInstance().getSession().getUserData() != null) {

                    Log.d("QGPaymentBinder", "signature:" + signature);
                    Log.d("QGPaymentBinder", "purchaseData" + purchaseData);
                    Log.d("QGPaymentBinder", "orderNum" + orderNum);
                    try {
                        Map<String, String> reqParams;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("signature", signature);
                        params.put("purchaseData", purchaseData);
                        params.put("orderNum", orderNum);
                        reqParams = RequestParamsBuilder.buildRequestParams(service, params);
                        JSONObject orderPay = ApiEndpoints.verifyGooglePlay(reqParams);
                        if (orderPay.has("result") && orderPay.getBoolean("result")) {
                            // onStart is read when the task runs, not when it is submitted, so a
                            // flag change in between changes which action is broadcast.
                            if (SdkConfig.onStart) {
                                service.broadcastSuccess("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START",
                                        orderPay.toString());
                            } else {
                                service.broadcastSuccess("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_NOT_PAYING",
                                        orderPay.toString());
                            }
                        } else {
                            if (SdkConfig.onStart) {
                                broadcastError("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", orderPay);
                            } else {
                                broadcastError("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_NOT_PAYING", orderPay);
                            }
                        }
                    } catch (Exception e) {
                        // The exception path uses the same onStart split, so listeners on either
                        // action always get a failure broadcast.
                        if (SdkConfig.onStart) {
                            broadcastError("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", null);
                        } else {
                            broadcastError("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_NOT_PAYING", null);
                        }
                    }
                } else {
                    Log.e("QGPaymentBinder", "userdata is null");
                    broadcastError("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };

        service.submitTask(rq);
    }

    /**
     * Sends the Onestore purchase id, package name and product id, under the key goodsId, for
     * checking on the server. The outcome is broadcast under VERIFY_ONESTORE.
     */
    public void verifyOnestorePurchase(final PurchaseData purchaseData, final String orderNum) {
        Log.d("QGPaymentBinder", "verifyOnestore");
        Runnable rq = new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSession() != null &&
                        SessionManager.getInstance().getSession().getUserData() != null) {
                    try {
                        Map<String, String> reqParams;
                        HashMap<String, Object> params = new HashMap<>();
                        // The full purchase data is only logged; the server receives just these
                        // three fields plus the device fields the builder adds.
                        params.put("purchaseId", purchaseData.getPurchaseId());
                        params.put("packageName", purchaseData.getPackageName());
                        params.put("goodsId", purchaseData.getProductId());
                        Log.d("QGPaymentBinder", "mapParam===" + params.toString());
                        Log.d("QGPaymentBinder", "purchaseData == " + purchaseData.getPurchaseData());
                        reqParams = RequestParamsBuilder.buildRequestParams(service, params);
                        JSONObject orderPay = ApiEndpoints.verifyOnestore(reqParams);
                        if (orderPay.has("result") && orderPay.getBoolean("result")) {
                            service.broadcastSuccess("com.torrora.android.sdk.VERIFY_ONESTORE",
                                    orderPay.toString());
                        } else {
                            broadcastError("com.torrora.android.sdk.VERIFY_ONESTORE", orderPay);
                        }
                    } catch (Exception e) {
                        broadcastError("com.torrora.android.sdk.VERIFY_ONESTORE", null);
                    }
                } else {
                    broadcastError("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };
        service.submitTask(rq);
    }

    /**
     * Same request as verifyOnestorePurchase, but every outcome in the try block uses
     * VERIFY_ONESTORE_ON_START, with no onStart split.
     */
    public void verifyOnestoreHistory(final PurchaseData purchaseData, final String orderNum) {
        Log.d("QGPaymentBinder", "verifyOnestoreHistoryOrder");
        Runnable rq = new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSession() != null &&
                        SessionManager.getInstance().getSession().getUserData() != null) {
                    try {
                        Map<String, String> reqParams;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("purchaseId", purchaseData.getPurchaseId());
                        params.put("packageName", purchaseData.getPackageName());
                        params.put("goodsId", purchaseData.getProductId());
                        Log.d("QGPaymentBinder", "mapParam===" + params.toString());
                        Log.d("QGPaymentBinder", "purchaseData == " + purchaseData.getPurchaseData());
                        reqParams = RequestParamsBuilder.buildRequestParams(service, params);
                        JSONObject onestoreOrderPay = ApiEndpoints.verifyOnestore(reqParams);
                        if (onestoreOrderPay.has("result") && onestoreOrderPay.getBoolean("result")) {
                            service.broadcastSuccess("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START",
                                    onestoreOrderPay.toString());
                        } else {
                            broadcastError("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", onestoreOrderPay);
                        }

                    } catch (Exception e) {
                        broadcastError("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", null);
                    }
                } else {
                    broadcastError("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };
        service.submitTask(rq);
    }

    /**
     * Picks the failure text for an action. It uses error.message from the reply when the reply
     * holds a full error object; otherwise it uses the default error string.
     */
    private void broadcastError(String action, JSONObject errorData) {
        Log.d("QGPaymentBinder", "broadcastErrorMessage &&error:" + errorData);
        String errorMessage = null;
        if (errorData != null && errorData.has("error")) {
            try {
                // The fallback reply from ConnectManager has "error" as a plain string, so this
                // call throws and the default message is used.
                JSONObject error = errorData.getJSONObject("error");
                errorMessage = error.getString("message");
                // Reading id after message means a reply like {"error":{"message":"x"}} throws
                // here, and the catch replaces "x" with the default.
                String errorId = error.getString("id");
                Log.d("QGPaymentBinder", "errorData message" + errorMessage);
                Log.d("QGPaymentBinder", "errorData id" + errorId);
            } catch (JSONException jsone) {
                errorMessage = service.getString(ResourceKeys.ErrorKeys.defaultError);
            }
        }
        // Also covers a null reply, a reply without "error", and an empty server message.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = service.getString(ResourceKeys.ErrorKeys.defaultError);
        }
        // The action alone tells listeners which request failed, since only the message string is
        // sent with it.
        service.broadcastFailure(action, errorMessage);
    }

}
