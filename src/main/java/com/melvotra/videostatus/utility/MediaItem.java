/*
 * Serializable record of four optional strings describing one media entry, with a no-arg
 * constructor and setters so it can be filled in field by field.
 */
package com.melvotra.videostatus.utility;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private String name, image, video,thum;

    /**
     * Firebase's getValue(MediaItem.class) builds items through this constructor and the setters,
     * and the listing helpers use it too, setting only name and video.
     */
    public MediaItem() {
    }

    public MediaItem(String name, String image, String video,String thum) {
        this.name = name;
        this.image = image;
        this.video = video;
        this.thum = thum;

    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getThum() {
        return thum;
    }

    public String getVideo() {
        return video;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThum(String thum) {
        this.thum = thum;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
