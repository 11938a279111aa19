/*
 * One top-level payment channel: its id, name, offer text, action type and inner channel details.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class PaymentChannel {
    public String id;
    public String name;
    public String specialOfferDesc;
    public int actionType;
    public List<ChannelDetail> details;
}
