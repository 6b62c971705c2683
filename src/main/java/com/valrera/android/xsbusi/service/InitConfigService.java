/*
 * Parses the bundled xsbusi_config.json from the classpath root in the constructor and keeps the
 * result as a JSONObject. Other services read it raw, and the typed getters read ad intervals and
 * feature switches. ServiceManager keeps one instance, so the file is read once per process.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;

/**
 * The settings shipped in xsbusi_config.json, read once. Intervals are in seconds.
 */
public class InitConfigService {

    private final JSONObject config;

    public InitConfigService() {
        try (InputStream in = InitConfigService.class.getResourceAsStream("/xsbusi_config.json")) {
            config = JSON.parseObject(in, JSONObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject getConfig() {
        return config;
    }

    public int getRewardAdInterval() {
        // fastjson's getIntValue gives 0 and getBooleanValue gives false for an absent key, so a
        // missing setting reads as no interval or as switched off.
        return config.getIntValue("reward_ad_interval");
    }

    public int getInterAdInterval() {
        return config.getIntValue("inter_ad_interval");
    }

    public int getFullInterval() {
        return config.getIntValue("full_interval");
    }

    public int getFakeFullInterval() {
        return config.getIntValue("fake_full_interval");
    }

    public boolean isBannerOpen() {
        return config.getBooleanValue("banner_open");
    }

    public boolean isBonusOpen() {
        return config.getBooleanValue("bonus_open");
    }
}
