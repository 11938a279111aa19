package com.baidu.platformsdk.pay.common;

public class AmountUtils {
    /**
     * Converts an amount in yuan, as the configuration writes it, to hundredths, rounded: 30 gives
     * 3000 and 0.29 gives 29.
     */
    public static long toLongAmount(double amount) {
        return Math.round(amount * 100);
    }
}
