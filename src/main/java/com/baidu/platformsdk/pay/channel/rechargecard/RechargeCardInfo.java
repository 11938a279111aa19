/*
 * Card info a recharge-card entry carries: its bank id, allowed amounts, and allowed card number
 * and password lengths.
 */
package com.baidu.platformsdk.pay.channel.rechargecard;

import java.util.List;

public class RechargeCardInfo {
    public String bankId;
    public List<Long> amounts;
    public List<Integer> cardNoLengths;
    public List<Integer> cardPswLengths;
}
