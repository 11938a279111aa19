/*
 * Card info for game-card entries: the recharge card fields plus a ratio.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.rechargecard.RechargeCardInfo;

public class GameCardInfo extends RechargeCardInfo {
    public double ratio;
}
