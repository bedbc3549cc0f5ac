/*
 * Stand-in for PayReq (WeChat open SDK, com.tencent.mm.opensdk; a payment service, so a plain
 * stand-in): the signed order to pay.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
