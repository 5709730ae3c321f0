/*
 * Holds one room's uuid, roomid, roomname, nick and theme, each read through its own getter. Rooms
 * keeps a list of these.
 */
package com.tortatix.show.sdk.model;

public class RoomData {
    private String uuid;
    private String roomid;
    private String roomname;
    private String nick;
    private String theme;

    public String getUuid() {
        return uuid;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getNick() {
        return nick;
    }

    public String getTheme() {
        return theme;
    }
}
