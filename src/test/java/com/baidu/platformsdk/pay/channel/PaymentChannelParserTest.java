/*
 * Checks PaymentChannelParser.parseChannels against small JSON documents built from string
 * fragments. The helpers wrap the fragments into a PaymentChannel array, or into one top-level
 * channel whose kept details are returned. Each test then asserts which channels or inner entries
 * survive and what values they carry. Entries that should be dropped sit beside valid ones, so a
 * single count check proves that a bad value removes only its own entry. TextUtils, an Android
 * class, joins the fragments, which is why the tests run under Robolectric.
 */
package com.baidu.platformsdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.rechargecard.RechargeCardInfo;
import com.baidu.platformsdk.pay.common.PayChannelType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentChannelParserTest {
    /**
     * Minimal PayID and PayType pair; an entry built on it is kept unless a test adds a bad value,
     * since an empty PayID or a missing PayType drops the entry.
     */
    private static final String PAY = "'PayID':'1','PayType':'1'";
    /**
     * A recharge-card entry whose amounts are listed out of order; the test expects them back
     * ascending as 1000, 3000 and 5000.
     */
    private static final String CARD = "'ID':'RechargeCard'," + PAY + ",'BankID':'CMCC','AmountList':'50,10,30'";
    /**
     * A game-card entry with amounts 5 and 0.5 yuan; it has no Ratio, which the game-card test
     * shows an entry must add to be kept.
     */
    private static final String GAME = "'ID':'GameCard'," + PAY + ",'BankID':'SNDA','AmountList':'5,0.5'";

    /**
     * org.json accepts the single-quoted strings these fragments use in place of double quotes.
     */
    private static List<PaymentChannel> parse(String... channels) throws Exception {
        String json = "{'PaymentChannel':[" + TextUtils.join(",", channels) + "]}";
        return PaymentChannelParser.parseChannels(new JSONObject(json));
    }

    /**
     * Minimal inner entry, for cases where only the ID decides whether the entry is kept.
     */
    private static String inner(String id) {
        return "{'ID':'" + id + "'," + PAY + "}";
    }

    /** The details that one top-level channel keeps, or none when it is dropped whole. */
    private static List<ChannelDetail> details(String id, String... inner) throws Exception {
        // The channel always gets Name 'n', because a channel without a Name is dropped, as the
        // first test checks.
        List<PaymentChannel> channels =
                parse("{'ID':'" + id + "','Name':'n','Channel':[" + TextUtils.join(",", inner) + "]}");
        return channels.isEmpty() ? Collections.<ChannelDetail>emptyList() : channels.get(0).details;
    }

    @Test
    public void channelListKeepsUsableChannelsInOrder() throws Exception {
        // Only the first and last channels are expected. The others lack an ID, use an unknown ID,
        // lack a Name, lack a Channel array, or hold only AliKuai, which KubiPay does not own. The
        // bare 5 in the first array must not cost KubiPay its Kubi entry.
        List<PaymentChannel> channels = parse(
                "{'ID':'KubiPay','Name':'Kubi','SpecialOfferDesc':'10% off','ActionType':'3','Channel':[5,"
                        + inner("Kubi") + "]}",
                "{'Name':'no id','Channel':[" + inner("Kubi") + "]}",
                "{'ID':'UnknownPay','Name':'unknown','Channel':[" + inner("Kubi") + "]}",
                "{'ID':'KubiPay','Channel':[" + inner("Kubi") + "]}",
                "{'ID':'KubiPay','Name':'no channel array'}",
                "{'ID':'KubiPay','Name':'nothing usable','Channel':[" + inner("AliKuai") + "]}",
                "{'ID':'AliPay','Name':'Ali','ActionType':7,'Channel':[" + inner("AliFast") + "]}");

        assertEquals(2, channels.size());
        PaymentChannel kubi = channels.get(0);
        assertEquals("KubiPay", kubi.id);
        assertEquals("Kubi", kubi.name);
        assertEquals("10% off", kubi.specialOfferDesc);
        // ActionType given as the string '3' is expected as the int 3.
        assertEquals(3, kubi.actionType);
        assertEquals(1, kubi.details.size());
        PaymentChannel ali = channels.get(1);
        assertEquals("AliPay", ali.id);
        assertNull(ali.specialOfferDesc);
        assertEquals(0, ali.actionType);

        // A document with no PaymentChannel key yields an empty list rather than an exception.
        assertTrue(PaymentChannelParser.parseChannels(new JSONObject("{}")).isEmpty());
    }

    @Test
    public void commonTermsAreReadAndABadValueDropsOnlyItsEntry() throws Exception {
        // Only the first three entries should survive. Each of the others breaks one rule: a
        // single limit value, three limit values, a fractional QueryTime, an empty PayID, a
        // missing PayType, or a non-numeric amount.
        List<ChannelDetail> kept = details("AliPay",
                "{'ID':'AliKuai','Name':'quick','PayID':101,'PayType':'2','AmountLimit':'1,500',"
                        + "'QueryTime':' 30 ','HintText':'hint','AmountList':'30,0.29'}",
                "{'ID':'AliKuai'," + PAY + ",'AmountLimit':',50'}",
                "{'ID':'AliKuai'," + PAY + ",'AmountLimit':'5,'}",
                "{'ID':'AliKuai'," + PAY + ",'AmountLimit':'50'}",
                "{'ID':'AliKuai'," + PAY + ",'AmountLimit':'1,2,3'}",
                "{'ID':'AliKuai'," + PAY + ",'QueryTime':'1.5'}",
                "{'ID':'AliKuai','PayID':'','PayType':'1'}",
                "{'ID':'AliKuai','PayID':'1'}",
                "{'ID':'AliKuai'," + PAY + ",'AmountList':'10,x'}");

        assertEquals(3, kept.size());
        ChannelDetail full = kept.get(0);
        assertEquals("AliKuai", full.id);
        assertEquals("quick", full.name);
        // A numeric PayID of 101 is expected back as the string "101".
        assertEquals("101", full.payId);
        assertEquals("2", full.payType);
        // AmountLimit '1,500' is in yuan: 1 becomes 100 and 500 becomes 50000.
        assertEquals(100, full.minAmount);
        assertEquals(50000, full.maxAmount);
        // The padded ' 30 ' must be trimmed to give 30.
        assertEquals(30, full.queryTime);
        assertEquals("hint", full.hintText);
        // '30,0.29' comes back ascending: 0.29 gives 29 and 30 gives 3000.
        assertEquals(Arrays.asList(29L, 3000L), full.amountList);
        // An empty lower bound, as in ',50', gives 0; an absent HintText gives an empty string,
        // not null.
        assertEquals(0, kept.get(1).minAmount);
        assertEquals(5000, kept.get(1).maxAmount);
        assertEquals("", kept.get(1).hintText);
        assertEquals(500, kept.get(2).minAmount);
        // An empty upper bound, as in '5,', leaves maxAmount at Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, kept.get(2).maxAmount);
    }

    @Test
    public void walletChannelsGetDefaultTypeAndTheirOwnKey() throws Exception {
        String[][] table = {{"AliPay", "AliKuai"}, {"AliPay", "AliFast"}, {"TencentPay", "TencentWap"},
                {"Mo9Pay", "Mo9Credit"}, {"Bean91Pay", "Bean91"}, {"KubiPay", "Kubi"},
                {"BaiduBeanPay", "BaiduBean"}, {"QQWalletPay", "QQWallet"}, {"WeixinWallet", "WeixinWallet"}};
        for (int n = 0; n < table.length; ++n) {
            // An offset of 2 always picks an entry owned by a different channel. An offset of 1
            // would give row 0 AliFast, which AliPay also owns, and the size check would fail.
            String otherOwners = table[(n + 2) % table.length][1];
            // The foreign entry comes first, which also shows that skipping it does not stop the
            // owned entry after it.
            List<ChannelDetail> kept = details(table[n][0], inner(otherOwners), inner(table[n][1]));

            // The ID used as the assertion message names the failing row.
            assertEquals(table[n][0], 1, kept.size());
            assertEquals(table[n][1], kept.get(0).id);
            assertEquals(table[n][0], kept.get(0).channelKey);
            assertSame(PayChannelType.DEFAULT, kept.get(0).extra);
        }
    }

    @Test
    public void rechargeCardReadsItsInfoAndDropsABadEntry() throws Exception {
        // Two of the six are expected. The rest are dropped for a missing BankID, a blank
        // AmountList, a limit ',' with no numbers, and a length list '4, 8' with a space.
        List<ChannelDetail> kept = details("RechargeCardPay",
                "{" + CARD + ",'AmountLimit':'1,500','CardNoLengthLimit':'17','CardPswLengthLimit':'18,10'}",
                "{" + CARD + "}",
                "{'ID':'RechargeCard'," + PAY + ",'AmountList':'10'}",
                "{" + CARD.replace("50,10,30", " ") + "}",
                "{" + CARD + ",'CardNoLengthLimit':','}",
                "{" + CARD + ",'CardPswLengthLimit':'4, 8'}");

        assertEquals(2, kept.size());
        ChannelDetail detail = kept.get(0);
        assertEquals("RechargeCardPay", detail.channelKey);
        // The limit '1,500' gives min 100, but max is expected as 5000, the largest card amount,
        // not 50000.
        assertEquals(100, detail.minAmount);
        assertEquals(5000, detail.maxAmount);
        RechargeCardInfo info = (RechargeCardInfo) detail.extra;
        assertEquals("CMCC", info.bankId);
        assertEquals(Arrays.asList(1000L, 3000L, 5000L), info.amounts);
        assertEquals(Arrays.asList(17), info.cardNoLengths);
        // Password lengths '18,10' are expected sorted; when CardPswLengthLimit is absent the list
        // stays null and the entry is still kept.
        assertEquals(Arrays.asList(10, 18), info.cardPswLengths);
        assertNull(((RechargeCardInfo) kept.get(1).extra).cardPswLengths);
    }

    @Test
    public void gameCardReadsItsInfoAndDropsABadEntry() throws Exception {
        // Unlike recharge cards, an entry without Ratio is dropped. The others fail on a
        // non-numeric Ratio, an empty or spaced length list, a missing BankID, or a blank
        // AmountList.
        List<ChannelDetail> kept = details("GameCardPay",
                "{" + GAME + ",'Ratio':'0.8','CardNoLengthLimit':'15,16','CardPswLengthLimit':'8'}",
                "{" + GAME + "}",
                "{" + GAME + ",'Ratio':'x'}",
                "{" + GAME + ",'Ratio':1,'CardPswLengthLimit':','}",
                "{" + GAME + ",'Ratio':1,'CardNoLengthLimit':'4, 8'}",
                "{'ID':'GameCard'," + PAY + ",'AmountList':'10','Ratio':1}",
                "{" + GAME.replace("5,0.5", " ") + ",'Ratio':1}");

        assertEquals(1, kept.size());
        ChannelDetail detail = kept.get(0);
        assertEquals("GameCardPay", detail.channelKey);
        // Without an AmountLimit, max is expected as the largest amount: 5 yuan, or 500.
        assertEquals(500, detail.maxAmount);
        GameCardInfo info = (GameCardInfo) detail.extra;
        assertEquals("SNDA", info.bankId);
        assertEquals(Arrays.asList(50L, 500L), info.amounts);
        // Ratio given as the string '0.8' is read as a double; a delta of 0 demands an exact
        // match.
        assertEquals(0.8, info.ratio, 0);
        assertEquals(Arrays.asList(15, 16), info.cardNoLengths);
        assertEquals(Arrays.asList(8), info.cardPswLengths);
    }
}
