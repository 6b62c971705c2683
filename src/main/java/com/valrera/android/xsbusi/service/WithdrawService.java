/*
 * Returns the withdraw_options array from the shared settings as it stands, or null when that key
 * is absent.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSONArray;
import com.valrera.android.xsbusi.ServiceManager;

/**
 * The withdraw options of the older withdraw page.
 */
public class WithdrawService {

    public JSONArray getGameConfig() {
        return ServiceManager.getService(InitConfigService.class).getConfig().getJSONArray("withdraw_options");
    }
}
