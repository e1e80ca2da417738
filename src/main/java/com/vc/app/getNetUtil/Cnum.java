/*
 * Holds a Gson-parsed reply with two int values, cum and status, which PostFeed_Interface returns,
 * exposed through plain getters and setters.
 */
package com.vc.app.getNetUtil;

public class Cnum {

    private int cum;
    private int status;

    public Cnum(int cum, int status) {
        this.cum = cum;
        this.status = status;
    }

    public int getCum() {
        return cum;
    }

    public void setCum(int cum) {
        this.cum = cum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
