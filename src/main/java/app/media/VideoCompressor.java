/*
 * Runs one transcode per compress call, after the caller has set the public input fields. The loop
 * feeds extractor samples to the decoder, resizes each decoded frame with scaleFrame and
 * scalePlane into a reused buffer and queues it to the encoder, and drainEncoder writes the
 * encoded output to the muxer. The encoder is made only after readFrameLayout records the
 * decoder's frame layout, because its color format follows the decoder's. The muxer gets both
 * tracks and starts on the encoder's format change, and copyAudio writes the audio only after the
 * video has reached its end. muxer, the track indexes and the layout fields are state these
 * methods share.
 */
package app.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.media.encode.ProgressListener;
import app.media.encode.VideoProgressTracker;

/**
 * Transcodes inputPath into outputPath: the video track is decoded, each frame brought to width x
 * height and encoded as H.264 at bitrate, and the audio track is copied as it is. Only samples in
 * [startTime, endTime) ms are kept, shifted to start at 0; an endTime not after startTime keeps
 * everything from startTime on. The codecs work on byte buffers (YUV 4:2:0 frames), not a Surface.
 * progressListener gets the progress and is asked between samples whether to go on.
 */
public class VideoCompressor {
    public static final String VIDEO_MIME = "video/avc";
    /**
     * Each dequeue waits at most 10 ms, so one loop pass never blocks long on a codec.
     */
    public static final long TIMEOUT_US = 10000;

    public Context context;
    public String inputPath;
    public String outputPath;
    public int width;
    public int height;
    public int bitrate;
    /**
     * startTime and endTime are in milliseconds; compress turns them into microseconds.
     */
    public long startTime;
    public long endTime;
    public ProgressListener progressListener;

    public MediaMuxer muxer;
    /**
     * Both stay -1 until the encoder's format change adds the tracks; copyAudio writes nothing
     * while audioTrackIndex is -1.
     */
    public int videoTrackIndex = -1;
    public int audioTrackIndex = -1;
    /**
     * Null when the input has no audio track, and then no audio track is added.
     */
    public MediaFormat audioFormat;
    // decoded frame layout, read from the decoder's output format
    public int frameWidth, frameHeight, frameStride, frameSliceHeight;
    /**
     * Only COLOR_FormatYUV420SemiPlanar counts as semi-planar; any other decoder color format is
     * handled as planar.
     */
    public boolean semiPlanar;

    public VideoCompressor(Context context) {
        this.context = context;
    }

