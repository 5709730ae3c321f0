/*
 * Holds an artist's nick, roomid, roomname and uuid as private fields with getters only. Nothing
 * in this class sets them.
 */
package com.tortatix.show.sdk.model;

public class ArtistData {
    private String nick;
    private String roomid;
    private String roomname;
    private String uuid;

    public String getNick() {
        return nick;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getUuid() {
        return uuid;
    }
}
