/*
 * Holds a reply code, a user id and a token string.
 */
package com.vc.app.getNetUtil;

public class Token {

    private int code;

    private String userId;

    private String token;
}
