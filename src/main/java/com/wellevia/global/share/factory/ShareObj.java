/*
 * Holds a share's platform, type and scene as ints, plus an image Uri and a web link. All of them
 * are set through the setters after Builder.build returns an object with defaults: 0 for the ints
 * and null for the Uri and the link.
 */
package com.wellevia.global.share.factory;

import android.net.Uri;

/** What the game shares: a picture (its content Uri) or a web link, and where to. */
public class ShareObj {
    private int sharePlatform;
    private int shareType;
    private int shareScene;
    private Uri imgUri;
    private String webLink;

    /**
     * The private constructor leaves Builder.build as the only way to get an instance from
     * outside.
     */
    private ShareObj() {
    }

    public static class Builder {
        public ShareObj build() {
            return new ShareObj();
        }
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareScene() {
        return shareScene;
    }

    public void setShareScene(int shareScene) {
        this.shareScene = shareScene;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }
}
