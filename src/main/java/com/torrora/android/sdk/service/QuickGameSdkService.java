/*
 * Android service whose binder is a PaymentBinder. Tasks passed to submitTask run one at a time,
 * in submission order, on a single background thread. Results go out as broadcasts carrying "data"
 * on success or "message" on failure, so a receiver tells the outcome by which extra is present.
 */
package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrora.android.sdk.service.binder.PaymentBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK服务: 绑定后提供 PaymentBinder, 请求在后台线程执行, 结果以广播返回
 * (成功带 data, 失败带 message)
 */
public class QuickGameSdkService extends Service {

  public static final String EXTRA_DATA = "data";
  public static final String EXTRA_MESSAGE = "message";

  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final PaymentBinder binder = new PaymentBinder(this);

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    executor.shutdown();
    super.onDestroy();
  }

  public void submitTask(Runnable task) {
    executor.execute(task);
  }

  public void broadcastSuccess(String action, String data) {
    // setPackage limits delivery to receivers inside this app's own package.
    sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_DATA, data));
  }

  public void broadcastFailure(String action, String message) {
    sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_MESSAGE, message));
  }
}
