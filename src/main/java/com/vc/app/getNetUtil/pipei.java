/*
 * Holds two string arrays, headimg and roomid, that Gson fills from a reply. The constructor and
 * setters store the given array references without copying them or checking that their lengths
 * match.
 */
package com.vc.app.getNetUtil;

public class pipei {
    private String[] headimg;

    private String[] roomid;

    public pipei(String[] headimg, String[] roomid) {
        this.headimg = headimg;
        this.roomid = roomid;
    }

    public String[] getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String[] headimg) {
        this.headimg = headimg;
    }

    public String[] getRoomid() {
        return roomid;
    }

    public void setRoomid(String[] roomid) {
        this.roomid = roomid;
    }
}
