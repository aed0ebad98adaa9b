package app.compress.callback;

import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;

//this is the compress video listener for all the phase
public interface CompressListener {
    //when start this method will be called
    void onCompressStart(CompressEntity compressFile);

    //when success this method will be called
    void onCompressSuccess(CompressEntity compressFile);

    //when fail this method will be called
    void onCompressFailure(CompressEntity compressFile);

    //when cancel this method will be called
    void onCompressCancel(CompressEntity compressFile);
}
