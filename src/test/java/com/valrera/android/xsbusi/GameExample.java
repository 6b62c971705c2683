/*
 * Drives the SDK the way the game does, printing what comes back instead of asserting. It sets up
 * a Robolectric activity and a printing bridge, starts the game and plays one reward video. It
 * then claims a doubled red packet, binds WeChat, withdraws, lists the records and reads the
 * bonus.
 */
package com.valrera.android.xsbusi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.manager.AdVideoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.WeakReference;
import java.time.Duration;

/**
 * Plays the game's part: one round of ads and business calls, printing what comes back.
 * Not a test: run it with mvn -q test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playRound() {
        // Sends android.util.Log output to the console, including XSSDK errors and the ad logs.
        ShadowLog.stream = System.out;
        // Moves the clock forward so that cooldowns counted from time 0 have already run out.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // The activity must be set before onGameStart, because the ad layers and videos use it.
        AdVideoHelper.mainActivity = new WeakReference<>(Robolectric.buildActivity(Activity.class).setup().get());
        BridgeHelper.setBridge((type, data) -> System.out.println("bridge " + type + " " + data));

        XSAdSdk.onGameStart();
        // Runs the work that onGameStart posted to the main looper, so it has finished before
        // onGameLoadOver.
        shadowOf(Looper.getMainLooper()).idle();
        XSAdSdk.onGameLoadOver();
        XSAdSdk.showAd("{\"ad_id\":\"1\",\"ad_type\":\"reward_video\",\"ad_source\":\"shop\"}");

        // Type 3 is the red box item in RedPacketService.
        String config = XSBusiSdk.getRedPacketRewardConfig(3);
        System.out.println("red packet config " + config);
        String recordId = JSON.parseObject(config).getString("record_id");
        // Opening before the claim starts the red box cooldown. The record stays pending, so the
        // claim that follows still pays double_amount.
        XSBusiSdk.onRedPacketOpen(recordId);
        XSBusiSdk.getRedPacketReward(recordId, true);
        System.out.println("beans " + XSBusiSdk.getBeansAmount());
        // Binding comes first, or withdraw answers with the "wechat not bound" code.
        XSBusiSdk.wxBind();
        XSBusiSdk.withdraw(1);
        XSBusiSdk.getWithdrawRecord(1);
        System.out.println("bonus " + XSBusiSdk.getBonusAmount());
    }
}
