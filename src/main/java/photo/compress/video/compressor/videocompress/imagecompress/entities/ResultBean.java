/*
 * Mutable pair of a kind code and a path; Serializable, so it can ride in an Intent or Bundle
 * extra.
 */
package photo.compress.video.compressor.videocompress.imagecompress.entities;

import java.io.Serializable;

/**
 * One saved picture result: its kind (1 compress, otherwise resize) and the output path.
 */
public class ResultBean implements Serializable {
    public int type;
    public String path;

    public ResultBean(int type, String path) {
        this.type = type;
        this.path = path;
    }
}