    public void compress() throws IOException {
        VideoProgressTracker tracker = new VideoProgressTracker(progressListener);
        long startUs = startTime * 1000L;
        // For example, startTime 2000 and endTime 12000 give 2,000,000 to 12,000,000 us, while
        // endTime 0 gives no end.
        long endUs = endTime > startTime ? endTime * 1000L : Long.MAX_VALUE;
        MediaExtractor videoExtractor = new MediaExtractor();
        videoExtractor.setDataSource(inputPath);
        int videoTrack = selectTrack(videoExtractor, "video/");
        if (videoTrack < 0) {
            videoExtractor.release();
            throw new IOException("no video track in " + inputPath);
        }
        // A second extractor on the same file reads the audio at its own position, untouched by
        // the video reads.
        MediaExtractor audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(inputPath);
        int audioTrack = selectTrack(audioExtractor, "audio/");
        audioFormat = audioTrack < 0 ? null : audioExtractor.getTrackFormat(audioTrack);
        MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);
        // 30 fps when the input format gives no frame rate.
        int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
        // Decoding starts at the key frame at or before the start, since frames before it cannot
        // be decoded on their own.
        videoExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        MediaCodec decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        // With no Surface, decoded frames come out as bytes in the output buffers.
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();
        MediaCodec encoder = null;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // a phone's portrait video is stored turned; the output is shown the same way
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            // Set before the muxer starts in drainEncoder, as MediaMuxer requires.
            muxer.setOrientationHint(inputFormat.getInteger(MediaFormat.KEY_ROTATION));
        }
        try {
            MediaCodec.BufferInfo decoded = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
            byte[] source = null;
            // The encoder frame is packed YUV 4:2:0, so 1280x720 takes 1280*720*3/2 = 1,382,400
            // bytes.
            byte[] target = new byte[width * height * 3 / 2];
            boolean inputDone = false;
            boolean decodeDone = false;
            boolean encodeDone = false;
            while (!encodeDone && tracker.shouldContinue()) {
                if (!inputDone) {
                    // Each pass feeds at most one sample to the decoder, handles at most one
                    // decoder output, and then drains the encoder.
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = videoExtractor.readSampleData(decoder.getInputBuffer(index), 0);
                        long time = videoExtractor.getSampleTime();
                        // The first sample at or past endUs ends the input, so the window's end is
                        // cut before decoding.
                        if (size < 0 || time >= endUs) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, time, 0);
                            videoExtractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US);
                    // The decoder reports its format before its first frame; source is sized with
                    // padding, so stride 1280 and slice height 736 give 1,413,120 bytes.
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        readFrameLayout(decoder.getOutputFormat());
                        source = new byte[frameStride * frameSliceHeight * 3 / 2];
                        if (encoder == null) {
                            encoder = createEncoder(frameRate);
                        }
                    } else if (index >= 0) {
                        boolean end = (decoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // frames before the window are decoded, as later ones may refer to them, but not kept
                        boolean keep = decoded.size > 0 && decoded.presentationTimeUs >= startUs;
                        if (keep) {
                            ByteBuffer frame = decoder.getOutputBuffer(index);
                            // Narrows the buffer to this frame's bytes before copying.
                            frame.limit(decoded.offset + decoded.size).position(decoded.offset);
                            frame.get(source, 0, Math.min(decoded.size, source.length));
                            scaleFrame(source, target);
                        }
                        // Released before waiting on the encoder, so the decoder can reuse it.
                        decoder.releaseOutputBuffer(index, false);
                        if (keep || end) {
                            int input;
                            // No free encoder input means output is waiting; draining it frees
                            // input buffers for the retry.
                            while ((input = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                                drainEncoder(encoder, encoded);
                            }
                            ByteBuffer buffer = encoder.getInputBuffer(input);
                            buffer.clear();
                            if (keep) {
                                buffer.put(target);
                            }
                            // Times are shifted to start at 0, so a frame at 3,000,000 us with
                            // startUs 2,000,000 goes in at 1,000,000; the end marker carries no
                            // data.
                            encoder.queueInputBuffer(input, 0, keep ? target.length : 0,
                                    keep ? decoded.presentationTimeUs - startUs : 0,
                                    end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            if (keep) {
                                // For example, a frame at 7,000,000 us in a 2,000,000 to
                                // 12,000,000 window reports 0.5.
                                tracker.setEncodeProgress(Math.min(1f, (decoded.presentationTimeUs - startUs) * 1f / (endUs - startUs)));
                            }
                        }
                        decodeDone = end;
                    }
                }
                if (encoder != null) {
                    encodeDone = drainEncoder(encoder, encoded);
                }
            }
            // A stop asked for by the tracker ends the loop without the end of stream, and then no
            // audio is written.
            if (encodeDone) {
                tracker.setEncodeProgress(1f);
                copyAudio(audioExtractor, tracker, startUs, endUs);
            }
        } finally {
            // Runs on every exit, including an exception or a stop, releasing the codecs, the
            // extractors and the muxer.
            decoder.release();
            if (encoder != null) {
                encoder.release();
            }
            videoExtractor.release();
            audioExtractor.release();
            muxer.release();
        }
    }

    /**
     * Selects on this extractor the first track whose MIME starts with the prefix, so
     * readSampleData returns only that track's samples; -1 when none matches.
     */
    public static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    public final void readFrameLayout(MediaFormat format) {
        frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Stride and slice height fall back to the visible width and height when the decoder gives
        // none, meaning rows without padding.
        frameStride = format.containsKey(MediaFormat.KEY_STRIDE) ? format.getInteger(MediaFormat.KEY_STRIDE) : frameWidth;
        frameSliceHeight = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : frameHeight;
        int colorFormat = format.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /**
     * The encoder takes frames in the decoder's layout (planar or semi-planar) at the target size.
     */
    public final MediaCodec createEncoder(int frameRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, semiPlanar
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    /**
     * Brings a decoded frame to width x height, nearest pixel; the chroma planes are half size.
     */
    public final void scaleFrame(byte[] source, byte[] target) {
        scalePlane(source, 0, frameWidth, frameHeight, frameStride, target, 0, width, height, 1);
        // The source chroma starts after the full padded luma, stride times slice height bytes.
        int sourceChroma = frameStride * frameSliceHeight;
        // The target has no padding, so its chroma starts right after width*height luma bytes.
        int targetChroma = width * height;
        if (semiPlanar) {
            // Interleaved chroma holds frameWidth/2 pairs of 2 bytes, so a source row is
            // frameStride bytes.
            scalePlane(source, sourceChroma, frameWidth / 2, frameHeight / 2, frameStride, target, targetChroma, width / 2, height / 2, 2);
        } else {
            // Planar: the second chroma plane follows the first, so stride 1280 and slice height
            // 720 give planes of 640*360 = 230,400 bytes.
            int sourcePlane = frameStride / 2 * frameSliceHeight / 2;
            int targetPlane = width / 2 * height / 2;
            scalePlane(source, sourceChroma, frameWidth / 2, frameHeight / 2, frameStride / 2, target, targetChroma, width / 2, height / 2, 1);
            scalePlane(source, sourceChroma + sourcePlane, frameWidth / 2, frameHeight / 2, frameStride / 2, target, targetChroma + targetPlane, width / 2, height / 2, 1);
        }
    }

    /**
     * One plane; a pixel is pixelBytes wide (2 for interleaved chroma).
     */
    public static void scalePlane(byte[] source, int sourceOffset, int sourceWidth, int sourceHeight, int sourceStride,
                                  byte[] target, int targetOffset, int targetWidth, int targetHeight, int pixelBytes) {
        for (int y = 0; y < targetHeight; y++) {
            // Nearest source row: with 1080 source rows and 720 target rows, target row 100 reads
            // source row 150.
            int sourceRow = sourceOffset + y * sourceHeight / targetHeight * sourceStride;
            int targetRow = targetOffset + y * targetWidth * pixelBytes;
            for (int x = 0; x < targetWidth; x++) {
                // The same mapping across the row, in steps of pixelBytes so that an interleaved
                // pair stays together.
                int from = sourceRow + x * sourceWidth / targetWidth * pixelBytes;
                for (int b = 0; b < pixelBytes; b++) {
                    target[targetRow + x * pixelBytes + b] = source[from + b];
                }
            }
        }
    }

    /**
     * Writes what the encoder has ready. The muxer starts with the encoder's format, when the
     * audio track is added too. Returns true once the end of stream came out.
     */
    public final boolean drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info) {
        // Loops until the encoder has nothing ready or the end of stream has been written.
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // All tracks must be added before start, and the encoder's format is known only
                // here, so the audio track is added at the same time.
                videoTrackIndex = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    audioTrackIndex = muxer.addTrack(audioFormat);
                }
                muxer.start();
            } else if (index >= 0) {
                // codec config data is carried by the track format, not written as a sample
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && videoTrackIndex >= 0) {
                    muxer.writeSampleData(videoTrackIndex, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    public final void copyAudio(MediaExtractor extractor, VideoProgressTracker tracker, long startUs, long endUs) {
        if (audioTrackIndex >= 0) {
            // The buffer size comes from the track's largest sample size, or 256 KiB (262,144
            // bytes) when that is not given.
            ByteBuffer buffer = ByteBuffer.allocate(audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Starts at the nearest key frame; samples before startUs are read but skipped below.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            while (tracker.shouldContinue()) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time >= endUs) {
                    break;
                }
                if (time >= startUs) {
                    // Shifted like the video, with sync samples marked as key frames.
                    info.set(0, size, time - startUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(audioTrackIndex, buffer, info);
                    tracker.setAudioProgress(Math.min(1f, (time - startUs) * 1f / (endUs - startUs)));
                }
                extractor.advance();
            }
        }
        // Full audio progress is reported only when not stopped, and also when there is no audio
        // track.
        if (tracker.shouldContinue()) {
            tracker.setAudioProgress(1f);
        }
    }
}
