/*
 * Converts an order between a Bundle and fields: fromBundle reads ten keys and toBundle writes the
 * same keys back, so a round trip keeps the values.
 */
package com.meizu.gamesdk.online.model.model;

import android.os.Bundle;

/**
 * The order a game hands to payOnline2, as the keys of its Bundle name it.
 */
public final class MzBuyInfo {
    private String cpOrderId;
    private String productId;
    private String productSubject;
    private String productBody;
    private String totalPrice;
    private String userInfo;
    private long createTime;
    private int payType;
    private String sign;
    private String signType;

    /**
     * Keys missing from the bundle give null for the strings and 0 for createTime and payType;
     * toBundle then writes these out as present keys.
     */
    public static MzBuyInfo fromBundle(Bundle bundle) {
        MzBuyInfo info = new MzBuyInfo();
        info.cpOrderId = bundle.getString("cp_order_id");
        info.productId = bundle.getString("product_id");
        info.productSubject = bundle.getString("product_subject");
        info.productBody = bundle.getString("product_body");
        info.totalPrice = bundle.getString("total_price");
        info.userInfo = bundle.getString("user_info");
        // Read with getLong and getInt, so a value stored under these keys with another type reads
        // as 0.
        info.createTime = bundle.getLong("create_time");
        info.payType = bundle.getInt("pay_type");
        info.sign = bundle.getString("sign");
        info.signType = bundle.getString("sign_type");
        return info;
    }

    /**
     * Builds a new Bundle on each call.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("cp_order_id", cpOrderId);
        bundle.putString("product_id", productId);
        bundle.putString("product_subject", productSubject);
        bundle.putString("product_body", productBody);
        bundle.putString("total_price", totalPrice);
        bundle.putString("user_info", userInfo);
        bundle.putLong("create_time", createTime);
        bundle.putInt("pay_type", payType);
        bundle.putString("sign", sign);
        bundle.putString("sign_type", signType);
        return bundle;
    }
}
