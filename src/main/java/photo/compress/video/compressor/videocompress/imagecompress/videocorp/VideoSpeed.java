/*
 * Five playback speed levels, each pairing a type from -2 to 2 with a multiplier from 0.5 to 4,
 * where type 0 is normal speed.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocorp;

public enum VideoSpeed {
    SPEED_L0(-2, 0.5f),
    SPEED_L1(-1, 0.75f),
    SPEED_L2(0, 1f),
    SPEED_L3(1, 2),
    SPEED_L4(2, 4);

    public int type;
    public float speed;

    VideoSpeed(int type, float speed) {
        this.type = type;
        this.speed = speed;
    }

    public float getSpeed() {
        return this.speed;
    }

    public int getType() {
        return this.type;
    }
}
