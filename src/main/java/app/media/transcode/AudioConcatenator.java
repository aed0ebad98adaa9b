/*
 * Joins the audio of several clips, in list order, into the single audio track of a ClipMuxer. run
 * opens one MediaExtractor per VideoInfo and selects each clip's first audio track. writeAudio
 * then copies compressed samples unchanged from one extractor after another, cutting a clip to its
 * cutPoint to cutPoint+cutDuration window when it has a cut. Timestamps are rebuilt into one
 * continuous timeline, so the clips follow each other. The muxer is started by addTrack before the
 * first write and stopped by signalEnd after the last clip.
 */
package app.media.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import photo.compress.video.compressor.videocompress.imagecompress.video2audio.VideoInfo;

/**
 * ClipMuxer calls run directly from its own run, so the whole concatenation happens on that thread
 * and returns only when it ends.
 */
@TargetApi(18) public class AudioConcatenator implements Runnable {
    /**
     * Clip being copied in writeAudio; its extractor is the one read, and it moves forward through
     * clips.
     */
    public ClipSource currentClip;
    /**
     * Filled by prepareExtractors in the same order as videos; writeAudio copies the clips in this
     * order.
     */
    public List<ClipSource> clips = new ArrayList<>();
    public ClipMuxer muxer;
    private AtomicBoolean mIsCapturing = new AtomicBoolean(false);
    private AtomicBoolean mIsLoaded = new AtomicBoolean(false);
    private AtomicInteger mWriteFrameCount = new AtomicInteger(0);
    private AtomicInteger mCurentSpeedIndex = new AtomicInteger(0);
    /**
     * Format of the first clip's first audio track; it becomes the only audio track, so the later
     * clips' samples are written under it.
     */
    public MediaFormat outputFormat;
    public List<VideoInfo> videos ;
    List<Integer> times = new ArrayList<>();
    public AudioConcatenator(List<VideoInfo> lists, ClipMuxer muxer) {
        this.muxer = muxer;
        this.videos = lists;
    }

    /**
     * Must run before writeAudio, which reads clips. cutPoint, cutDuration and duration are in
     * milliseconds, as the later seekTo multiplies by 1000 to get microseconds. A clip with no
     * audio track gets nothing selected and adds nothing to selectedTracks, so that list can be
     * shorter than clips.
     */
    public final void prepareExtractors() throws IOException {

        for (int i = 0; i < videos.size(); i++) {
            MediaExtractor extractor = new MediaExtractor();
            VideoInfo videoInfo = videos.get(i);
            extractor.setDataSource(videoInfo.path);

            ClipSource clipSource = new ClipSource();
            clipSource.extractor = extractor ;
            clipSource.cutPoint=videoInfo.cutPoint;
            clipSource.cutDuration=videoInfo.cutDuration;
            clipSource.duration=videoInfo.duration;
            clips.add(clipSource);
        }


        // A track must be selected before readSampleData, which reads only selected tracks.
        for (int i = 0; i < clips.size(); i++) {
            MediaExtractor extractor = clips.get(i).extractor;
            int trackCount = extractor.getTrackCount();
            for(int j = 0; j < trackCount; j++) {
                MediaFormat fm = extractor.getTrackFormat(j);
                String m = fm.getString(MediaFormat.KEY_MIME);
                if (m.startsWith("audio/")) {
                    extractor.selectTrack(j);
                    selectedTracks.add(j);
                    break;
                }
            }
        }
    }

    /**
     * Audio track index picked in each clip that has one, in clip order.
     */
    public List<Integer> selectedTracks = new ArrayList<>();
    /**
     * Audio track of the first clip, or -1 until writeAudio finds one.
     */
    public int audioTrackIndex = -1;

