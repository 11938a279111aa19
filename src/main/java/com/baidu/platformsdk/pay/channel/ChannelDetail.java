package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * One inner "Channel" entry. Amounts are in hundredths; extra holds what the channel's parser
 * adds, such as the card info.
 */
public class ChannelDetail<T> {
    public String id;
    public String name;
    public String payId;
    public String payType;
    public String hintText;
    public String channelKey;
    public long minAmount;
    public long maxAmount;
    public int queryTime;
    public List<Long> amountList;
    public T extra;
}
