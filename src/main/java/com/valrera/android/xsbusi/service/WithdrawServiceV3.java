/*
 * Lets the game spend beans on an entry of withdraw_options_v3, where each option is matched by
 * type and priced in beans. withdraw checks the WeChat binding through UnityNative, then the
 * option, then the balance. It then takes the beans from GameDataService and prepends a record.
 * The results of withdraw and the record pages reach the game only through the bridge, never as
 * return values. Records are held in memory, so they last only as long as the process.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Withdrawals against the beans balance. Results reach the game through the bridge.
 */
public class WithdrawServiceV3 {

    private static final int PAGE_SIZE = 10;

    /** Newest first. */
    private final List<JSONObject> records = new ArrayList<>();

    private JSONArray getOptions() {
        return ServiceManager.getService(InitConfigService.class).getConfig().getJSONArray("withdraw_options_v3");
    }

    private int getBeans() {
        return ServiceManager.getService(GameDataService.class).getAmount();
    }

    /**
     * Builds a fresh object that holds the options and the current balance, so the game sees both
     * from one read.
     */
    public JSONObject getGameConfig() {
        JSONObject config = new JSONObject();
        config.put("options", getOptions());
        config.put("beans", getBeans());
        return config;
    }

    /**
     * Sends "withdraw" with code 0 when the user is bound to WeChat, the option exists and the
     * beans cover it; the beans are then taken and a record kept.
     */
    public void withdraw(int type) {
        JSONArray options = getOptions();
        JSONObject option = null;
        // The loop does not stop at a match, so if several options share a type, the last one
        // wins.
        for (int i = 0; i < options.size(); i++) {
            if (options.getJSONObject(i).getIntValue("type") == type) option = options.getJSONObject(i);
        }
        JSONObject result = new JSONObject();
        // The checks run in this order, so an unbound user gets code 1 even for an unknown type.
        // The balance is checked only for an option that exists.
        if (!UnityNative.hasRegister()) {
            result.put("code", 1);
            result.put("msg", "wechat not bound");
        } else if (option == null) {
            result.put("code", 2);
            result.put("msg", "no such withdraw option");
        } else if (getBeans() < option.getIntValue("beans")) {
            result.put("code", 3);
            result.put("msg", "not enough beans");
        } else {
            // The balance check above ensures that this subtraction never takes the balance below
            // zero.
            ServiceManager.getService(GameDataService.class).addAmount(-option.getIntValue("beans"));
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("money", option.get("money"));
            record.put("time", System.currentTimeMillis());
            // Inserting at index 0 keeps the newest record first, so page 1 shows the latest
            // withdrawals.
            records.add(0, record);
            result.put("code", 0);
            result.put("msg", "ok");
        }
        // Every result echoes the requested type, so the game can match the reply to its request.
        result.put("type", type);
        BridgeHelper.getBridge().XSSdkCallback("withdraw", result.toJSONString());
    }

    /**
     * Sends "withdraw_record" with the records of the page, page 1 first.
     */
    public void getWithdrawRecord(int page) {
        // Example: page 2 with 13 records gives from = 10 and an end of min(20, 13) = 13, so three
        // records. A page of 0 or less clamps to the first page. A page past the end gives from =
        // size and an empty list.
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, records.size());
        JSONObject result = new JSONObject();
        result.put("page", page);
        // The subList view is serialized at once, before records can change.
        result.put("records", records.subList(from, Math.min(from + PAGE_SIZE, records.size())));
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", result.toJSONString());
    }

    /**
     * True when at least one option is affordable. With no options, it is false.
     */
    public boolean isWithdrawRedotShow() {
        JSONArray options = getOptions();
        for (int i = 0; i < options.size(); i++) {
            if (getBeans() >= options.getJSONObject(i).getIntValue("beans")) return true;
        }
        return false;
    }
}
