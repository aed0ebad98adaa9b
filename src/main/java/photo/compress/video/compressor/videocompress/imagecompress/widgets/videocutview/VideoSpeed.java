/*
 * Five playback speed levels, each pairing a signed type from -2 to 2 with a speed multiplier from
 * 0.5 to 4.0, where SPEED_L2 is the normal speed 1.0 with type 0.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview;

/**
 * 视频播放速度
 *
 */
public enum VideoSpeed {
    /**
     * 最慢
     */
    SPEED_L0(-2, 0.5f),

    /**
     * 较慢
     */
    SPEED_L1(-1, 0.75f),

    /**
     * 正常速度
     */
    SPEED_L2(0, 1.0f),

    /**
     * 较快
     */
    SPEED_L3(1, 2.0f),

    /**
     * 最快
     */
    SPEED_L4(2, 4.0f);

    /**
     * Signed step from normal speed: negative is slower, positive faster.
     */
    public int type;
    public float speed;

    private VideoSpeed(int type, float speed) {
        this.type = type;
        this.speed = speed;
    }

    /**
     * 获取视频播放速度
     *
     * @return 视频播放速度
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 获取自定义类型
     *
     * @return 获取自定义类型
     */
    public int getType() {
        return type;
    }

}
