/*
 * Status code of a server reply; roomMain treats 1 as success.
 */
package com.vc.app.getNetUtil;

public class Check {

    private int status;

    public int getStatus() {
        return status;
    }
}
