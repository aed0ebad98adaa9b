// Stand-in for the Matisse picker's MimeType (no registry serves it): the one constant the code
// names, whose text is its MIME type, as the media scan expects.
package com.zhihu.matisse;

public enum MimeType {
    /**
     * Only MP4 here; Matisse's enum lists many image and video types.
     */
    MP4("video/mp4");

    public final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
