/*
 * Turns the red_packet_items settings into claimable records and per-type cooldowns.
 * getRedPacketRewardConfig opens a record with a new id. onRedPacketOpen stamps the open time for
 * that record's type. getRedPacketReward or onRedPacketClosed then removes the record, and only
 * the claim adds beans through GameDataService and answers the game over the bridge. The cooldown
 * getters read only the stamps, so a cooldown starts only if onRedPacketOpen is called while the
 * record is still pending. userLevel serves only to scale getFireReward.
 */
package com.valrera.android.xsbusi.service;

import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Red packet records and cooldowns. A record is pending from its config until it is claimed or
 * closed. Cooldowns are counted from elapsedRealtime, in seconds, as XSAdSdk.getRewardCD does.
 */
public class RedPacketService {

    /**
     * These are the item ids whose cooldowns the three public getters report. Each must match an
     * id in red_packet_items, or getCD finds no item and uses a cd of 0.
     */
    private static final int FLOAT_ID = 1;
    private static final int CD_REWARD_ID = 2;
    private static final int RED_BOX_ID = 3;

    /**
     * This list is read once, when the service is first created. An absent red_packet_items array
     * makes that creation fail.
     */
    private final List<RedPacketItem> items = ServiceManager.getService(InitConfigService.class).getConfig()
            .getJSONArray("red_packet_items").toJavaList(RedPacketItem.class);
    /**
     * Pending records are keyed by record id. An entry leaves on claim or on close, so each record
     * pays at most once.
     */
    private final Map<String, JSONObject> records = new HashMap<>();
    /**
     * Last open time per item type, in elapsedRealtime milliseconds. A type that was never opened
     * counts from 0, which is treated as long ago.
     */
    private final Map<Integer, Long> openTimes = new HashMap<>();
    private int lastRecordId = 0;
    private int userLevel = 1;

    public RedPacketItem getRedPacketItemById(int id) {
        for (RedPacketItem item : items) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /**
     * Opens a pending record for the item whose id is type. Null for an unknown type.
     */
    public JSONObject getRedPacketRewardConfig(int type, int source) {
        RedPacketItem item = getRedPacketItemById(type);
        if (item == null) return null;
        JSONObject config = new JSONObject();
        // Record ids count up from 1 and are stored as strings. They are unique only within one
        // process, because the counter is held in memory.
        config.put("record_id", String.valueOf(++lastRecordId));
        config.put("type", type);
        config.put("amount", item.getAmount());
        config.put("double_amount", item.getAmount() * 2);
        records.put(config.getString("record_id"), config);
        return config;
    }

    public void onRedPacketOpen(String recordId) {
        JSONObject config = records.get(recordId);
        // Opening only starts the type's cooldown; the record stays pending, so it can still be
        // claimed. Unknown ids are ignored.
        if (config != null) openTimes.put(config.getInteger("type"), SystemClock.elapsedRealtime());
    }

    public void onRedPacketClosed(String recordId) {
        records.remove(recordId);
    }

    /**
     * Claims a pending record once, then sends "red_packet_reward" with the new beans balance.
     */
    public void getRedPacketReward(String recordId, boolean isDouble) {
        // remove both fetches and consumes the record, so a second claim of the same id, or a
        // claim after close, finds null and only logs. No beans are paid and no callback is sent.
        JSONObject config = records.remove(recordId);
        if (config == null) {
            XSSDKDebug.onError("ERROR_RED_PACKET_RECORD:" + recordId);
            return;
        }
        // A doubled claim pays double_amount, which was fixed at twice the item's amount when the
        // record was opened.
        int amount = config.getIntValue(isDouble ? "double_amount" : "amount");
        GameDataService gameData = ServiceManager.getService(GameDataService.class);
        gameData.addAmount(amount);
        JSONObject result = new JSONObject();
        result.put("record_id", recordId);
        result.put("amount", amount);
        result.put("beans", gameData.getAmount());
        BridgeHelper.getBridge().XSSdkCallback("red_packet_reward", result.toJSONString());
    }

    public long getFloatCDTime() {
        return getCD(FLOAT_ID);
    }

    public long getCDRewardCD() {
        return getCD(CD_REWARD_ID);
    }

    public long getRedBoxCD() {
        return getCD(RED_BOX_ID);
    }

    /**
     * Remaining seconds of the item's cooldown, negative once ready.
     */
    private long getCD(int id) {
        RedPacketItem item = getRedPacketItemById(id);
        long opened = openTimes.containsKey(id) ? openTimes.get(id) : 0;
        // Example: cd 300, opened 61 s ago, gives 300 - 61 = 239. The integer division drops the
        // partial second, so 61.9 s counts as 61. Without an item the cd is 0, and the result is
        // minus the seconds since the open.
        return (item == null ? 0 : item.getCd()) - (SystemClock.elapsedRealtime() - opened) / 1000;
    }

    public void reportUserLevel(int level) {
        userLevel = level;
    }

    public int getFireReward() {
        // fire_reward scales linearly with the last reported level, which starts at 1: fire_reward
        // 10 at level 3 gives 30.
        return ServiceManager.getService(InitConfigService.class).getConfig().getIntValue("fire_reward") * userLevel;
    }
}
