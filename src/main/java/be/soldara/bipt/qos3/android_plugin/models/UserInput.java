/*
 * Records the user's own bad, neutral or good rating of a measurement; it stays null until set.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class UserInput {

    public enum RatingEnum {
        BAD,
        NEUTRAL,
        GOOD;
    }

    private RatingEnum rating;

    public RatingEnum getRating() {
        return rating;
    }

    public void setRating(RatingEnum rating) {
        this.rating = rating;
    }

}
