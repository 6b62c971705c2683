/*
 * Holds two counters in the one shared instance. The beans balance is moved by addAmount, positive
 * from red packet claims and negative from withdrawals. The fj count rises by one each time the
 * static hook is called.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;

/**
 * The player's balances: beans from red packets, spent on withdrawals, and fj from reward videos.
 */
public class GameDataService {

    private int amount;
    private int fjAmount;

    /**
     * Called each time a reward video pays out.
     */
    public static void onRewardVideoOver() {
        ServiceManager.getService(GameDataService.class).fjAmount++;
    }

    public int getAmount() {
        return amount;
    }

    public void addAmount(int beans) {
        // There is no floor here; WithdrawServiceV3 checks the balance before it passes a negative
        // amount.
        amount += beans;
    }

    public int getFjAmount() {
        return fjAmount;
    }
}
