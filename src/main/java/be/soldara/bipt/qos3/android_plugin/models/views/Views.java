package be.soldara.bipt.qos3.android_plugin.models.views;

/**
 * Partial is an empty marker type with no fields or behaviour.
 */
public class Views {

    /**
     * View used to serialize entities with a minimal subset
     */
    public static class Partial {
    }

}
