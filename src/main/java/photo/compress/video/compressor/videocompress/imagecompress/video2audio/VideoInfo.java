/*
 * Plain holder with public fields and no validation; nothing here keeps cutPoint plus cutDuration
 * within duration.
 */
package photo.compress.video.compressor.videocompress.imagecompress.video2audio;

/**
 * One clip to extract. Times are in milliseconds: the clip runs from cutPoint for cutDuration,
 * duration is the whole video's length.
 */
public class VideoInfo {
    public String path;
    public int cutPoint;
    public int cutDuration;
    public int duration;
}
