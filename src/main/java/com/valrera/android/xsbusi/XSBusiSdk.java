/*
 * Static entry points for the game that forward to services obtained from
 * ServiceManager.getService. Calls cover red packets, currency amounts, cooldowns, withdrawal,
 * WeChat binding and bonus. Config getters serialize the service results to JSON strings with
 * fastjson. Everything else returns service values unchanged or only triggers the service action.
 */
package com.valrera.android.xsbusi;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;

public class XSBusiSdk {

    public static String getRedPacketRewardConfig(int type){
        // Always passes 0 as the second argument, with the game choosing only type.
        return  JSON.toJSONString(ServiceManager.getService(RedPacketService.class).getRedPacketRewardConfig(type,0));
    }

    public static void getRedPacketReward(String recordId, boolean isDouble){
        ServiceManager.getService(RedPacketService.class).getRedPacketReward(recordId, isDouble);
    }

    public static void onRedPacketClosed(String recordId) {
        ServiceManager.getService(RedPacketService.class).onRedPacketClosed(recordId);
    }

    public static int getBeansAmount(){
        return ServiceManager.getService(GameDataService.class).getAmount();
    }

    public static int getFjAmount(){
        return ServiceManager.getService(GameDataService.class).getFjAmount();
    }

    public static int getFireReward(){
        return ServiceManager.getService(RedPacketService.class).getFireReward();
    }

    /**
     * The source value is used as the id for getRedPacketItemById.
     */
    public static RedPacketItem getRedPacketItemBySource(int source) {
        return ServiceManager.getService(RedPacketService.class).getRedPacketItemById(source);
    }

    /**
     * Reads the config of WithdrawService; getNewWithdrawConfig below reads WithdrawServiceV3
     * instead.
     */
    public static String getWithdrawConfig() {
        return  JSON.toJSONString(ServiceManager.getService(WithdrawService.class).getGameConfig());
    }

    public static boolean isWXBind() {
        // Binding is judged by UnityNative.hasRegister, and wxBind starts the WeChat login flow
        // for withdrawal.
        return UnityNative.hasRegister();
    }

    public static void wxBind() {
        WxHandler.getInstance().wxLoginWithdraw();
    }



    /**
     * Each CD getter returns the RedPacketService value as it stands, with no conversion here.
     */
    public static long getFloatRewardCD() {
        return ServiceManager.getService(RedPacketService.class).getFloatCDTime();
    }

    public static long getCDRewardCD() {
        return ServiceManager.getService(RedPacketService.class).getCDRewardCD();
    }

    public static long getRedBoxCD() {
        return ServiceManager.getService(RedPacketService.class).getRedBoxCD();
    }

    public static void onRedPacketOpen(String recordId) {
        ServiceManager.getService(RedPacketService.class).onRedPacketOpen(recordId);
    }



    public static String getNewWithdrawConfig() {
        return JSON.toJSONString(ServiceManager.getService(WithdrawServiceV3.class).getGameConfig());
    }

    /**
     * Withdrawal, records and the red-dot flag all go through WithdrawServiceV3.
     */
    public static void withdraw(int type) {
        ServiceManager.getService(WithdrawServiceV3.class).withdraw(type);
    }

    public static void getWithdrawRecord(int page) {
        ServiceManager.getService(WithdrawServiceV3.class).getWithdrawRecord(page);
    }

    public static boolean isWithdrawRedotShow() {
       return ServiceManager.getService(WithdrawServiceV3.class).isWithdrawRedotShow();
    }

    public static void reportUserLevel(int level) {
        ServiceManager.getService(RedPacketService.class).reportUserLevel(level);
    }


    /**
     * Visibility comes from the InitConfigService switch, while the amount comes from BonusService
     * as a string.
     */
    public static boolean isBonusShow() {
        return ServiceManager.getService(InitConfigService.class).isBonusOpen();
    }

    public static String getBonusAmount() {
        return ServiceManager.getService(BonusService.class).getBonusValue();
    }
}
