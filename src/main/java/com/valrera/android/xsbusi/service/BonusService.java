/*
 * Computes the bonus as the fj count times the bonus_rate setting, formatted with Locale.US so the
 * separator is a dot: fj 4 at rate 0.5 gives "2.00".
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;

import java.util.Locale;

public class BonusService {

    /**
     * The fj balance times the bonus rate, with two decimals.
     */
    public String getBonusValue() {
        double rate = ServiceManager.getService(InitConfigService.class).getConfig().getDoubleValue("bonus_rate");
        return String.format(Locale.US, "%.2f", ServiceManager.getService(GameDataService.class).getFjAmount() * rate);
    }
}