    /**
     * Adds the audio track, which starts the muxer, then loops. Each pass reads one sample from
     * the current clip. Past the cut end or out of samples, it moves to the next clip, or after
     * the last one it signals end. Otherwise it writes the sample with a rebuilt timestamp and
     * advances.
     */
    public final void writeAudio() {
        MediaExtractor masterExtractor = clips.get(0).extractor;
        currentClip = clips.get(0);
        int trackCount = masterExtractor.getTrackCount();
        for(int i = 0; i < trackCount; i++) {
            MediaFormat fm = masterExtractor.getTrackFormat(i);
            String m = fm.getString(MediaFormat.KEY_MIME);
            if (m.startsWith("audio/")) {
                audioTrackIndex = i;
                outputFormat = fm;
                break;
            }
        }

        // The first clip has no audio. Every extractor and the muxer, never started, are released.
        if (outputFormat == null) {
            release();
            muxer = null;
            return;
        }

        muxer.addTrack(ClipMuxer.AUDIO_TRACK, outputFormat);

        // Each sample must fit in these 51200 bytes; readSampleData fills the buffer from offset
        // 0.
        ByteBuffer byteBuffer = ByteBuffer.allocate(100 * 1024 / 2);
        boolean done = false;

        // Set on a clip switch so the next written sample is placed one frame step after the
        // previous clip's last one.
        boolean doSwitchNextTime = false;
        boolean isFirstSampleOfClip = false;
        boolean isFirstSample = true;

        // Always true here, since outputFormat is set only together with audioTrackIndex.
        if (audioTrackIndex != -1) {
            // Last timestamp written, on the output timeline, in microseconds.
            long presentationTimeUs = 0;
            // Source time of that sample within its own clip, used to measure the gap to the next
            // sample.
            long previousSampleTime =0;
            // start the first clip at its cut point when the cut lies inside the clip
            if (currentClip.cutDuration>0 && currentClip.cutPoint+currentClip.cutDuration<=currentClip.duration){
                currentClip.extractor.seekTo(currentClip.cutPoint*1000L,MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                isFirstSampleOfClip = true;
            }
            // Index of currentClip in clips.
            int clipCounter = 0;
            while (!done) {
                // A negative size means the current clip has no more samples.
                int size = masterExtractor.readSampleData(byteBuffer, 0);
                boolean toNext =false;
                // A clip with no cut is left only when its samples run out. With cutPoint 2000 and
                // cutDuration 3000, the clip ends at the first sample at 5,000,000 µs or later,
                // and that sample is not written.
                if (currentClip.cutDuration >0){
                    long extractorSampleTime = currentClip.extractor.getSampleTime();
                    if((currentClip.cutDuration+currentClip.cutPoint)<=extractorSampleTime/1000){
                        toNext = true;
                    }
                }

                boolean hasSample = size >= 0;
                if (toNext || !hasSample) {
                    clipCounter += 1;

                    if (clipCounter < clips.size()) {
                        // Each extractor is released as soon as the loop leaves its clip.
                        currentClip.extractor.release();
                        masterExtractor = clips.get(clipCounter).extractor;
                        currentClip = clips.get(clipCounter);
                        doSwitchNextTime = true;
                        // Same seek rule as for the first clip; SEEK_TO_PREVIOUS_SYNC may land on
                        // a sample a little before the cut point.
                        if (currentClip.cutDuration>0 && currentClip.cutPoint+currentClip.cutDuration<=currentClip.duration){
                            currentClip.extractor.seekTo(currentClip.cutPoint*1000L,MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                    } else {
                        currentClip.extractor.release();
                        done = true;
                        // signalEnd stops and releases the muxer, which completes the output file.
                        muxer.signalEnd();
                    }
                } else {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.offset = 0;
                    bufferInfo.size = size;
                    // Set on every sample whatever the source sample's flags are.
                    bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    if (doSwitchNextTime) {
                        // first sample of a following clip: about one 1024-sample frame at 44.1 kHz after the last one
                        bufferInfo.presentationTimeUs = presentationTimeUs + 23219;
                        doSwitchNextTime = false;
                    } else {
                        // The first written sample starts the timeline at 0 whether or not the
                        // first clip was seeked. Only the first clip's seek sets
                        // isFirstSampleOfClip.
                        if (isFirstSampleOfClip) {
                            bufferInfo.presentationTimeUs = 0;
                            isFirstSampleOfClip= false;
                            isFirstSample = false;
                        } else if (isFirstSample) {
                            bufferInfo.presentationTimeUs = 0;
                            isFirstSample = false;
                        } else {
                            // Within a clip, the output moves on by the gap between source sample
                            // times. Written time 100,000 with previous source time 2,046,000 and
                            // current 2,069,219 gives 123,219.
                            bufferInfo.presentationTimeUs = presentationTimeUs + (currentClip.extractor.getSampleTime() - previousSampleTime);
                        }
                    }
                    presentationTimeUs = bufferInfo.presentationTimeUs;
                    // Read before advance, which moves the extractor on to the next sample.
                    previousSampleTime= currentClip.extractor.getSampleTime();
                    muxer.writeSample(ClipMuxer.AUDIO_TRACK, byteBuffer, bufferInfo);
                    currentClip.extractor.advance();
                }
            }
        }
    }

    /**
     * Releases every extractor in clips and the MediaMuxer without stopping it. It is used on the
     * paths where the muxer was never started.
     */
    private void release() {
        for (ClipSource clip : clips) {
            clip.extractor.release();
        }
        muxer.mediaMuxer.release();
    }

    @Override
    public void run() {
        // An IOException while opening a clip releases what was opened and ends the run with the
        // error, before any track is added.
        try {
            prepareExtractors();
            writeAudio();
        } catch (IOException e) {
            e.printStackTrace();
            release();
            throw new IllegalStateException(e);
        }
    }
}
