/*
 * Lists preset video levels, each pairing a profile value with a bitrate written as a multiple of
 * 1024, such as 3200 * 1024 = 3,276,800.
 */
package photo.compress.video.compressor.videocompress.imagecompress.enums;

public enum  CodecEnum {
    _960(960, 4000 * 1024),
    _720(720, 3200 * 1024),
    _640(640, 2800 * 1024),
    _480P(480, 2000 * 1024),
    _360P(360, 1600 * 1024),
    _320P(320, 1200 * 1024),
    _240P(240, 800 * 1024)
    ;

    public int profile;
    public int bitrate;

    CodecEnum(int profile, int bitrate){
        this.profile = profile;
        this.bitrate = bitrate;
    }
}
