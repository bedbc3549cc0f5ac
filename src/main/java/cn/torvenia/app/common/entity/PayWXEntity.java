package cn.torvenia.app.common.entity;

/**
 * 网页传来的微信支付参数 支付时直接把原JSON交给PayTools 这里不读字段
 */
public class PayWXEntity {
}
