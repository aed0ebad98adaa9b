/*
 * Writes one MPEG-4 file from samples pushed by an AudioConcatenator and reports progress through
 * a listener. run checks that videos and outputPath are set, creates the MediaMuxer, then runs the
 * concatenator on the same thread. The concatenator calls addTrack, then writeSample for each
 * sample, then signalEnd. Muxer state is guarded by lock. addTrack starts the muxer and wakes any
 * writer waiting in writeSample. signalEnd marks the output finished, so stopMuxer stops it,
 * releases it and reports 100 percent.
 */
package app.media.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import photo.compress.video.compressor.videocompress.imagecompress.video2audio.VideoInfo;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class ClipMuxer implements Runnable{

    /**
     * Cast to CompressInstance.MuxerListener everywhere it is used, so it must be of that type.
     */
    public ProgressListener listener;
    /**
     * Selectors passed as mode or type; the ids MediaMuxer returns are kept in audioTrackId and
     * videoTrackId.
     */
    public static final int AUDIO_TRACK = 1;
    public static final int VIDEO_TRACK = 2;
    public int audioTrackId;
    public int videoTrackId;
    /**
     * Set when the audio track is added, which triggers start; cleared when the muxer is stopped.
     */
    public boolean muxerStarted = false;
    /**
     * Read without the lock in writeSample, then checked again under it before waiting.
     */
    public boolean started = false;
    /**
     * Set by signalEnd; stopMuxer does nothing until it is true.
     */
    public boolean finished = false;
    public final Object lock = new Object();
    /**
     * Created in run and set to null once stopped, after which addTrack ignores calls.
     */
    public MediaMuxer mediaMuxer;
    public List<VideoInfo> videos;
    public AudioConcatenator audioConcatenator;
    public String outputPath;


    public interface ProgressListener{
    }

    public ClipMuxer(){}

    /**
     * Returns silently when mediaMuxer is null, as it is once stopMuxer has released it.
     * Only the audio track starts the muxer. MediaMuxer accepts tracks only before start, so a
     * video track has to be added first.
     */
    public void addTrack(int mode, MediaFormat fm) {
        synchronized (lock) {
            if (mediaMuxer == null) {
                return;
            }
            if (mode == AUDIO_TRACK) {
                audioTrackId = mediaMuxer.addTrack(fm);
                muxerStarted = true;
            } else if (mode == VIDEO_TRACK) {
                videoTrackId = mediaMuxer.addTrack(fm);
            }
          if (muxerStarted){
              mediaMuxer.start();
              started = true;
              // Wakes one writer blocked in writeSample; the lock is held, as Object.notify
              // requires.
              lock.notify();
              Log.e("muxer", "start media muxer waiting for data...");
          }
        }
    }


    /**
     * Acts only after signalEnd. A second call finds mediaMuxer null and only repeats the 100
     * percent update.
     */
    public void stopMuxer() {
        synchronized(lock) {
            if (finished) {
                if (mediaMuxer != null) {
                    mediaMuxer.stop();
                    mediaMuxer.release();
                    muxerStarted = false;
                    mediaMuxer = null;
                }
                if (listener!=null){
                    ((CompressInstance.MuxerListener) listener).owner.currentEntity.progress=100;
                    ((CompressInstance.MuxerListener)listener).owner.dispatchUpdate(((CompressInstance.MuxerListener)listener).owner.currentEntity);
                }
            }
        }
    }

    /**
     * Blocks until addTrack has started the muxer, then writes to the track chosen by type. An
     * interrupted wait is printed and the write still goes on.
     */
    public void writeSample(int type, ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
        if(!started) {
            synchronized(lock) {
                if(!started) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }

        if (type == AUDIO_TRACK) {
            mediaMuxer.writeSampleData(audioTrackId, byteBuffer, info);
            if (listener!=null){

                long presentationTimeUs = info.presentationTimeUs;
                // Progress is measured against the output's duration in ms: each clip's cut, or the
                // whole clip when the cut does not lie inside it. For example, 5,000,000 µs over
                // 10000 ms gives 0.5, reported as 50.
                long outputDuration = 0;
                for (VideoInfo video : videos) {
                    outputDuration += video.cutDuration > 0 && video.cutPoint + video.cutDuration <= video.duration ? video.cutDuration : video.duration;
                }
                float per = 1.0f * presentationTimeUs/(outputDuration*1000L);
                CompressInstance.MuxerListener muxerListener = (CompressInstance.MuxerListener)listener;
                muxerListener.owner.currentEntity.progress= (int) (per*100);
                muxerListener.owner.dispatchUpdate(muxerListener.owner.currentEntity);
                // On cancel, finishHook.finish is called after the sample is written and progress
                // is dispatched.
                if (muxerListener.owner.cancelled){
                    ((CompressInstance.MuxerListener) listener).finishHook.finish();
                }
            }
        } else if (type == VIDEO_TRACK) {
            mediaMuxer.writeSampleData(videoTrackId, byteBuffer, info);
        }
    }

    public void signalEnd() {
        finished = true;
        stopMuxer();
    }

    /**
     * videos and outputPath must be set first; both checks throw before any muxer is created.
     */
    @Override
    public void run() {
        if (listener!=null){
            ((CompressInstance.MuxerListener) listener).owner.currentEntity.progress=0;
        }
        if (videos==null|| videos.size()==0){
            throw  new IllegalStateException(" 必须先设置要处理的视频" );
        }
        if (TextUtils.isEmpty(outputPath)){
            throw  new IllegalStateException(" 必须设置视频输出路径");
        }
        // If construction fails, the run ends with the error before any track is added.
        try {
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // Runs on this thread, so run returns only when the concatenator has finished.
        audioConcatenator = new AudioConcatenator(videos,this);
        audioConcatenator.run();
    }
}
