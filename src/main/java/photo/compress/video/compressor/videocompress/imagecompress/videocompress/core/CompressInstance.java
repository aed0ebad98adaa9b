/*
 * Runs a one-at-a-time job queue for media work: video compression for type 0, a type 1 path that
 * only marks the output finished, and a whole-video clip mux for type 2. enqueue and enqueueAll
 * skip duplicates and store entities under a key made from an MD5 of the output name plus the
 * codec profile. They then post message 1 after 30 ms. onMessage takes the oldest queued entity
 * only while currentEntity is empty, runs it synchronously, and dispatches message 1 again once
 * the job attempt ends, so the queue drains in insertion order. The cancelled flag is shared by
 * cancelIfCurrent, the compressor's shouldContinue poll and the post-run checks, and is reset to
 * false once a cancellation is handled. Finished outputs land in cacheEntities, which loadCache
 * also fills from disk, and every change is reported to the single listener.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress.core;

import app.media.VideoCompressor;
import app.media.encode.ProgressListener;
import app.compress.dispatch.SingleFileScanner;

import app.rating.handler.HandlerRegistry;
import app.rating.handler.MessageTarget;
import app.media.transcode.ClipMuxer;
import app.compress.callback.CompressListener;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

import app.compress.util.CompressUtils;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseApplication;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;
import photo.compress.video.compressor.videocompress.imagecompress.video2audio.VideoInfo;

/**
 * This is a single queue of compression jobs, driven by message 1 and handled on the handler
 * looked up for handler. Jobs already done are kept in cacheEntities, keyed by buildCacheKey.
 */
public class CompressInstance extends MessageTarget {

    /**
     * Holds the only CompressInstance: the constructor is private, so every caller reaches the
     * same queues and flag through Instance.INSTANCE.instance.
     */
    public enum Instance {

        INSTANCE;
        public CompressInstance instance = new CompressInstance();

        Instance() {
        }
    }

    private CompressInstance() {
        super(null, true);
    }

    /**
     * Pending jobs. Because this is a LinkedHashMap, keySet().iterator().next() in onMessage
     * returns the oldest key still present, which gives first-in, first-out order.
     */
    public LinkedHashMap<String, CompressEntity> queue = new LinkedHashMap<>();
    /**
     * Only read in containsEntity, where a matching key marks an entity as a duplicate.
     */
    public LinkedHashMap<String, CompressEntity> doneEntities = new LinkedHashMap<>();
    public LinkedHashMap<String, CompressEntity> cacheEntities = new LinkedHashMap<>();
    /**
     * The job onMessage is running. While it is non-null, message 1 returns at once, so every path
     * that ends a job must set it to null before calling dispatch(1).
     */
    public CompressEntity currentEntity;
    /**
     * Polled by the compressor through shouldContinue and checked after each run; a handled cancel
     * puts it back to false so the next job starts clean.
     */
    public boolean cancelled = false;
    public CompressListener listener = null;

    /**
     * What ClipMuxer reports to: owner takes the progress and holds the stop request, finishHook
     * ends the muxing when the running entity is cancelled.
     */
    public static class MuxerListener implements ClipMuxer.ProgressListener {
        public interface FinishHook {
            void finish();
        }

        public final CompressInstance owner;
        public final FinishHook finishHook;

        public MuxerListener(CompressInstance owner, FinishHook finishHook) {
            this.owner = owner;
            this.finishHook = finishHook;
        }
    }

