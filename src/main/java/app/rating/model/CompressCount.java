package app.rating.model;

/**
 * One video's width, height, duration in milliseconds and path. Fields stay 0 or null until
 * assigned.
 */
public class CompressCount {
    public int width;
    public long duration;
    public String path;
    public int height;
}
