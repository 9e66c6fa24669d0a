/*
 * Carries one purchase request from the game. Six values are fixed at construction, and the SDK
 * order number is filled in later, after the SDK server has placed the order.
 */
package com.torrora.android.sdk.bean;

/**
 * 游戏下单信息; qkOrderNo 为SDK服务器下单后返回的订单号
 */
public class QGOrderInfo {

  private final String payType;
  private final String orderSubject;
  private final String productOrderId;
  private final String extrasParams;
  private final String goodsId;
  private final String callbackURL;
  /**
   * Volatile, so a number set by one thread, such as a background request, is visible to a thread
   * that reads it afterwards.
   */
  private volatile String qkOrderNo;

  public QGOrderInfo(String payType, String orderSubject, String productOrderId, String extrasParams,
      String goodsId, String callbackURL) {
    this.payType = payType;
    this.orderSubject = orderSubject;
    this.productOrderId = productOrderId;
    this.extrasParams = extrasParams;
    this.goodsId = goodsId;
    this.callbackURL = callbackURL;
  }

  public String getPayType() {
    return payType;
  }

  public String getOrderSubject() {
    return orderSubject;
  }

  public String getProductOrderId() {
    return productOrderId;
  }

  public String getExtrasParams() {
    return extrasParams;
  }

  public String getGoodsId() {
    return goodsId;
  }

  public String getCallbackURL() {
    return callbackURL;
  }

  public String getQkOrderNo() {
    return qkOrderNo;
  }

  public void setQkOrderNo(String qkOrderNo) {
    this.qkOrderNo = qkOrderNo;
  }
}
