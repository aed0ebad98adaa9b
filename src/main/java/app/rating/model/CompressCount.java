package app.rating.model;

/**
 * Plain data holder whose fields stay 0 or null until assigned.
 */
public class CompressCount {
    public int count;
    public long timestamp;
    public String label;
    public int state;
}
