/*
 * Turns the server's JSON list of payment channels into PaymentChannel objects. parseChannels
 * reads the PaymentChannel array, looks up each entry's ID in a static table of ChannelParser
 * instances, and lets that parser build the channel. ChannelParser.buildChannel fills the fields
 * shared by the whole channel. For each entry of its Channel array, it then runs parseCommonFields
 * followed by the subclass's matchChannel, and keeps only the sub-channels both accept. The string
 * helpers parseAmountRange, parseLongList and parseIntegerList return a Pair whose first element
 * is Boolean.TRUE or Boolean.FALSE, and callers test it by identity against Boolean.FALSE.
 */
package com.baidu.platformsdk.pay.channel;

import android.text.TextUtils;

import com.baidu.platformsdk.common.Pair;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.rechargecard.RechargeCardInfo;
import com.baidu.platformsdk.pay.common.AmountUtils;
import com.baidu.platformsdk.pay.common.PayChannelType;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelParser {
    /**
     * Keyed by the top-level ID of an entry, and an ID with no parser here is logged and dropped.
     * The parsers hold no fields of their own, so one instance serves every call.
     */
    private static Map<String, ChannelParser> handlers = new HashMap<String, ChannelParser>();

    static {
        handlers.put("AliPay", new AliPayParser());
        handlers.put("TencentPay", new TencentPayParser());
        handlers.put("Mo9Pay", new Mo9PayParser());
        handlers.put("RechargeCardPay", new RechargeCardPayParser());
        handlers.put("Bean91Pay", new Bean91PayParser());
        handlers.put("KubiPay", new KubiPayParser());
        handlers.put("BaiduBeanPay", new BaiduBeanPayParser());
        handlers.put("GameCardPay", new GameCardPayParser());
        handlers.put("QQWalletPay", new QQWalletPayParser());
        handlers.put("WeixinWallet", new WeixinWalletParser());
    }

    /**
     * ownChannels must not be null, since only JSONException is caught. The returned list is never
     * null. A missing PaymentChannel array, an empty ID, an unknown ID or a parser returning null
     * each just leave that entry out, so the list may be empty. Duplicate IDs are not merged, so
     * each yields its own channel.
     */
    public static List<PaymentChannel> parseChannels(JSONObject ownChannels) {
        List<PaymentChannel> channels = new ArrayList<PaymentChannel>();

        // A JSONException ends the whole loop, and the channels gathered before it are still
        // returned.
        try {
            JSONArray pcs = ownChannels.optJSONArray("PaymentChannel");

            if (pcs != null) {
                for (int n = 0; n < pcs.length(); ++n) {
                    // Each array element is expected to be a JSON object, and the cast is not
                    // guarded.
                    JSONObject channel = (JSONObject) pcs.get(n);

                    String id = JsonUtils.getString(channel, "ID");

                    if (TextUtils.isEmpty(id)) {
                        Logger.logError();
                        continue;
                    }

                    ChannelParser parser = handlers.get(id);
                    if (parser != null) {
                        PaymentChannel pc = parser.buildChannel(id, channel);
                        if (pc != null)
                            channels.add(pc);
                    } else {
                        Logger.logError();
                    }
                }
            } else {
                Logger.logError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channels;
    }

    // The first element of the returned pair tells whether parsing succeeded.
    private static Pair<Boolean, List<Integer>> parseIntegerList(String multiInt) {
        // The string must not be null. Only the whole string is trimmed, and Integer.parseInt
        // accepts no surrounding spaces, so each piece between commas must be a bare integer.
        // "16,19" gives [16, 19], while "16, 19" or "16,,19" fails with FALSE. String.split drops
        // trailing empty pieces, so "16,19," still succeeds.
        multiInt = multiInt.trim();

        List<Integer> intList = new ArrayList<Integer>(1);
        String[] ints = multiInt.split(",");
        for (int n = 0; n < ints.length; ++n) {
            try {
                intList.add(Integer.parseInt(ints[n]));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }
        // Sorted ascending so callers can read the smallest and largest values from the ends.
        Collections.sort(intList);

        return new Pair<Boolean, List<Integer>>(Boolean.TRUE, intList);
    }

    // Parses "min,max"; an empty side keeps its default bound.
    private static Pair<Boolean, Pair<Long, Long>> parseAmountRange(String range) {
        // Null and blank both mean no limit, giving 0 to Long.MAX_VALUE. The first comma splits
        // the string, so for "1,100" min comes from "1" and max from "100", each passed through
        // AmountUtils.toLongAmount. ",100" keeps min 0, "1," keeps max Long.MAX_VALUE, and "100"
        // with no comma fails. In "1,2,3" the text after the first comma is "2,3", which
        // Double.parseDouble rejects, so that also fails.
        if (range != null) {
            range = range.trim();
        }

        if (TextUtils.isEmpty(range)) {
            return new Pair<Boolean, Pair<Long, Long>>(Boolean.TRUE, new Pair<Long, Long>(0L, Long.MAX_VALUE));
        }

        int index = range.indexOf(",");
        if (index == -1) {
            return new Pair<Boolean, Pair<Long, Long>>(Boolean.FALSE, null);
        }

        String minStr = range.substring(0, index);
        long min = 0;

        if (!TextUtils.isEmpty(minStr)) {
            minStr = minStr.trim();
            try {
                min = AmountUtils.toLongAmount(Double.parseDouble(minStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair<Boolean, Pair<Long, Long>>(Boolean.FALSE, null);
            }
        }

        String maxStr = range.substring(index + 1);
        long max = Long.MAX_VALUE;

        if (!TextUtils.isEmpty(maxStr)) {
            maxStr = maxStr.trim();
            try {
                max = AmountUtils.toLongAmount(Double.parseDouble(maxStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair<Boolean, Pair<Long, Long>>(Boolean.FALSE, null);
            }
        }

        return new Pair<Boolean, Pair<Long, Long>>(Boolean.TRUE, new Pair<Long, Long>(min, max));
    }

    /**
     * Works like parseIntegerList, but each piece goes through Double.parseDouble, which tolerates
     * surrounding spaces, and then AmountUtils.toLongAmount. The input must not be null, and any
     * unparsable piece fails the whole list. The result is sorted ascending, so for "50,10,30" the
     * last element is the converted 50; the card parsers rely on this to take the largest amount.
     */
    private static Pair<Boolean, List<Long>> parseLongList(String multiLong) {
        multiLong = multiLong.trim();

        List<Long> longList = new ArrayList<Long>(1);
        String[] longs = multiLong.split(",");
        for (int n = 0; n < longs.length; ++n) {
            try {
                longList.add(AmountUtils.toLongAmount(Double.parseDouble(longs[n])));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }
        Collections.sort(longList);

        return new Pair<Boolean, List<Long>>(Boolean.TRUE, longList);
    }

    /**
     * Base for the per-ID parsers. T is the type of the extra data that a matched sub-channel
     * carries in ChannelDetail.extra.
     */
    abstract static class ChannelParser<T> {
        /**
         * Fills the fields every sub-channel shares, and returns false to reject the entry. PayID
         * and PayType are required. AmountLimit, QueryTime, HintText and AmountList are optional,
         * but a value that is present and fails to parse rejects the entry.
         */
        private static boolean parseCommonFields(JSONObject channel, ChannelDetail<?> detail) {
            // optString yields an empty string for an absent key. This id is what buildChannel
            // later passes to matchChannel as the sub-channel name.
            detail.id = channel.optString("ID");
            detail.name = channel.optString("Name");

            String payId = JsonUtils.getString(channel, "PayID");
            if (TextUtils.isEmpty(payId)) {
                Logger.logError();
                return false;
            } else {
                detail.payId = payId;
            }

            String payType = JsonUtils.getString(channel, "PayType");
            if (!TextUtils.isEmpty(payType)) {
                detail.payType = payType;
            } else {
                Logger.logError();
                return false;
            }

            String amountLimitRaw = JsonUtils.getString(channel, "AmountLimit");
            Pair<Boolean, Pair<Long, Long>> ret = parseAmountRange(amountLimitRaw);
            // The identity test holds because parseAmountRange only builds its Pair with the
            // Boolean.TRUE and Boolean.FALSE constants.
            if (ret.first == Boolean.FALSE) {
                Logger.logError();
                return false;
            }
            detail.minAmount = ret.second.first;
            detail.maxAmount = ret.second.second;

            String queryTimeStr = JsonUtils.getString(channel, "QueryTime");
            // Without a QueryTime, detail.queryTime keeps its initial value. A non-integer such as
            // "5s" rejects the whole sub-channel.
            if (!TextUtils.isEmpty(queryTimeStr)) {
                queryTimeStr = queryTimeStr.trim();
                try {
                    detail.queryTime = Integer.parseInt(queryTimeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError();
                    return false;
                }
            }

            String hintText = JsonUtils.getString(channel, "HintText");
            if (TextUtils.isEmpty(hintText)) {
                hintText = "";
            }
            detail.hintText = hintText;

            String amountListRaw = JsonUtils.getString(channel, "AmountList");
            if (amountListRaw != null) {
                amountListRaw = amountListRaw.trim();
            }
            // With no AmountList the entry still passes, and detail.amountList is left unset.
            if (TextUtils.isEmpty(amountListRaw)) {
                return true;
            }

            Pair<Boolean, List<Long>> amountList = parseLongList(amountListRaw);
            if (amountList.first == Boolean.FALSE) {
                Logger.logError();
                return false;
            }

            detail.amountList = amountList.second;

            return true;
        }

        /**
         * The default rejects every sub-channel, so a subclass that does not override it makes
         * buildChannel return null for any input. Overrides identify the sub-channel by name, set
         * channelKey and extra, and may read further keys from channel.
         */
        boolean matchChannel(String name, JSONObject channel, ChannelDetail<T> detail) {
            return false;
        }

        /**
         * Declared final, so subclasses customize only through matchChannel. Returns null when
         * Name or the Channel array is missing, or when no sub-channel survives; parseChannels
         * then leaves the channel out.
         */
        final PaymentChannel buildChannel(String id, JSONObject channel) {
            PaymentChannel pc = new PaymentChannel();

            pc.id = id;

            String name = JsonUtils.getString(channel, "Name");
            if (!TextUtils.isEmpty(name)) {
                pc.name = name;
            } else {
                Logger.logError();
                return null;
            }

            String specialOffer = JsonUtils.getString(channel, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(specialOffer)) {
                pc.specialOfferDesc = specialOffer;
            }

            String actionType = JsonUtils.getString(channel, "ActionType");
            if (!TextUtils.isEmpty(actionType)) {
                // Values 0 to 4 are stored as given and any other number is stored as 0. A
                // non-numeric string is only logged and leaves actionType untouched.
                try {
                    int actionTypeInt = Integer.parseInt(actionType);
                    if (actionTypeInt == 0 ||
                            actionTypeInt == 1 ||
                            actionTypeInt == 2 ||
                            actionTypeInt == 3 ||
                            actionTypeInt == 4) {
                        pc.actionType = actionTypeInt;
                    } else {
                        pc.actionType = 0;
                        Logger.logError();
                    }
                } catch (Exception e) {
                    Logger.logError();
                }
            }

            JSONArray chls = channel.optJSONArray("Channel");
            if (chls == null) {
                Logger.logError();
                return null;
            }

            List<ChannelDetail> details = new ArrayList<ChannelDetail>(1);

            // parseCommonFields runs before matchChannel, so an override can overwrite common
            // values, as the card parsers do with maxAmount. A sub-entry that is not a JSON object
            // throws JSONException here and is skipped on its own.
            for (int m = 0; m < chls.length(); ++m) {
                try {
                    JSONObject chl = chls.getJSONObject(m);

                    ChannelDetail<T> detail = new ChannelDetail<T>();

                    // A sub-channel rejected by either step is dropped silently beyond the log,
                    // and the remaining ones are still kept.
                    if (parseCommonFields(chl, detail)) {
                        if (matchChannel(detail.id, chl, detail)) {
                            details.add(detail);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logError();
                }
            }

            if (details.size() > 0) {
                pc.details = details;
            } else {
                Logger.logError();
                return null;
            }

            return pc;
        }
    }

    /**
     * Accepts the AliKuai and AliFast sub-channels and maps both to channelKey AliPay with the
     * DEFAULT channel type. Any other name is rejected.
     */
    static final class AliPayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("AliKuai".equals(name) || "AliFast".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "AliPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the TencentWap sub-channel, with the DEFAULT channel type.
     */
    static final class TencentPayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("TencentWap".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "TencentPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the Mo9Credit sub-channel, with the DEFAULT channel type.
     */
    static final class Mo9PayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("Mo9Credit".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "Mo9Pay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts the RechargeCard sub-channel only if it has a BankID and a non-empty, parsable
     * AmountList. The card number and password length lists are optional, but they must parse when
     * present.
     */
    static class RechargeCardPayParser extends ChannelParser<RechargeCardInfo> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<RechargeCardInfo> detail) {
            if (!"RechargeCard".equals(name)) {
                return false;
            }

            RechargeCardInfo rci = new RechargeCardInfo();

            String bankId = JsonUtils.getString(channel, "BankID");
            if (!TextUtils.isEmpty(bankId)) {
                rci.bankId = bankId;
            } else {
                Logger.logError();
                return false;
            }

            String amountListRaw = JsonUtils.getString(channel, "AmountList");
            if (amountListRaw != null) {
                amountListRaw = amountListRaw.trim();
            }
            if (TextUtils.isEmpty(amountListRaw)) {
                Logger.logError();
                return false;
            }

            Pair<Boolean, List<Long>> amountPair = parseLongList(amountListRaw);
            // The size check also guards the get on the last element below.
            if (amountPair.first == Boolean.FALSE || amountPair.second.size() <= 0) {
                Logger.logError();
                return false;
            }
            rci.amounts = amountPair.second;

            // The largest listed amount becomes the upper limit, replacing what AmountLimit set,
            // while minAmount keeps the AmountLimit value. For AmountList "30,100,50" the sorted
            // list ends with the converted 100.
            detail.maxAmount = amountPair.second.get(amountPair.second.size() - 1);

            String cardNoLenLimitRaw = JsonUtils.getString(channel, "CardNoLengthLimit");
            if (cardNoLenLimitRaw != null) {
                cardNoLenLimitRaw = cardNoLenLimitRaw.trim();
            }
            // When present, every length must parse as a bare integer. For example, "16,19" stores
            // [16, 19] as the allowed card number lengths.
            if (!TextUtils.isEmpty(cardNoLenLimitRaw)) {
                Pair<Boolean, List<Integer>> cardNoLenList = parseIntegerList(cardNoLenLimitRaw);
                if (cardNoLenList.first == Boolean.FALSE || cardNoLenList.second.size() <= 0) {
                    Logger.logError();
                    return false;
                }
                rci.cardNoLengths = cardNoLenList.second;
            }

            String cardPswLenLimitRaw = JsonUtils.getString(channel, "CardPswLengthLimit");
            if (cardPswLenLimitRaw != null) {
                cardPswLenLimitRaw = cardPswLenLimitRaw.trim();
            }
            // Works the same way as the card number lengths, but stores the allowed password
            // lengths.
            if (!TextUtils.isEmpty(cardPswLenLimitRaw)) {
                Pair<Boolean, List<Integer>> cardPswLenList = parseIntegerList(cardPswLenLimitRaw);
                if (cardPswLenList.first == Boolean.FALSE || cardPswLenList.second.size() <= 0) {
                    Logger.logError();
                    return false;
                }
                rci.cardPswLengths = cardPswLenList.second;
            }

            detail.extra = rci;
            detail.channelKey = "RechargeCardPay";

            return true;
        }
    }

    /**
     * Accepts only the Bean91 sub-channel, with the DEFAULT channel type.
     */
    static final class Bean91PayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("Bean91".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "Bean91Pay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the Kubi sub-channel, with the DEFAULT channel type.
     */
    static final class KubiPayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("Kubi".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "KubiPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the BaiduBean sub-channel, with the DEFAULT channel type.
     */
    static final class BaiduBeanPayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("BaiduBean".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "BaiduBeanPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Applies the same checks as RechargeCardPayParser to the GameCard sub-channel, plus a
     * required Ratio. The result is stored as a GameCardInfo under channelKey GameCardPay.
     */
    static class GameCardPayParser extends ChannelParser<GameCardInfo> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<GameCardInfo> detail) {
            if (!"GameCard".equals(name)) {
                return false;
            }

            GameCardInfo gci = new GameCardInfo();

            String bankId = JsonUtils.getString(channel, "BankID");
            if (!TextUtils.isEmpty(bankId)) {
                gci.bankId = bankId;
            } else {
                Logger.logError();
                return false;
            }

            String amountListRaw = JsonUtils.getString(channel, "AmountList");
            // The raw AmountList is not trimmed here, and parseLongList trims it before splitting.
            if (TextUtils.isEmpty(amountListRaw)) {
                Logger.logError();
                return false;
            }

            Pair<Boolean, List<Long>> amountPair = parseLongList(amountListRaw);
            if (amountPair.first == Boolean.FALSE || amountPair.second.size() <= 0) {
                Logger.logError();
                return false;
            }
            gci.amounts = amountPair.second;

            // As in RechargeCardPayParser, the largest listed amount replaces the maxAmount taken
            // from AmountLimit.
            detail.maxAmount = amountPair.second.get(amountPair.second.size() - 1);

            String ratioRaw = JsonUtils.getString(channel, "Ratio");
            // Ratio must be present and parse as a double, such as "0.9". Absence or a bad value
            // rejects the sub-channel.
            if (!TextUtils.isEmpty(ratioRaw)) {
                try {
                    gci.ratio = Double.parseDouble(ratioRaw);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError();
                    return false;
                }
            } else {
                Logger.logError();
                return false;
            }

            String cardNoLenLimitRaw = JsonUtils.getString(channel, "CardNoLengthLimit");
            if (cardNoLenLimitRaw != null) {
                cardNoLenLimitRaw = cardNoLenLimitRaw.trim();
            }
            if (!TextUtils.isEmpty(cardNoLenLimitRaw)) {
                Pair<Boolean, List<Integer>> cardNoLenList = parseIntegerList(cardNoLenLimitRaw);
                if (cardNoLenList.first == Boolean.FALSE || cardNoLenList.second.size() <= 0) {
                    Logger.logError();
                    return false;
                }
                gci.cardNoLengths = cardNoLenList.second;
            }

            String cardPswLenLimitRaw = JsonUtils.getString(channel, "CardPswLengthLimit");
            if (cardPswLenLimitRaw != null) {
                cardPswLenLimitRaw = cardPswLenLimitRaw.trim();
            }
            if (!TextUtils.isEmpty(cardPswLenLimitRaw)) {
                Pair<Boolean, List<Integer>> cardPswLenList = parseIntegerList(cardPswLenLimitRaw);
                if (cardPswLenList.first == Boolean.FALSE || cardPswLenList.second.size() <= 0) {
                    Logger.logError();
                    return false;
                }
                gci.cardPswLengths = cardPswLenList.second;
            }

            detail.extra = gci;
            detail.channelKey = "GameCardPay";

            return true;
        }
    }

    /**
     * Accepts only the QQWallet sub-channel, with the DEFAULT channel type.
     */
    static final class QQWalletPayParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("QQWallet".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "QQWalletPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only the WeixinWallet sub-channel. Here the channelKey equals the top-level ID
     * WeixinWallet, without the Pay suffix the other keys carry.
     */
    static final class WeixinWalletParser extends ChannelParser<PayChannelType> {
        @Override
        final boolean matchChannel(String name, JSONObject channel, ChannelDetail<PayChannelType> detail) {
            if ("WeixinWallet".equals(name)) {
                detail.extra = PayChannelType.DEFAULT;
                detail.channelKey = "WeixinWallet";
                return true;
            }
            return false;
        }
    }
}
