/*
 * Pairs a service category such as web browsing or streaming with a numeric rating. Nothing here
 * limits the rating's range, and either field may stay null.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class Comparison {

    public enum TypeEnum {
        WEB_BROWSING,
        VIDEO_STREAMING,
        AUDIO_STREAMING
    }

    private TypeEnum type;
    private Float rating;

    public TypeEnum getType() {
        return type;
    }

    public Float getRating() {
        return rating;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }
}
