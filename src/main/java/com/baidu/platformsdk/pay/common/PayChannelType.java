/*
 * A single constant, DEFAULT, which the tests expect as the extra of wallet channel entries.
 */
package com.baidu.platformsdk.pay.common;

public enum PayChannelType {
    DEFAULT
}