    /**
     * Rebuilds cacheEntities from the files already in the compress directory, using the same
     * absolute path for both path and name.
     */
    public void loadCache() {
        {
            File cacheDir = CompressUtils.getCompressDir();
            File[] files = cacheDir.listFiles();
            // listFiles returns null when the directory cannot be listed. In that case, or when it
            // is empty, nothing is added and no callback fires.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    CompressEntity entity = new CompressEntity(file.getAbsolutePath(), file.getAbsolutePath(), 0);
                    // Files already in the compress directory are registered as finished results
                    // with progress 100.
                    entity.progress = 100;
                    cacheEntities.put(buildCacheKey(entity.name, entity.codec), entity);
                }
                // The listener gets a single null entity once the cache is filled. It is not told
                // about each file.
                notifyFailure(null);
            }
        }
    }

    /**
     * Sets only the flag: the running job notices it on the compressor's next shouldContinue poll
     * or in the check after the run, and does the cleanup there.
     */
    public void cancelIfCurrent(CompressEntity entity) {
        if (entity != null && currentEntity != null) {
            if (currentEntity.equals(entity)) {
                cancelled = true;
            }
        }
    }

    /**
     * Progress steps are reported through onCompressSuccess, so that callback fires many times per
     * video job, not only once at the end.
     */
    public final void dispatchUpdate(CompressEntity entity) {
        if (listener != null) {
            listener.onCompressSuccess(entity);
        }
    }

    /**
     * Decides whether an entity is a duplicate. The running job matches on name alone, whatever
     * its codec. The queue and done maps match on the full key, so the same output under another
     * codec profile is new.
     */
    public final boolean containsEntity(CompressEntity entity) {
        if (entity == null ||
                TextUtils.isEmpty(entity.path) ||
                TextUtils.isEmpty(entity.name)) {
            return false;
        }
        if (currentEntity != null) {
            if (TextUtils.equals(currentEntity.name, entity.name)) {
                return true;
            }
        }
        if (queue.containsKey(buildCacheKey(entity.name, entity.codec))) {
            return true;
        }
        if (doneEntities.containsKey(buildCacheKey(entity.name, entity.codec))) {
            return true;
        }
        // A cache hit only counts while the output file still exists, so a deleted result can be
        // compressed again.
        if (cacheEntities.containsKey(buildCacheKey(entity.name, entity.codec))) {
            File file = new File(entity.name);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public final void notifyCancel(CompressEntity entity) {

        if (listener != null) {
            listener.onCompressCancel(entity);
        }
    }

    public final void notifyFailure(CompressEntity entity) {

        if (listener != null) {
            listener.onCompressFailure(entity);
        }
    }

    public void removeFromQueue(CompressEntity entity) {


        // The cancel callback fires whenever the queue is non-empty, even if this entity's key was
        // not in it.
        if (entity != null && queue != null && queue.size() > 0) {
            String key = buildCacheKey(entity.name, entity.codec);
            queue.remove(key);

            if(listener!=null){
                listener.onCompressCancel(entity);
            }
        }

    }

    /**
     * Drops each entity's key from the queue. Null entries are skipped, and the listener gets one
     * cancel callback carrying the first list element, even if that element is null.
     */
    public void removeAllFromQueue(List<CompressEntity> entities) {


        if (entities == null){
            return;
        }

        for (CompressEntity entity : entities) {
            if (entity == null){
                continue;
            }

            if (queue == null || queue.size() <= 0){
                continue;
            }
            String key = buildCacheKey(entity.name, entity.codec);
            queue.remove(key);
        }

        if (listener!=null && !entities.isEmpty()){
            listener.onCompressCancel(entities.get(0));
        }
    }

    /**
     * Same pattern as removeAllFromQueue, applied to cacheEntities: a single cancel callback for
     * the whole batch.
     */
    public void removeAllFromCache(List<CompressEntity> entities) {


        if (entities == null){
            return;
        }

        for (CompressEntity entity : entities) {
            if (entity == null){
                continue;
            }

            if (cacheEntities == null || cacheEntities.size() <= 0){
                continue;
            }
            String key = buildCacheKey(entity.name, entity.codec);
            cacheEntities.remove(key);
        }

        if (listener!=null && !entities.isEmpty()){
            listener.onCompressCancel(entities.get(0));
        }
    }

    public void enqueue(CompressEntity entity) {

        // The duplicate check and the put share the queue lock, so two threads cannot both pass
        // the check for the same key. The listener call after the lock runs outside it.
        synchronized (queue) {
            // Duplicates are not queued. They are only marked with progress 100, and no start
            // callback is sent for them.
            if (containsEntity(entity)) {
                entity.progress = 100;
                return;
            }
            queue.put(buildCacheKey(entity.name, entity.codec), entity);
        }
        if(listener!=null){
            listener.onCompressStart(entity);
        }

        // this.handler is a key resolved through HandlerRegistry, and the local variable shadows
        // it. Removing pending message 1 before posting it again merges quick enqueues into one
        // run 30 ms after the last one.
        if (handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.handler);
            if (handler != null) {
                handler.removeMessages(1);
            }
        }
        if (handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.handler);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 30);
            }
        }
    }

    /**
     * Adds a batch under one lock. Only the first list element gets onCompressStart, even when it
     * was skipped as a duplicate.
     */
    public void enqueueAll(List<CompressEntity> entities) {


        if (entities == null || entities.isEmpty()){
            return;
        }

        synchronized (queue) {
            for (CompressEntity entity : entities) {
                if (containsEntity(entity)) {
                    entity.progress = 100;
                    continue;
                }
                queue.put(buildCacheKey(entity.name, entity.codec), entity);
            }
        }
        CompressEntity entity = entities.get(0);
        if(listener!=null){
            listener.onCompressStart(entity);
        }

        if (handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.handler);
            if (handler != null) {
                handler.removeMessages(1);
            }
        }
        if (handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.handler);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 30);
            }
        }
    }

    /**
     * The key is 32 lowercase hex digits of the MD5 of name, in the platform default charset,
     * followed by codec.profile, or by nothing when codec is null. A cached entry can therefore be
     * found only when the codec is known, or by trying every codec, as renameEntry does.
     */
    public final String buildCacheKey(String name, CodecEnum codec) {
        StringBuilder sb = new StringBuilder();
        final char HEX_DIGITS[] =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String hash = null;
        try {
            byte[] originalBytes = name.getBytes();

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(originalBytes);
            // Get the results of the hash calculation. After the hash calculation is completed, the hash value is stored in the array bytes.
            byte[] bytes = messageDigest.digest();
            // Create new strings to save the final MD5 result
            char[] str = new char[bytes.length * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte byte0 = bytes[i];
                // The byte is sign-extended to int first; the mask keeps the top nibble anyway.
                // For example, byte -1 (0xff) becomes 0xffffffff, shifts to 0x0fffffff, masks to
                // 15, and gives 'f'.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            hash = new String(str);
        } catch (Exception e) {
        }
        // If MD5 or getBytes throws, hash stays null and StringBuilder appends the text "null", so
        // every name then shares that prefix.
        sb.append(hash);
        sb.append(codec != null ? codec.profile : "");
        return sb.toString();
    }

    @Override
    public void onMessage(Message msg) {

        // Message 1 starts the next job; message 2 abandons the current one.
        switch (msg.what) {
            case 1: //check if there is items in the queue
                if (queue == null || queue.size() <= 0) {
                    return;
                }
                if (currentEntity != null) {
                    return;
                }
                // Taking the first key and removing it in one step hands ownership of the entity
                // from queue to currentEntity.
                String key = queue.keySet().iterator().next();
                currentEntity = queue.remove(key);
                // Only entities whose progress is below zero are worked on.
                if (currentEntity.progress < 0) {
                    CompressUtils.getCompressDir();
                    File file = new File(currentEntity.path);
                    // A missing source ends the job before the try block, so the finally below
                    // never runs; dispatch(1) is called here by hand to move on.
                    if (!file.exists()) {
                        currentEntity = null;
                        dispatch(1);
                        return;
                    }
                    MediaMetadataRetriever retriever = null;
                    try {

                        // Missing width or height metadata makes parseInt throw. The catch block
                        // then deletes any output and reports progress -2.
                        if (currentEntity.type == 0) {
                            retriever = new MediaMetadataRetriever();

                            retriever.setDataSource(currentEntity.path);
                            // Get height and width
                            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            // The helper returns width, height and bitrate in that order. A null
                            // result ends the job; the return still passes through finally, which
                            // dispatches again and releases the retriever.
                            int[] size = CompressUtils.computeVideoSize(width, height, currentEntity.codec);
                            if (size != null) {
                                int targetWidth = size[0];
                                int targetHeight = size[1];
                                int bitrate = size[2];

                                File targetFile = new File(currentEntity.name);
                                // Any earlier output at the target path is removed first, so a
                                // file left after the run comes only from this compression.
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                Context context = BaseApplication.getContext();
                                VideoCompressor videoCompressor = new VideoCompressor(context);
                                // source video file
                                videoCompressor.inputPath = currentEntity.path;
                                // Compressed video output file
                                videoCompressor.outputPath = currentEntity.name;
                                // Set output video size
                                videoCompressor.width = targetWidth;
                                videoCompressor.height = targetHeight;
                                // For example, start time 2000 and duration 5000 give a range from
                                // 2000 to 7000.
                                videoCompressor.startTime = currentEntity.startTime;
                                videoCompressor.endTime = currentEntity.startTime + currentEntity.duration;
                                // Set the code rate
                                videoCompressor.bitrate = bitrate;
                                // Set progress callback
                                videoCompressor.progressListener = new ProgressListener() {
                                    @Override
                                    public boolean shouldContinue() {
                                        return !cancelled;
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        if (currentEntity == null) {
                                            return;
                                        }
                                        // The cast truncates: a fraction of 0.456 becomes 45.
                                        currentEntity.progress = (int) (progress * 100);
                                        Log.i("CompressInstance", "onProgress:" + CompressInstance.this.currentEntity.progress + ";" + CompressInstance.this.currentEntity.path);
                                        dispatchUpdate(currentEntity);
                                    }
                                };
                                videoCompressor.compress();
                                // A cancel seen by shouldContinue ends up here. The partial output
                                // is deleted, and a fresh copy is reported through
                                // onCompressFailure with the entity's default progress.
                                if (cancelled) {
                                    Log.i("processtrace", "on break currentFile and delete file");
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    cancelled = false;
                                    CompressEntity entity = new CompressEntity(currentEntity.path, currentEntity.name, currentEntity.codec, currentEntity.deleteSource);
                                    currentEntity = null;
                                    if(listener!=null){
                                        listener.onCompressFailure(entity);
                                    }
                                    return;
                                }
                                //do scan
                                Context scanContext = BaseApplication.getContext();
                                // The scanner connection is stored in a static field of
                                // CompressUtils and is given the output path with the MP4 mime
                                // type.
                                CompressUtils.mediaScanner = new MediaScannerConnection(scanContext,
                                        new SingleFileScanner(currentEntity.name, MimeType.MP4.toString()));
                                CompressUtils.mediaScanner.connect();
                                //insertMediaStore
                                CompressUtils.insertVideoToMediaStore(BaseApplication.getContext(), currentEntity.name, System.currentTimeMillis(), currentEntity.duration);
                                if (currentEntity != null) {
                                    // The source file is deleted only after
                                    // a compression that was not cancelled.
                                    if (currentEntity.deleteSource) {
                                        // Here file is the source video from the start of the job,
                                        // not the output.
                                        CompressUtils.deleteMediaFile(BaseApplication.getContext(), file);
                                    }
                                }
                            } else {
                                currentEntity = null;
                                return;
                            }

                        } else if (currentEntity.type == 1) {
                            // No conversion is run in this branch. Unless cancelled, it marks the
                            // entity at 100 and reports success, and it leaves currentEntity set
                            // so the shared block below also caches it.
                            String wavFilePath = currentEntity.name;
                            if (wavFilePath == null) {
                                return;
                            }

                            File wavFile = new File(wavFilePath);
                            boolean deleteCurrent = false;
                            if (deleteCurrent) {
                                currentEntity.name = currentEntity.name.substring(0, currentEntity.name.length() - 4);
                                wavFilePath = currentEntity.name + ".wav";
                                if (wavFilePath == null) {
                                    return;
                                }
                                wavFile = new File(wavFilePath);
                            }
                            try {
                                if (cancelled) {
                                    if (wavFile.exists()) {
                                        wavFile.delete();
                                    }
                                    cancelled = false;
                                    CompressEntity entity = new CompressEntity(currentEntity.path, currentEntity.name, currentEntity.codec, currentEntity.deleteSource);
                                    currentEntity = null;
                                    if(listener!=null){
                                        listener.onCompressFailure(entity);
                                    }
                                    return;
                                }

                                currentEntity.progress = 100;
                                CompressEntity entity = currentEntity;
                                if(listener!=null){
                                    listener.onCompressSuccess(entity);
                                }
                                Log.i("CompressInstance", "reportProgress:" + 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else if (currentEntity.type == 2) {
                            retriever = new MediaMetadataRetriever();

                            retriever.setDataSource(currentEntity.path);
                            // Get video duration
                            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.path = currentEntity.path;
                            videoInfo.cutPoint = 0;
                            videoInfo.cutDuration = duration + 500;
                            videoInfo.duration = duration;
                            ClipMuxer clipMuxer = new ClipMuxer();
                            clipMuxer.videos = Arrays.asList(videoInfo);
                            clipMuxer.outputPath = currentEntity.name;
                            // The listener gets this instance and a hook. The hook throws
                            // CancellationException, which escapes clipMuxer.run() and is caught
                            // by the outer catch, because it is a RuntimeException.
                            clipMuxer.listener = new MuxerListener(this, new MuxerListener.FinishHook() {
                                @Override
                                public void finish() {
                                    // Cancelled: the muxer is released and the run unwinds to the
                                    // error path, which deletes the partial output.
                                    clipMuxer.mediaMuxer.release();
                                    throw new CancellationException();
                                }
                            });
                            clipMuxer.run();
                            // If cancelled was set but the muxer still returned normally, the
                            // output is deleted and currentEntity is cleared, so the caching block
                            // below is skipped.
                            if (cancelled) {
                                cancelled = false;
                                File wavFile = new File(currentEntity.name);
                                if (wavFile.exists()) {
                                    wavFile.delete();
                                }
                                CompressEntity entity = new CompressEntity(currentEntity.path, currentEntity.name, currentEntity.codec, currentEntity.deleteSource);
                                currentEntity = null;
                                if(listener!=null){
                                    listener.onCompressFailure(entity);
                                }
                            }
                            Log.i("CompressInstance", "video2audio finished");
                        }
                        // keep the finished entity in the cache and report it with full progress
                        if (currentEntity != null) {
                            cacheEntities.put(buildCacheKey(currentEntity.name, currentEntity.codec), currentEntity);
                            CompressEntity entity = new CompressEntity(currentEntity.path, currentEntity.name, currentEntity.codec, currentEntity.deleteSource);
                            entity.progress = 100;
                            currentEntity = null;
                            if(listener!=null){
                                listener.onCompressFailure(entity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cancelled) {
                            cancelled = false;
                        }
                        if (currentEntity != null) {
                            File outputFile = new File(currentEntity.name);
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            CompressEntity entity = new CompressEntity(currentEntity.path, currentEntity.name, currentEntity.codec, currentEntity.deleteSource);
                            entity.progress = -2;
                            currentEntity = null;
                            if(listener!=null){
                                listener.onCompressFailure(entity);
                            }
                        }
                        currentEntity = null;
                    } finally {
                        // Runs after every job that reached the try block, including early
                        // returns. currentEntity is null on those paths, so the next message 1 can
                        // take the following key.
                        dispatch(1);
                        if (retriever != null) {
                            try { retriever.release(); } catch (IOException e) { }
                        }
                    }
                }
                break;
            // Deletes the running job's output and cache entry right away without setting
            // cancelled, then moves the queue on.
            case 2: //drop the current output and its cache entry, then continue with the queue
                if (currentEntity == null) {
                    return;
                }
                File file = new File(currentEntity.name);
                if (file.exists()) {
                    file.delete();
                }
                if (cacheEntities != null) {
                    cacheEntities.remove(buildCacheKey(currentEntity.name, currentEntity.codec));
                }
                if(listener!=null){
                    listener.onCompressCancel(currentEntity);
                }
                currentEntity = null;
                dispatch(1);
                break;
            default:
                break;
        }
    }

    /**
     * The key includes the codec profile, so each CodecEnum value is tried, then the no-codec key.
     * The first entry whose stored name equals filePath is re-keyed under newPath and returned;
     * null means no match.
     */
    public CompressEntity renameEntry(String filePath, String newPath) {
        // Check cached entries of all encoding settings
        for (CodecEnum codecEnum : CodecEnum.values()) {
            String key = buildCacheKey(filePath, codecEnum);
            if (cacheEntities.containsKey(key)) {
                CompressEntity compressEntity = cacheEntities.get(key);
                // The name check confirms that the hashed key really belongs to this path before
                // the entry is moved.
                if (TextUtils.equals(compressEntity.name, filePath)) {
                    cacheEntities.remove(key);
                    compressEntity.name = newPath;
                    cacheEntities.put(buildCacheKey(newPath, codecEnum), compressEntity);
                    // A rename is announced through onCompressFailure with the entity's existing
                    // progress.
                    if(listener!=null){
                        listener.onCompressFailure(compressEntity);
                    }
                    return compressEntity;
                }
            }
        }
        String key = buildCacheKey(filePath, null);
        if (cacheEntities.containsKey(key)) {
            CompressEntity compressEntity = cacheEntities.get(key);
            if (TextUtils.equals(compressEntity.name, filePath)) {
                cacheEntities.remove(key);
                compressEntity.name = newPath;
                cacheEntities.put(buildCacheKey(newPath, null), compressEntity);
                if(listener!=null){
                    listener.onCompressFailure(compressEntity);
                }
                return compressEntity;
            }
        }
        return null;
    }

    /**
     * Unlike renameEntry, this does not stop at the first hit: it removes the entry for every
     * codec profile and for the no-codec key whose name matches, with one cancel callback for
     * each.
     */
    public void removeEntry(String filePath) {
        // Check cached entries of all encoding settings
        for (CodecEnum codecEnum : CodecEnum.values()) {
            String codecKey = buildCacheKey(filePath, codecEnum);
            if (cacheEntities.containsKey(codecKey)) {
                if (TextUtils.equals(cacheEntities.get(codecKey).name, filePath)) {
                    CompressEntity removed = cacheEntities.remove(codecKey);
                    notifyCancel(removed);
                }
            }
        }
        String codecKey = buildCacheKey(filePath, null);
        if (cacheEntities.containsKey(codecKey)) {
            if (TextUtils.equals(cacheEntities.get(codecKey).name, filePath)) {
                CompressEntity removed = cacheEntities.remove(codecKey);
                notifyCancel(removed);
            }
        }
    }
}
