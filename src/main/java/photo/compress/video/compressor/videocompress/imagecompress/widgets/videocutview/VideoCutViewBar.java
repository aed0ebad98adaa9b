/*
 * Draws a horizontally scrollable strip of video thumbnails with a white selection frame whose two
 * handles choose a start and a length inside a window of at most maxTime. Thumbnails live in a
 * doubly linked list of FrameNode objects, each covering frameDurationMs times the speed factor of
 * video time; currentNode is the node at the left edge and scrollOffset is the pixel shift within
 * it. onDraw and updateScroll grow the list at either end and queue each new node in
 * pendingFrames, and a FrameLoader thread started in the constructor takes them in order, fills
 * their bitmaps through getFrame and requests a redraw. setVideoPath gives the retriever its data
 * source and reads size, rotation and duration, then setMaxTime resets the selection and clears
 * the list. Listener callbacks report the selected start in video milliseconds and the selection
 * length.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview;

import app.media.video.editor.core.common.ui.outline.FrameNode;
import app.media.video.editor.core.common.ui.outline.MetadataRetriever;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;

public abstract class VideoCutViewBar extends View {
    /**
     * Positive values mean the content has moved left; updateScroll brings it back within one
     * frame width by moving currentNode.
     */
    public int scrollOffset;//滚动距离
    public float lastTouchX;
    /**
     * Drawn at x = -scrollOffset, with its predecessor drawn one frame width further left.
     */
    public FrameNode currentNode;
    public String videoPath;
    public int videoWidth;
    public int videoHeight;
    /**
     * Head and tail of the node list; updateScroll unlinks nodes past them and recycles their
     * bitmaps as the strip scrolls.
     */
    public FrameNode firstNode;
    public FrameNode lastNode;
    /**
     * Equals measured height times aspectRatio divided by scaleDivisor, so each thumbnail keeps
     * the video's shape.
     */
    public float frameWidthPx;//宽度
    public float aspectRatio;//宽高比
    public boolean stopped;
    /**
     * Set when metadata cannot be read; drawing and scrolling then stop, the loader thread exits
     * and getFrame returns a blank bitmap.
     */
    public boolean loadFailed;
    public long durationMs;
    public int rotation;
    /**
     * The speed factor converts selection time into video time and stretches the video time each
     * thumbnail covers.
     */
    public VideoSpeed speed = VideoSpeed.SPEED_L2;
    public int scaleDivisor = 1;
    public VelocityTracker velocityTracker;//速度追踪器
    /**
     * Selection milliseconds spanned by the full view width; onMeasure derives frameDurationMs so
     * that this span fits the width exactly.
     */
    public int    maxTime  = 15 * 1000;
    public long   frameDurationMs = 1 * 1000;
    public float  maxProgress = 15 * 1000;//目标最多选择的总长度
    /**
     * Both are in selection milliseconds and become pixels as width / maxTime * value.
     */
    public float  startX = 0, endX = maxProgress;//具体的选中的起始结束位置
    public boolean dragging;
    /**
     * Tells which handle is being dragged while dragging is true: true for the end handle, false
     * for the start handle.
     */
    public boolean dragEnd = false;
    public MetadataRetriever retriever = getMetadataRetriever();
    /**
     * FIFO queue of nodes that still need a bitmap, shared with FrameLoader; every access locks
     * the list itself.
     */
    public ArrayList<FrameNode> pendingFrames = new ArrayList<>();

    public VideoCropViewBarListener listener;


    public VideoCutViewBar(Context context) {
        this(context,  null);
    }

    public VideoCutViewBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VideoCutViewBar(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        FrameLoader frameLoader = new FrameLoader();
        frameLoader.start();
    }

    /**
     * Applies the pending scrollOffset: it refuses scrolls past the start or end of the video,
     * otherwise moves currentNode by at most one frame, then reports the new start time.
     */
    public final void updateScroll() {


        if (loadFailed) {
            return;
        }
        // At the time-0 frame, a further rightward scroll (negative offset) is cancelled.
        if ((currentNode != null && currentNode.timeMs == 0 && scrollOffset < 0)) {
            scrollOffset = 0;
            if (listener != null) {
                float value = currentNode == null ? 0 : ((float) scrollOffset / frameWidthPx) * frameDurationMs * speed.getSpeed() + currentNode.timeMs;
                long startMs = (long) (value + startX * speed.getSpeed());
                listener.onChanged(startMs);
            }
            return;
        }
        // This branch and the next two stop forward scrolling once the list end, the current
        // frame, or the current frame plus the selection would pass durationMs.
        if ((durationMs != 0 && lastNode != null && lastNode.timeMs + frameDurationMs * speed.getSpeed() > durationMs && scrollOffset > 0)) {
            scrollOffset = 0;
            if (listener != null) {
                float value = currentNode == null ? 0 : ((float) scrollOffset / frameWidthPx) * frameDurationMs * speed.getSpeed() + currentNode.timeMs;
                long startMs = (long) (value + startX * speed.getSpeed());
                listener.onChanged(startMs);
            }
            return;
        } else if ((durationMs != 0 && currentNode != null && currentNode.timeMs + frameDurationMs * speed.getSpeed() > durationMs && scrollOffset > 0)) {
            scrollOffset = 0;
            if (listener != null) {
                float value = currentNode == null ? 0 : ((float) scrollOffset / frameWidthPx) * frameDurationMs * speed.getSpeed() + currentNode.timeMs;
                long startMs = (long) (value + startX * speed.getSpeed());
                listener.onChanged(startMs);
            }
            return;
        } else if ((currentNode != null && currentNode.timeMs + ((endX - startX) * speed.getSpeed()) + frameDurationMs * speed.getSpeed() > durationMs && scrollOffset > 0)) {
            scrollOffset = 0;
            if (listener != null) {
                float value = currentNode == null ? 0 : ((float) scrollOffset / frameWidthPx) * frameDurationMs * speed.getSpeed() + currentNode.timeMs;
                long startMs = (long) (value + startX * speed.getSpeed());
                listener.onChanged(startMs);
            }
            return;
        }
        if (currentNode == null)
            return;
        // Only one frame step is taken per call; any offset left over waits for the next call.
        if (frameWidthPx >= 0 && scrollOffset > (int) frameWidthPx) {

            // Takes the same lock that onDraw holds while it reads and links currentNode.prev.
            synchronized (currentNode) {
                // At the list end, a node one frame step later is linked on and queued for
                // loading.
                if (currentNode.next == null) {
                    FrameNode frameNode = new FrameNode();
                    frameNode.timeMs = (long) (currentNode.timeMs + frameDurationMs * speed.getSpeed());
                    frameNode.prev = currentNode;
                    currentNode.next = frameNode;

                    // Only nodes that start within the video may become the tail.
                    if (frameNode.timeMs <= durationMs) {
                        if (lastNode == null) {
                            lastNode = frameNode;
                        } else {
                            synchronized (lastNode) {
                                if (lastNode.timeMs < frameNode.timeMs) {
                                    frameNode.prev = lastNode;
                                    lastNode.next = frameNode;
                                    lastNode = frameNode;
                                }
                            }
                        }
                    }

                    synchronized (pendingFrames) {
                        pendingFrames.add(frameNode);
                    }

                }
                currentNode = currentNode.next;
                // Once the head lies two or more nodes before the new current node, it is
                // recycled, so one node stays to the left for onDraw to draw at slot -1.
                if (firstNode != null && currentNode != firstNode.next && currentNode.timeMs > firstNode.timeMs) {
                    recycleFirst();
                }

            }
            // Keeps the on-screen position continuous: the shift just moved into currentNode is
            // taken off the offset.
            scrollOffset -= frameWidthPx;
        } else if (frameWidthPx >= 0 && scrollOffset < -(int) frameWidthPx && currentNode.timeMs != 0) {

            synchronized (currentNode) {
                if (currentNode.prev == null) {
                    FrameNode frameNode = new FrameNode();
                    frameNode.timeMs = (long) (currentNode.timeMs - frameDurationMs * speed.getSpeed());
                    // A node before time 0 is not created; the scroll is cancelled instead.
                    if (frameNode.timeMs < 0) {
                        scrollOffset = 0;
                        return;
                    }
                    frameNode.next = currentNode;
                    currentNode.prev = frameNode;
                    if (firstNode == null) {
                        firstNode = frameNode;
                    } else {
                        synchronized (firstNode) {
                            if (firstNode.timeMs > frameNode.timeMs) {
                                frameNode.next = firstNode;
                                firstNode.prev = frameNode;
                                firstNode = frameNode;
                            }
                        }
                    }

                    synchronized (pendingFrames) {
                        pendingFrames.add(frameNode);
                    }

                }
                currentNode = currentNode.prev;
                // Drops the tail node so the list does not grow while scrolling back; onDraw
                // relinks nodes ahead as it needs them.
                recycleLast();
            }
            scrollOffset += frameWidthPx;
        }
        if (listener != null) {
            // Example: offset 60 px on a 120 px frame, frame 1000 ms, speed 1, node at 3000 gives
            // 3500, then startX times speed is added.
            float value = currentNode == null ? 0 : ((float) scrollOffset / frameWidthPx) * frameDurationMs * speed.getSpeed() + currentNode.timeMs;
            long startMs = (long) (value + startX * speed.getSpeed());
            listener.onChanged(startMs);
        }
    }

    /**
     * Unlinks the head, recycles its bitmap and promotes the second node; a one-node list is left
     * as it is.
     */
    public final void recycleFirst() {
        if (firstNode == null)
            return;

        synchronized (firstNode) {
            FrameNode frameNode = firstNode.next;
            if (frameNode == null) {
                return;
            }
            frameNode.prev = null;
            firstNode.prev = null;
            firstNode.next = null;
            if (firstNode.bitmap != null && !firstNode.bitmap.isRecycled()) {
                firstNode.bitmap.recycle();
                firstNode.bitmap = null;
            }
            firstNode = frameNode;
        }
    }

    /**
     * Mirror of recycleFirst for the tail: unlinks it, recycles its bitmap and promotes its
     * predecessor.
     */
    public final void recycleLast() {
        if (lastNode == null)
            return;

        synchronized (lastNode) {
            FrameNode frameNode = lastNode.prev;
            if (frameNode == null) {
                return;
            }
            frameNode.next = null;
            lastNode.prev = null;
            lastNode.next = null;
            if (lastNode.bitmap != null && !lastNode.bitmap.isRecycled()) {
                lastNode.bitmap.recycle();
                lastNode.bitmap = null;
            }
            lastNode = frameNode;
        }
    }


    /**
     * Drops every frame so the next onDraw rebuilds the strip from time 0; an empty list returns
     * at once.
     */
    public final void clearFrames() {
        if (firstNode == null) {
            return;
        }
        synchronized (pendingFrames) {
            pendingFrames.clear();
        }
        // The old head is kept so the list can still be walked after the shared pointers are
        // nulled.
        FrameNode start = firstNode;
        FrameNode current = currentNode;
        if (current != null) {
            // Resets under the currentNode lock, which onDraw and updateScroll also take while
            // linking nodes.
            synchronized (current) {
                currentNode = null;
                firstNode = null;
                lastNode = null;
                scrollOffset = 0;
            }
        }
        // Recycles each bitmap and cuts both links, so no node keeps its neighbours alive.
        while (start != null) {
            if (start.bitmap != null && !start.bitmap.isRecycled()) {
                start.bitmap.recycle();
            }
            FrameNode next = start.next;
            start.next = null;
            if (next != null) {
                next.prev = null;
            }
            start = next;
        }
        invalidate();
    }

    public VideoSpeed getCurrentSpeed() {
        return speed;
    }

    /**
     * Ensures that a current node and its predecessor exist, then draws frames left to right while
     * extending the list and queueing new nodes, and finally draws the selection frame over them.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadFailed) {
            return;
        }
        if (currentNode == null) {
            currentNode = new FrameNode();
            currentNode.timeMs = 0;
            synchronized (pendingFrames) {
                pendingFrames.add(currentNode);
            }
            firstNode = currentNode;
            synchronized (pendingFrames) {
                pendingFrames.add(currentNode);
            }
        }
        frameWidthPx = (getMeasuredHeight() * aspectRatio) / scaleDivisor;
        // Example: width 1080 and frame 120 give 9 + 2 = 11; with the loop starting at -1, partial
        // frames at both edges are covered during scrolling.
        int frameCount = (int) (getMeasuredWidth() / frameWidthPx) + 2;
        FrameNode start;
        synchronized (currentNode) {
            // A missing predecessor is created one frame step earlier, clamped at 0, and queued
            // for loading.
            start = currentNode.prev;
            if (start == null) {
                start = new FrameNode();
                start.timeMs = (long) (currentNode.timeMs - frameDurationMs * speed.getSpeed());
                if (start.timeMs <= 0) {
                    start.timeMs = 0;

                }
                start.next = currentNode;
                currentNode.prev = start;
                if (firstNode == null) {
                    firstNode = start;
                } else {
                    synchronized (firstNode) {
                        if (firstNode.timeMs > start.timeMs) {
                            start.next = firstNode;
                            firstNode.prev = start;
                            firstNode = start;
                        }
                    }
                }

                synchronized (pendingFrames) {
                    pendingFrames.add(start);
                }

            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect originRect = null;
        Rect destRect = null;
        for (int i = -1; i < frameCount; i++) {
            // A node whose bitmap is still loading leaves its slot empty.
            final Bitmap bitmap = start == null ? null : start.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // Example: frame 120, offset 30, slot 0 spans -30 to 90.
                int left = (int) (frameWidthPx * i - scrollOffset);
                int right = (int) (frameWidthPx * (i + 1) - scrollOffset);
                originRect = null;
                // For the last, partial frame both the destination and the source are cut to the
                // remaining video; with start 9000, duration 9500, step 1000 and width 120, both
                // are 60 px wide.
                if (start.timeMs + frameDurationMs * speed.getSpeed() > durationMs) {//最后一帧
                    right = (int) (left + (frameWidthPx * (durationMs - start.timeMs)) / (frameDurationMs * speed.getSpeed()));
                    int originRight  = (int) ((frameWidthPx * (durationMs - start.timeMs)) / (frameDurationMs * speed.getSpeed()));
                    originRect = new Rect(0, 0, originRight, getMeasuredHeight());
                }

                destRect = new Rect(left, 0, right, getMeasuredHeight());
                canvas.drawBitmap(bitmap, originRect, destRect, paint);

            }
            if (start != null) {
                // Frames past the end of the video are not drawn.
                if (start.timeMs > durationMs) {

                    break;
                }
                FrameNode last = start;
                FrameNode next = last.next;
                if (next == null) {
                    // 新帧只加入加载队列，本轮仍停留在当前帧
                    next = new FrameNode();
                    next.timeMs = (long) (last.timeMs + frameDurationMs * speed.getSpeed());
                    last.next = next;
                    next.prev = last;

                    // The tail is moved forward under the currentNode lock, the same lock
                    // updateScroll uses.
                    if (next.timeMs <= durationMs) {
                        synchronized (currentNode) {
                            if (lastNode == null) {
                                lastNode = last;
                            } else {
                                synchronized (lastNode) {
                                    if (lastNode.timeMs < last.timeMs) {
                                        last.prev = lastNode;
                                        lastNode.next = last;
                                        lastNode = last;
                                    }
                                }
                            }
                        }

                        synchronized (pendingFrames) {
                            pendingFrames.add(next);
                        }

                    }

                } else {
                    start = next;
                }
            }

        }



        // Example: width 1080, maxTime 15000 and startX 5000 give 360 px.
        int startPix = (int) ((float)getMeasuredWidth() / maxTime * startX);
        int endPix = (int) ((float)getMeasuredWidth() / maxTime * endX);
        paint.setColor(0xffffffff);
        // Each handle is a 30 px white bar across the full height, and 10 px bars along the top
        // and bottom join the two handles.
        canvas.drawRect(new Rect(startPix + 0, 0, startPix + 30, getMeasuredHeight()), paint);
        canvas.drawRect(new Rect(startPix + 0, 0, endPix + 0, 10), paint);
        canvas.drawRect(new Rect(endPix - 30, 0, endPix + 0, getMeasuredHeight()), paint);
        canvas.drawRect(new Rect(startPix + 0, getMeasuredHeight() - 10, endPix + 0, getMeasuredHeight()), paint);


        paint.setColor(Color.BLACK);
        // Four short black lines, 10 px apart, mark each handle as a grip.
        canvas.drawLine(startPix  + 6, getMeasuredHeight() / 2 - 10 * 1, startPix + 30 - 6, getMeasuredHeight() / 2 - 10 * 1, paint);
        canvas.drawLine(startPix  + 6, getMeasuredHeight() / 2 - 10 * 0, startPix + 30 - 6, getMeasuredHeight() / 2 - 10 * 0, paint);
        canvas.drawLine(startPix  + 6, getMeasuredHeight() / 2 + 10 * 1, startPix + 30 - 6, getMeasuredHeight() / 2 + 10 * 1, paint);
        canvas.drawLine(startPix  + 6, getMeasuredHeight() / 2 + 10 * 2, startPix + 30 - 6, getMeasuredHeight() / 2 + 10 * 2, paint);


        canvas.drawLine(endPix  - 6, getMeasuredHeight() / 2 - 10 * 1, endPix - 30 + 6, getMeasuredHeight() / 2 - 10 * 1, paint);
        canvas.drawLine(endPix  - 6, getMeasuredHeight() / 2 - 10 * 0, endPix - 30 + 6, getMeasuredHeight() / 2 - 10 * 0, paint);
        canvas.drawLine(endPix  - 6, getMeasuredHeight() / 2 + 10 * 1, endPix - 30 + 6, getMeasuredHeight() / 2 + 10 * 1, paint);
        canvas.drawLine(endPix  - 6, getMeasuredHeight() / 2 + 10 * 2, endPix - 30 + 6, getMeasuredHeight() / 2 + 10 * 2, paint);

    }

    /**
     * Keeps frameDurationMs = maxTime / (width / frameWidth); for example 15000 / (1080 / 120) =
     * 1666 ms per thumbnail.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio != 0) {
            frameWidthPx = (getMeasuredHeight() * aspectRatio) / scaleDivisor;
        }
        if (frameWidthPx != 0)
            frameDurationMs = (long) (maxTime / (getMeasuredWidth() / frameWidthPx));
    }

    /**
     * Every event is consumed. A press within 30 px of a handle starts a handle drag; any other
     * press scrolls the strip with a velocity tracker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {//重写该方法，接收事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (listener != null) {
                    listener.onChangeStart();
                }

                int startPix = (int) ((float)getMeasuredWidth() / maxTime * startX);
                int endPix = (int) ((float)getMeasuredWidth() / maxTime * endX);
                // The start handle is tested first, so when the handles overlap the start handle
                // wins.
                if (lastTouchX >= startPix - 30 && lastTouchX <= startPix + 30) {
                    dragging = true;
                    dragEnd = false;
                } else if (lastTouchX <= endPix + 30 && lastTouchX >= endPix - 30) {
                    dragging = true;
                    dragEnd = true;
                } else {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (dragEnd) {
                        // Dividing the pixel delta by pixels per millisecond converts it to time;
                        // at 1080 px and 15000 ms, a 36 px move to the right adds 500 ms.
                        endX = endX - (lastTouchX - event.getX()) / ((float)getMeasuredWidth() / maxTime);
                        // The handles stay at least 1500 ms apart, and the selection stays within
                        // 0 and maxProgress.
                        if (endX <= startX + 1500)
                            endX = startX + 1500;

                        if (endX > maxProgress)
                            endX = maxProgress;
                    } else {
                        startX = startX - (lastTouchX - event.getX()) / ((float)getMeasuredWidth() / maxTime);
                        if (startX + 1500 >= endX)
                            startX = endX - 1500;
                        if (startX < 0)
                            startX = 0;
                    }

                    if (listener != null) {
                        // The reported start is the video time at the left edge plus startX scaled
                        // by speed.
                        float value = currentNode == null ? 0 : currentNode.timeMs + ((float) scrollOffset / frameWidthPx) * frameDurationMs * speed.getSpeed();
                        long startMs = (long) (value + startX * speed.getSpeed());
                        listener.onChanged(startMs, (long) (endX - startX));
                    }

                } else {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    scrollOffset += (int) (lastTouchX - event.getX()); //手指左移为正，右移为负

                    updateScroll();
                }


                // Saved so the next move applies only the new delta.
                lastTouchX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onChangeEnd();
                }
                if (dragging) {
                    dragging = false;
                }
                break;
        }
        return true;
    }

    /**
     * Refits the frame step to the width, sets maxProgress to the smaller of maxTime and duration
     * / speed, selects the whole range, notifies the listener and clears the frames for a rebuild.
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        if (frameWidthPx != 0)
            frameDurationMs = (long) (maxTime / (getMeasuredWidth() / frameWidthPx));

        // Example: duration 20000 and speed 2 give 10000, which is below 15000, so maxProgress
        // becomes 10000.
        if ((float) durationMs / speed.getSpeed() > maxTime) {
            maxProgress = maxTime;
        } else {
            maxProgress = (float) durationMs / speed.getSpeed();
        }
        endX = maxProgress;
        startX = 0;
        if (listener != null) {
            listener.onChanged(0, (long) (endX - startX));
        }
        clearFrames();
    }

    public void setOnVideoCropViewBarListener(VideoCropViewBarListener listener) {
        this.listener = listener;
    }

    /**
     * Same reset as setMaxTime, except that frameDurationMs is left as it is.
     */
    public void setSpeed(VideoSpeed speed) {
        this.speed = speed;
        if ((float) durationMs / speed.getSpeed() > maxTime) {
            maxProgress = maxTime;
        } else {
            maxProgress = (float) durationMs / speed.getSpeed();
        }
        endX = maxProgress;
        startX = 0;
        if (listener != null) {
            listener.onChanged(0, (long) (endX - startX));
        }
        clearFrames();
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // A failed load ended the loader, so a new path starts it again.
        if (loadFailed) {
            loadFailed = false;
            new FrameLoader().start();
        }
        // Frames queued for the previous video are dropped before its nodes are freed.
        synchronized (pendingFrames) {
            pendingFrames.clear();
        }
        clearFrames();
        try {
            retriever.setDataSource(videoPath);
            // A missing or non-numeric value makes parseInt throw, and the catch turns that into a
            // load failure.
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            // At 90 or 270 degrees, width and height are swapped so thumbnails match the displayed
            // orientation.
            if (rotation % 180 != 0) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }

            if (maxProgress > durationMs * speed.getSpeed()) {
                maxProgress = durationMs * speed.getSpeed();
                endX =  maxProgress;
            }

            if (listener != null) {
                listener.onChanged(0, (long) (endX - startX));
            }

            aspectRatio = (float) videoWidth / videoHeight;

            frameWidthPx = (getMeasuredHeight() * aspectRatio) / scaleDivisor;
            // A zero duration or size counts as a failure even though parsing succeeded.
            if (durationMs == 0 || videoWidth == 0 || videoHeight == 0) {
                loadFailed = true;
                if (listener != null) {
                    listener.onError("failed to load metadata");
                }
                return;
            }
            // Passing the duration makes the view width span the whole video; this also resets the
            // selection and frames.
            setMaxTime((int) durationMs);

        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
            if (listener != null) {
                String errMessage = e.getMessage() == null ? "not error message" : e.getMessage();
                Log.i("VideoCorpFragment", "onError " + errMessage);
                listener.onError(errMessage);
            }

        }

    }

    public abstract MetadataRetriever getMetadataRetriever();


    /**
     * Converts milliseconds to the microseconds the retriever takes and asks for a bitmap one
     * frame wide with the video's aspect ratio.
     */
    public Bitmap getFrame(long time) {
        if (loadFailed) {
            return Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        }
        return retriever.getFrameAtTime(time * 1000, (int) frameWidthPx, (int) (frameWidthPx / aspectRatio));
    }

    /**
     * onChanged(start) reports scrolling; the two-argument form reports handle drags and resets
     * with the selection length.
     */
    public interface VideoCropViewBarListener {
        void onChangeStart();

        void onChanged(long startTimeMs);

        void onChanged(long startTimeMs, long duration);

        void onChangeEnd();

        void onError(String message);
    }

    /**
     * Polls pendingFrames in a loop, taking the oldest node first. Emptiness is checked again
     * under the lock because the view thread may clear the queue in between. postInvalidate is
     * used because this thread is not the UI thread.
     */
    public class FrameLoader extends Thread {

        public void run() {// 线程体
            while (!stopped) {
                if (loadFailed) {
                    return;
                }
                boolean empty;
                synchronized (pendingFrames) {
                    empty = pendingFrames.isEmpty();
                }
                if (!empty) {
                    FrameNode task = null;
                    synchronized (pendingFrames) {
                        if (!pendingFrames.isEmpty()) {
                            task = pendingFrames.remove(0);
                        }
                    }
                    if (task != null) {
                        task.bitmap = getFrame(task.timeMs);
                        postInvalidate();
                    }
                }

            }
        }

    }
}
