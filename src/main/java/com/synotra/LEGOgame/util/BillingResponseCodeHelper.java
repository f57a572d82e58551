/*
 * Wraps the billing library's integer response codes in enum constants, each holding its code in
 * id, and fromId maps an int back to its constant.
 */
package com.synotra.LEGOgame.util;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * The billing library's response codes as an enum, so that they compare and print by name.
 */
public enum BillingResponseCodeHelper {
    SERVICE_TIMEOUT(BillingResponseCode.SERVICE_TIMEOUT),
    FEATURE_NOT_SUPPORTED(BillingResponseCode.FEATURE_NOT_SUPPORTED),
    SERVICE_DISCONNECTED(BillingResponseCode.SERVICE_DISCONNECTED),
    OK(BillingResponseCode.OK),
    USER_CANCELED(BillingResponseCode.USER_CANCELED),
    SERVICE_UNAVAILABLE(BillingResponseCode.SERVICE_UNAVAILABLE),
    BILLING_UNAVAILABLE(BillingResponseCode.BILLING_UNAVAILABLE),
    ITEM_UNAVAILABLE(BillingResponseCode.ITEM_UNAVAILABLE),
    DEVELOPER_ERROR(BillingResponseCode.DEVELOPER_ERROR),
    ERROR(BillingResponseCode.ERROR),
    ITEM_ALREADY_OWNED(BillingResponseCode.ITEM_ALREADY_OWNED),
    ITEM_NOT_OWNED(BillingResponseCode.ITEM_NOT_OWNED);

    /**
     * The library's int value, compared by fromId; the enum's ordinal is unrelated to it.
     */
    private final int id;

    BillingResponseCodeHelper(int id) {
        this.id = id;
    }

    /**
     * An id that has no constant gives ERROR.
     */
    public static BillingResponseCodeHelper fromId(int id) {
        // Scans the twelve constants in declaration order, e.g. fromId(BillingResponseCode.OK)
        // returns OK.
        for (BillingResponseCodeHelper code : values())
            if (code.id == id)
                return code;
        return ERROR;
    }
}
