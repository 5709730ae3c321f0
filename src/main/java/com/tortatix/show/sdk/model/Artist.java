/*
 * A reply holding one artist's data beside the inherited code and msg.
 */
package com.tortatix.show.sdk.model;

public class Artist extends Result {
    private ArtistData data;

    public ArtistData getData() {
        return data;
    }
}
