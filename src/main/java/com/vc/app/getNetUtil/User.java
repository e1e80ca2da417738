/*
 * Server reply to a login or registration. loginMain treats status 1 as success and stores the
 * other fields, with cnum stored as a string.
 */
package com.vc.app.getNetUtil;

public class User {

    private int status;

    private String userid;

    private String username;

    private String userimg;

    private int cnum;

    public int getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserimg() {
        return userimg;
    }

    public int getCnum() {
        return cnum;
    }
}
