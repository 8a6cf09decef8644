package com.evvivio.bus.bus.entities;

/**
 * A banner picture: photo is its image path, url the page a tap opens ("" = none).
 */
public class PictureEntity {

    private String photo;
    private String url;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUrl() {
        return url;
    }
}
