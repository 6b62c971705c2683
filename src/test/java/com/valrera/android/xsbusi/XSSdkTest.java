/*
 * Tests XSAdSdk and XSBusiSdk through their public static calls under Robolectric. Each test
 * builds a fresh activity and a recording bridge, then replays onGameStart and onGameLoadOver.
 * callbacks keeps every callback in order, and last keeps the newest data per type. Services and
 * balances carry over from earlier tests, so assertions compare against values read during the
 * same test. The ad managers used here show ads and pay rewards synchronously, so results are
 * checked right after each call. The main looper is idled only where work is posted or delayed.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.anythink.nativead.api.ATNativeAdView;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.ADNativeManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.IAdVideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's state lives for the whole run, as in the game's process: each test starts a day later
 * than the one before, so earlier cooldowns have passed, and compares balances before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class XSSdkTest {

    /**
     * showAd echoes these strings unchanged in its callbacks, so assertions compare whole callback
     * strings.
     */
    private static final String REWARD = "{\"ad_id\":\"1\",\"ad_type\":\"reward_video\",\"ad_source\":\"t\"}";
    private static final String INTER = "{\"ad_id\":\"2\",\"ad_type\":\"interstitial\",\"ad_source\":\"t\"}";
    private static final String FULL = "{\"ad_id\":\"3\",\"ad_type\":\"full_video\",\"ad_source\":\"t\"}";
    /**
     * This field is static, so it survives across test instances. setUp advances the clock by 1,
     * 2, 3 and more days in turn, which is always further than any cooldown.
     */
    private static int day;

    private final List<String> callbacks = new ArrayList<>();
    /**
     * Only the newest data per callback type is kept, which the balance and code checks read.
     */
    private final Map<String, String> last = new HashMap<>();
    private ViewGroup content;

    @Before
    public void setUp() {
        ShadowSystemClock.advanceBy(Duration.ofDays(++day));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoHelper.mainActivity = new WeakReference<>(activity);
        BridgeHelper.setBridge((type, data) -> {
            callbacks.add(type + " " + data);
            last.put(type, data);
        });
        XSAdSdk.onGameStart();
        // Runs what onGameStart posted before onGameLoadOver, as the game's own order would.
        shadowOf(Looper.getMainLooper()).idle();
        XSAdSdk.onGameLoadOver();
        content = activity.findViewById(android.R.id.content);
    }

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private ViewGroup layer(int index) {
        return (ViewGroup) content.getChildAt(index);
    }

    @Test
    public void gameStartAddsLayersAndLoadOverShowsBanner() {
        // The content view holds two layers: index 0 has the banner that onGameLoadOver adds, and
        // index 1 stays empty until a game window shows a native ad.
        assertEquals(2, content.getChildCount());
        assertEquals(1, layer(0).getChildCount());
        assertEquals(0, layer(1).getChildCount());
    }

    @Test
    public void rewardVideoPlaysAndEchoesTheGamesJson() {
        XSAdSdk.showAd(REWARD);
        // The video plays and rewards within showAd, so both callbacks are already present.
        assertEquals(Arrays.asList("ad_play " + REWARD, "ad_over " + REWARD), callbacks);
    }

    @Test
    public void cooldownGate() {
        XSAdSdk.showAd(REWARD);
        callbacks.clear();
        XSAdSdk.showAd(REWARD);
        // A second reward video within the cooldown gets a toast and then ad_cd instead of
        // playing.
        assertTrue(callbacks.get(0).startsWith("toast "));
        assertTrue(callbacks.get(1).startsWith("ad_cd "));
        assertEquals(30, XSAdSdk.getRewardCD());
        advance(12500);
        // The result is 18, not 17.5: whole elapsed seconds are subtracted, 30 - 12 = 18.
        assertEquals(18, XSAdSdk.getRewardCD());

        callbacks.clear();
        ShadowLog.clear();
        XSAdSdk.showAd(FULL);
        // The first full video call gives only ad_over and logs no fakefull interstitial. Forty
        // seconds later, the same call logs an interstitial_show containing fakefull.
        assertEquals(Arrays.asList("ad_over " + FULL), callbacks);
        assertFalse(ShadowLog.getLogsForTag("UnityNative").toString().contains("fakefull"));
        advance(40000);
        XSAdSdk.showAd(FULL);
        assertTrue(ShadowLog.getLogsForTag("UnityNative").get(0).msg.startsWith("interstitial_show"));
        assertTrue(ShadowLog.getLogsForTag("UnityNative").get(0).msg.contains("fakefull"));

        // the fake interstitial leaves the real one's cooldown alone
        callbacks.clear();
        XSAdSdk.showAd(INTER);
        assertEquals(Arrays.asList("ad_play " + INTER), callbacks);
    }

    @Test
    public void interstitialShowsAndStartsItsCooldown() {
        XSAdSdk.showAd(INTER);
        // The second call, made inside the interstitial cooldown, gives ad_cd and nothing else.
        XSAdSdk.showAd(INTER);
        assertEquals("ad_play " + INTER, callbacks.get(0));
        assertTrue(callbacks.get(1).startsWith("ad_cd "));
        assertEquals(2, callbacks.size());
    }

    @Test
    public void serviceErrorsAndTimeout() {
        List<String> events = new ArrayList<>();
        // The proxy records the name of each callback method called, in order.
        XSAdSdk.VideoRewardCallback recorder = (XSAdSdk.VideoRewardCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{XSAdSdk.VideoRewardCallback.class},
                (proxy, method, args) -> events.add(method.getName()));
        AdData adData = new AdData();
        adData.setType("reward_video");

        XSAdSdk.showAd(adData, recorder, failing("3001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A code that is not a loading code reaches onAdError within the 6 s the looper is idled.
        assertEquals(Arrays.asList("onAdError"), events);

        for (String loading : new String[]{XSAdSdk.LOADING_ERROR, XSAdSdk.LOADING_ERROR_RELOAD}) {
            events.clear();
            XSAdSdk.showAd(adData, recorder, failing(loading));
            // For the two loading codes, the error is delayed: nothing happens at 4999 ms, and
            // onAdError arrives once the full 5000 ms have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertTrue(events.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(Arrays.asList("onAdError"), events);
        }

        XSAdSdk.showAd("{\"ad_type\":\"splash\"}");
        // AdVideoHelper has no service for splash, so showAd answers with ad_error and the game's
        // own JSON.
        assertEquals(Arrays.asList("ad_error {\"ad_type\":\"splash\"}"), callbacks);
    }

    /**
     * Returns a video service whose showVideo reports the given error code at once.
     */
    private static IAdVideoService failing(String code) {
        return new IAdVideoService() {
            @Override
            public String getVideoType() {
                return "test";
            }

            @Override
            public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
                listener.error(code, adData);
            }
        };
    }

    @Test
    public void gameWindowShowsAndClosesNativeAd() {
        XSAdSdk.onGameWindowShow(1, 0);
        // The native ad is added through the main looper, so the looper is idled before the ad
        // layer is read.
        shadowOf(Looper.getMainLooper()).idle();
        ATNativeAdView adView = (ATNativeAdView) layer(1).getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(ADNativeManager.NATIVE_AD_HEIGHT, params.height);
        // The view holds one child, the placeholder view that NativeRender builds through
        // renderAdView.
        assertEquals(1, adView.getChildCount());

        XSAdSdk.onGameWindowClose(1, 0);
        assertEquals(0, layer(1).getChildCount());
    }

    @Test
    public void gameDestroyedRemovesBannerAndNativeAd() {
        XSAdSdk.onGameWindowShow(1, 0);
        XSAdSdk.onGameDestroyed();
        assertEquals(0, layer(0).getChildCount());
        assertEquals(0, layer(1).getChildCount());

        // onGameStart had no activity, so no banner layer was made.
        XSAdSdk.adContainer = null;
        // This call passes only if onGameDestroyed copes with a null adContainer.
        XSAdSdk.onGameDestroyed();
    }

    private String redPacket(int type) {
        // Opens a pending record of the given type and returns its id.
        return JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(type)).getString("record_id");
    }

    @Test
    public void redPacketIsClaimedOnce() {
        JSONObject config = JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(3));
        // double_amount is fixed as twice amount when the record opens.
        assertEquals(2 * config.getIntValue("amount"), config.getIntValue("double_amount"));
        String recordId = config.getString("record_id");
        XSBusiSdk.onRedPacketOpen(recordId);
        int before = XSBusiSdk.getBeansAmount();
        XSBusiSdk.getRedPacketReward(recordId, true);
        assertEquals(before + config.getIntValue("double_amount"), XSBusiSdk.getBeansAmount());
        // The beans value in the callback is the balance after the claim.
        assertEquals(XSBusiSdk.getBeansAmount(), JSON.parseObject(last.get("red_packet_reward")).getIntValue("beans"));

        callbacks.clear();
        // A repeated claim, and a claim after close, pay nothing and send no callback. The balance
        // and the empty callbacks list show this.
        XSBusiSdk.getRedPacketReward(recordId, true);
        String closed = redPacket(1);
        XSBusiSdk.onRedPacketClosed(closed);
        XSBusiSdk.getRedPacketReward(closed, false);
        assertEquals(before + config.getIntValue("double_amount"), XSBusiSdk.getBeansAmount());
        assertTrue(callbacks.isEmpty());
        // An unknown type gives the text "null" rather than a record.
        assertEquals("null", XSBusiSdk.getRedPacketRewardConfig(99));
    }

    @Test
    public void redPacketCooldowns() {
        assertEquals(300, XSBusiSdk.getRedPacketItemBySource(2).getCd());
        // Types that were never opened count from 0, so after days of clock time their cooldowns
        // are negative.
        assertTrue(XSBusiSdk.getFloatRewardCD() < 0 && XSBusiSdk.getCDRewardCD() < 0 && XSBusiSdk.getRedBoxCD() < 0);
        for (int type = 1; type <= 3; type++) {
            XSBusiSdk.onRedPacketOpen(redPacket(type));
        }
        // After 61 s: the float cd of 60 gives 60 - 61 = -1, the CD reward cd of 300 gives 239,
        // and the red box cd of 600 gives 539.
        advance(61000);
        assertEquals(-1, XSBusiSdk.getFloatRewardCD());
        assertEquals(239, XSBusiSdk.getCDRewardCD());
        assertEquals(539, XSBusiSdk.getRedBoxCD());
    }

    @Test
    public void fireRewardFollowsUserLevel() {
        XSBusiSdk.reportUserLevel(1);
        int fire = XSBusiSdk.getFireReward();
        XSBusiSdk.reportUserLevel(3);
        assertTrue(fire > 0);
        // The reward is linear in the level, so level 3 gives three times the level 1 value.
        assertEquals(3 * fire, XSBusiSdk.getFireReward());
    }

    @Test
    public void withdrawConfigs() {
        // The old page has two options and the new page three, as xsbusi_config.json lists them.
        assertEquals(2, JSON.parseArray(XSBusiSdk.getWithdrawConfig()).size());
        JSONObject config = JSON.parseObject(XSBusiSdk.getNewWithdrawConfig());
        assertEquals(3, config.getJSONArray("options").size());
        assertEquals(XSBusiSdk.getBeansAmount(), config.getIntValue("beans"));
    }

    private int withdraw(int type) {
        XSBusiSdk.withdraw(type);
        // Returns the code from the last withdraw callback: 0 means success.
        return JSON.parseObject(last.get("withdraw")).getIntValue("code");
    }

    @Test
    public void withdrawRulesAndRecords() {
        // Sixteen doubled red box claims raise the balance enough for the 5000-bean option below.
        for (int i = 0; i < 16; i++) {
            XSBusiSdk.getRedPacketReward(redPacket(3), true);
        }
        int beans = XSBusiSdk.getBeansAmount();
        assertFalse(XSBusiSdk.isWXBind());
        assertTrue(withdraw(1) != 0);
        XSBusiSdk.wxBind();
        assertTrue(withdraw(3) != 0);
        assertTrue(withdraw(99) != 0);
        // The failed attempts (unbound, unaffordable type 3, unknown type 99) leave the balance
        // untouched.
        assertEquals(beans, XSBusiSdk.getBeansAmount());

        assertTrue(XSBusiSdk.isWithdrawRedotShow());
        assertEquals(0, withdraw(2));
        // Option 2 costs 5000 beans, and success takes exactly that amount.
        assertEquals(beans - 5000, XSBusiSdk.getBeansAmount());
        // The loop spends on option 1 until fewer than 1000 beans remain. The false red dot then
        // needs every option to cost more than what is left.
        while (XSBusiSdk.getBeansAmount() >= 1000) {
            assertEquals(0, withdraw(1));
        }
        assertFalse(XSBusiSdk.isWithdrawRedotShow());

        XSBusiSdk.getWithdrawRecord(1);
        // The first page is full, and its newest record is the last option 1 withdrawal.
        assertEquals(10, JSON.parseObject(last.get("withdraw_record")).getJSONArray("records").size());
        assertEquals(1, JSON.parseObject(last.get("withdraw_record")).getJSONArray("records").getJSONObject(0).getIntValue("type"));
        XSBusiSdk.getWithdrawRecord(2);
        assertFalse(JSON.parseObject(last.get("withdraw_record")).getJSONArray("records").isEmpty());
        // A page far past the end clamps to the record count and gives an empty list.
        XSBusiSdk.getWithdrawRecord(100);
        assertTrue(JSON.parseObject(last.get("withdraw_record")).getJSONArray("records").isEmpty());
    }

    @Test
    public void bonusRisesWithRewardVideos() {
        assertTrue(XSBusiSdk.isBonusShow());
        int fj = XSBusiSdk.getFjAmount();
        double bonus = Double.parseDouble(XSBusiSdk.getBonusAmount());
        // A reward video raises fj by one, and the bonus, fj times the rate, rises with it.
        XSAdSdk.showAd(REWARD);
        assertEquals(fj + 1, XSBusiSdk.getFjAmount());
        assertTrue(Double.parseDouble(XSBusiSdk.getBonusAmount()) > bonus);
    }
}
