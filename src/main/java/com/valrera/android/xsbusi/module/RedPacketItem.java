/*
 * A plain bean that fastjson fills from the red_packet_items settings array; the service finds an
 * item by id. RedPacketService subtracts whole elapsed seconds from cd to get the time left.
 */
package com.valrera.android.xsbusi.module;

/**
 * A red packet as the settings list it: amount in beans, cd in seconds.
 */
public class RedPacketItem {

    private int id;
    private int amount;
    private int cd;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCd() {
        return cd;
    }

    public void setCd(int cd) {
        this.cd = cd;
    }
}
