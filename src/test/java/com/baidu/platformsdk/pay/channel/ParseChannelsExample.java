/*
 * Reads a channel configuration JSON file, runs it through PaymentChannelParser.parseChannels, and
 * prints each kept channel, then each of its details and any card info, one indented line apiece.
 */
package com.baidu.platformsdk.pay.channel;

import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.rechargecard.RechargeCardInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Parses example/channels.json, or the file given with -Dchannels=PATH, and prints what it gives.
 * Run it with: mvn -q test -Dtest=ParseChannelsExample [-Dchannels=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class ParseChannelsExample {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, such as Logger's error lines, to standard output so it
        // appears beside the printed channels.
        ShadowLog.stream = System.out;
        // The default path is relative to the working directory the test runs in.
        String path = System.getProperty("channels", "example/channels.json");
        // Reads the whole file as UTF-8; a missing file throws and fails the run.
        String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);

        for (PaymentChannel pc : PaymentChannelParser.parseChannels(new JSONObject(json))) {
            System.out.println("channel " + pc.id + " \"" + pc.name + "\" actionType=" + pc.actionType
                    + " specialOfferDesc=" + pc.specialOfferDesc);
            for (ChannelDetail<?> d : pc.details) {
                // Amounts print in hundredths, so a limit of 1 to 500 yuan shows as 100..50000.
                System.out.println("  detail " + d.channelKey + "/" + d.id + " payId=" + d.payId
                        + " payType=" + d.payType + " amount=" + d.minAmount + ".." + d.maxAmount
                        + " queryTime=" + d.queryTime + " hintText=\"" + d.hintText + "\" amountList="
                        + d.amountList);
                if (d.extra instanceof RechargeCardInfo) {
                    RechargeCardInfo card = (RechargeCardInfo) d.extra;
                    // GameCardInfo extends RechargeCardInfo, so game cards also take this branch
                    // and add their ratio; other extras, such as DEFAULT, print no card line.
                    System.out.println("    card bankId=" + card.bankId + " amounts=" + card.amounts
                            + " cardNoLengths=" + card.cardNoLengths + " cardPswLengths="
                            + card.cardPswLengths
                            + (card instanceof GameCardInfo ? " ratio=" + ((GameCardInfo) card).ratio : ""));
                }
            }
        }
    }
}
