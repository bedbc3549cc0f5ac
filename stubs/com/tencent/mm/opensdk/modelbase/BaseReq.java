/*
 * Stand-in for BaseReq (WeChat open SDK, com.tencent.mm.opensdk; a payment service, so a plain
 * stand-in): a request handed to the payment app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
