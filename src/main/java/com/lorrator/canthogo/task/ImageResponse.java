package com.lorrator.canthogo.task;

/**
 * What the image host returns for an uploaded image.
 */
public class ImageResponse {
    private String link;
    private String deleteHash;

    public ImageResponse(String link, String deleteHash) {
        this.link = link;
        this.deleteHash = deleteHash;
    }

    public String getLink() {
        return link;
    }

    public String getDeleteHash() {
        return deleteHash;
    }
}
