package com.lanrato.riversdk.purchase;

import com.lanrato.riversdk.purchaserequest.BaseOneStorePurchaseHandler;

/**
 * 用于OneStore支付请求的生成类
 */
public class OneStorePurchaseHandler extends BaseOneStorePurchaseHandler{
}
