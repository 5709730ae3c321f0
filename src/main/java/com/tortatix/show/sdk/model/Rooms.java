/*
 * A reply holding a list of rooms. The list starts as an empty ArrayList rather than null.
 */
package com.tortatix.show.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Rooms extends Result {
    private List<RoomData> rooms = new ArrayList<>();

    public List<RoomData> getRooms() {
        return rooms;
    }
}
