/*
 * Lets the user choose one output resolution for a batch of selected videos and then queues those
 * videos for compression. onCreate stores the selected paths and requests message 1. The worker
 * handler then reads each video's file size, dimensions and duration, builds Resolution options
 * with estimated output sizes, and posts two UI messages that fill the summary text and the
 * RecyclerView. Tapping a row stores that option in selectedResolution and redraws the list. The
 * compress button turns each video large enough for the chosen profile into a CompressEntity,
 * enqueues them, and opens the compress manager screen. videoInfos, resolutions and
 * selectedResolution are written in dispatchWorkerMessage and read later by the UI-side methods.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.compress.util.CompressUtils;
import app.rating.model.CompressCount;
import app.rating.ui.ListAdapter;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class VideoResolutionActivity extends BaseThreadHandlerActivity implements View.OnClickListener {

    /**
     * Summary line, filled by UI message 1 with the number of selected files and their total size.
     */
    public TextView resolutionDigest;
    public View compressButton;
    public RecyclerView resolutionList;
    public ResolutionAdapter adapter;
    /**
     * Options taken from the LinkedHashMap built in the worker, in CodecEnum declaration order; UI
     * message 2 appends them to the adapter.
     */
    public List<Resolution>  resolutions;
    /**
     * The row shown with a filled circle. The worker presets it to the first option and a row tap
     * replaces it; it stays null when no option exists, and then the compress button does nothing.
     */
    public Resolution        selectedResolution;
    /**
     * One entry per selected path, in selection order, including videos whose metadata could not
     * be read.
     */
    public List<CompressCount> videoInfos;
    public Switch            switchView;
    /**
     * Source paths from the launching intent; when this is null or empty the worker builds nothing
     * and posts no messages.
     */
    public List<String>      selectedPaths;
    // offer resolutions up to the largest video (true) or the smallest one (false)
    public boolean           preferLargest = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.select_resolution);
        Intent intent = getIntent();
        intent.getParcelableArrayListExtra("extra_result_selection");
        // Assigned before sendWhat(1) below, because case 1 of dispatchWorkerMessage reads this
        // list.
        selectedPaths = intent.getStringArrayListExtra("extra_result_selection_path");
        sendWhat(1);
        resolutionDigest = findViewById(R.id.tv_resolution_digest);
        resolutionList = findViewById(R.id.rv_resolution);
        adapter = new ResolutionAdapter(this);
        resolutionList.setAdapter(adapter);
        resolutionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        compressButton = findViewById(R.id.tv_compress);
        compressButton.setOnClickListener(this);
        switchView = findViewById(R.id.switch1);
        // Starts unchecked; checked means each source video is deleted once its compressed copy is done.
        switchView.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_compress) {
            if (selectedResolution == null) {
                return;
            }
            // Stays null until the first video is accepted.
            List<CompressEntity> entities = null;
            if (videoInfos != null && videoInfos.size() > 0) {
                for (int i = 0; i < videoInfos.size(); i++) {
                    CompressCount videoCompressCount = videoInfos.get(i);
                    // Videos whose width or height is smaller than the chosen profile are left out
                    // of the queue.
                    if (videoCompressCount.width < selectedResolution.codec.profile || videoCompressCount.height < selectedResolution.codec.profile) {

                    } else {
                        // The switch is read at click time, and the same delete-source setting
                        // applies to every queued video.
                        boolean deleteSource = switchView.isChecked();
                        // Output path built from the source path with the same prefix that the
                        // manager screen below is opened with.
                        String filename = CompressUtils.getCompressedPath(videoCompressCount.path, "vcompress_");
                        // The duration is read again here rather than taken from videoInfos; a
                        // missing or unparsable value throws, the stack trace is printed, and only
                        // that video is left out.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(videoCompressCount.path);
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            long durationMs = Integer.parseInt(duration);
                            CompressEntity entity = new CompressEntity(videoCompressCount.path, filename, selectedResolution.codec, deleteSource);
                            entity.startTime = 0;
                            // The duration in milliseconds, narrowed to int.
                            entity.duration = (int) durationMs;
                            if (entities == null) {
                                entities = new ArrayList<>();
                            }
                            entities.add(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Release runs even after a failure, and any IOException it throws is
                            // ignored.
                            try { retriever.release(); } catch (IOException e) { }
                        }
                    }
                }
                // Runs once after the loop, with a list that is still null if every video was
                // skipped.
                CompressInstance.Instance.INSTANCE.instance.enqueueAll(entities);
            }
            // The manager screen opens whether or not anything was queued.
            Intent intent = VCompressManagerActivity.createIntent(this, "vcompress_");
            startActivity(intent);
        }
    }

    /**
     * Adds one Resolution to options for each CodecEnum whose profile is at most maxProfile, keyed
     * by profile plus "P", and returns the same map. It returns null if options is null, and
     * leaves the map unchanged if maxProfile is below 240 or videoInfos is null. LinkedHashMap
     * keeps first-insertion order, so a later codec with the same profile would replace the
     * earlier value in place.
     */
    public final LinkedHashMap addResolutionOption(int maxProfile, double originSize, LinkedHashMap options) {
        if (options == null) {
            return null;
        }
        if (maxProfile < 240) {
            return options;
        }
        for (CodecEnum codec : CodecEnum.values()) {
            if (codec.profile <= maxProfile) {
                float finalSize = 0f;
                if (videoInfos != null) {
                    for (CompressCount info : videoInfos) {
                        int[] sizeAndBitrate = CompressUtils.computeVideoSize(info.width, info.height, codec);
                        // Each video adds its whole seconds times element 2 of computeVideoSize,
                        // divided by 8192. duration / 1000 is long division, so 65,400 ms counts
                        // as 65 s, and with an element-2 value of 819,200 that video adds 65 ×
                        // 819200 / 8192 = 6,500.
                        finalSize += Math.round(info.duration / 1000) * 1.0f * sizeAndBitrate[2] / 1024f / 8f;
                    }
                    // originSize is the sum the worker built from getFileSizeInUnit(path, 2) over
                    // all selected files.
                    double scaleRatio = (float) (finalSize / originSize);
                    String key = codec.profile + "P";
                    String label = codec.profile + "P";
                    // The cast truncates toward zero: a ratio of 0.25 gives "-75%", 1.1 gives
                    // "+10%", and exactly 1 gives "-0%".
                    String percent = (scaleRatio > 1 ? "+" : "-") + (int) ((Math.abs(1 - scaleRatio) * 100)) + "%";
                    // The estimate is multiplied by 1024 before formatting, reversing the division
                    // by 1024 above.
                    String tipsText = getString(R.string.after_compress_size) + CompressUtils.formatFileSize((long) (finalSize * 1024));
                    options.put(key, new Resolution(codec, label, percent, tipsText));
                }
            }
        }
        return options;
    }

    /**
     * Binds the Resolution items held in the base ListAdapter's items list into item_resolution
     * rows.
     */
    public class ResolutionAdapter extends ListAdapter {

        public ResolutionAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(VideoResolutionActivity.this)
                    .inflate(R.layout.item_resolution, parent, false);
            return new ResolutionHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResolutionHolder resolutionHolder = (ResolutionHolder) holder;
            // items is null until appendItems runs; a null item leaves the recycled row exactly as
            // it was.
            Resolution resolution = (Resolution) (items == null ? null : items.get(position));
            if (resolution != null) {
                // An empty field skips setText, so a recycled row keeps whatever text it showed
                // before.
                if (!TextUtils.isEmpty(resolution.label)) {
                    resolutionHolder.resolutionText.setText(resolution.label);
                }
                if (!TextUtils.isEmpty(resolution.sizeText)) {
                    resolutionHolder.tipsText.setText(resolution.sizeText);
                }
                if (!TextUtils.isEmpty(resolution.percentText)) {
                    resolutionHolder.percentText.setText(resolution.percentText);
                }
                // The match goes through Resolution.equals, so a row counts as selected when its
                // three texts equal those of selectedResolution.
                if (selectedResolution != null && selectedResolution.equals(resolution)) {
                    resolutionHolder.selectIcon.setImageResource(R.drawable.circle_filled);
                } else {
                    resolutionHolder.selectIcon.setImageResource(R.drawable.circle_outline);
                }
                // Only the 480P codec shows the badge; every other row hides it without keeping
                // its space.
                if (resolution.codec == CodecEnum._480P) {
                    resolutionHolder.bestBadge.setVisibility(View.VISIBLE);
                } else {
                    resolutionHolder.bestBadge.setVisibility(View.GONE);
                }
                // ResolutionHolder.onClick reads this tag to learn which option the row shows.
                resolutionHolder.itemView.setTag(R.id.tag_cache, resolution);
            }
        }
    }

    /**
     * One selectable option: the codec that is passed into each CompressEntity, plus the three
     * texts shown in its row.
     */
    public class Resolution {
        public CodecEnum              codec;
        public String                 label;
        public String                 sizeText;
        public String percentText;

        /**
         * The parameters list percentText before sizeText, the reverse of the field order.
         */
        public Resolution(CodecEnum codec, String label, String percentText, String sizeText) {
            this.codec = codec;
            this.label = label;
            this.sizeText = sizeText;
            this.percentText = percentText;
        }

        /**
         * Compares only label, sizeText and percentText, using the null-safe TextUtils.equals;
         * codec is not compared, and null or any non-Resolution gives false.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof Resolution) {
                Resolution resolution = (Resolution) obj;
                if (TextUtils.equals(label, resolution.label)
                        && TextUtils.equals(sizeText, resolution.sizeText)
                        && TextUtils.equals(percentText, resolution.percentText)) {
                    result = true;
                }
            }
            return result;
        }
    }

    public class ResolutionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //check
        public ImageView selectIcon;
        //type
        public TextView resolutionText;
        //compress
        public TextView tipsText;
        public TextView percentText;
        public View     bestBadge;

        public ResolutionHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.iv_resolution_select);
            resolutionText = itemView.findViewById(R.id.tv_resolution);
            tipsText = itemView.findViewById(R.id.tv_compress_tips);
            percentText = itemView.findViewById(R.id.tv_compress);
            bestBadge = itemView.findViewById(R.id.iv_best);
            // The whole row reacts to taps, not just the circle.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that has never been bound with a non-null item has no tag, so the tap is
            // ignored.
            Object tag = v.getTag(R.id.tag_cache);
            if (tag != null && tag instanceof Resolution) {
                selectedResolution = (Resolution) tag;
                // Rebinds every row so the previous choice's circle goes back to the outline
                // image.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up arrow enabled in onCreate acts like Back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // video info computed: show the digest
            case 1:
                // arg1 is the count of selected paths and obj is the boxed float total from
                // getFileSizeInUnit(path, 3); the worker sets both.
                int selectSize = msg.arg1;
                float infoSize = (float) msg.obj;
                resolutionDigest.setText(getString(R.string.compress_resolution_digest, selectSize, infoSize));
                break;
            // resolution options ready: show them
            case 2:
                // resolutions is empty when the chosen video's shorter side is under 240, and then
                // the list stays blank.
                if (resolutions != null && resolutions.size() > 0) {
                    adapter.appendItems(resolutions);
                }
                break;
        }
    }

    // reads the selected videos' metadata and builds the resolution options off the UI thread
    @Override
    public void dispatchWorkerMessage(Message msg) {
        super.dispatchWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    int selectSize = selectedPaths.size();
                    videoInfos = new ArrayList<CompressCount>();
                    CompressCount minInfo = null;
                    CompressCount maxInfo = null;
                    double originSize = 0;
                    float infoSize = 0;
                    for (String path : selectedPaths) {
                        // Each file is measured twice: unit 3 for the total shown in the digest,
                        // and unit 2 for originSize, which feeds the percent estimate.
                        float pathSize = (float) CompressUtils.getFileSizeInUnit(path, 3);
                        originSize += CompressUtils.getFileSizeInUnit(path, 2);
                        CompressCount videoInfo = new CompressCount();
                        videoInfo.path = path;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(path);
                            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // A missing key leaves that field at CompressCount's initial value; a
                            // parse error or unreadable file is logged, and the video is still
                            // added.
                            if (!TextUtils.isEmpty(width)) {
                                videoInfo.width = Integer.parseInt(width);
                            }
                            if (!TextUtils.isEmpty(height)) {
                                videoInfo.height = Integer.parseInt(height);
                            }
                            if (!TextUtils.isEmpty(duration)) {
                                videoInfo.duration = Long.parseLong(duration);
                            }
                        } catch (Exception e) {
                            Log.e("VideoResolutionActivity", new File(path).getName() + ":" + e.getMessage());
                        }finally {
                            try { retriever.release(); } catch (IOException e) { }
                        }
                        // The first video sets both extremes. Later ones are compared by their
                        // shorter side, and a tie keeps the earlier video. With 1920x1080 then
                        // 720x1280, minInfo is the 720x1280 clip (720) and maxInfo is the
                        // 1920x1080 clip (1080).
                        if (minInfo == null || maxInfo == null) {
                            minInfo = videoInfo;
                            maxInfo = minInfo;
                        } else {
                            int minSize = minInfo.width > minInfo.height ? minInfo.height : minInfo.width;
                            int maxSize = maxInfo.width > maxInfo.height ? maxInfo.height : maxInfo.width;
                            int nowSize = videoInfo.width > videoInfo.height ? videoInfo.height : videoInfo.width;
                            if (nowSize < minSize) {
                                minInfo = videoInfo;
                            }
                            if (nowSize > maxSize) {
                                maxInfo = videoInfo;
                            }
                        }
                        videoInfos.add(videoInfo);
                        infoSize += pathSize;
                    }

                    // preferLargest defaults to true, so the options reach up to the largest clip,
                    // and onClick then drops the clips too small for the chosen profile.
                    CompressCount selectInfo = preferLargest ? maxInfo : minInfo;

                    LinkedHashMap options = new LinkedHashMap();

                    // offer every step up to the largest one that fits the shorter side of the chosen video
                    if (selectInfo.width >= selectInfo.height && selectInfo.height >= 960) {
                        addResolutionOption(960, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 960) {
                        addResolutionOption(960, originSize, options);
                    } else if (selectInfo.width >= selectInfo.height && selectInfo.height >= 720) {
                        addResolutionOption(720, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 720) {
                        addResolutionOption(720, originSize, options);
                    } else if (selectInfo.width >= selectInfo.height && selectInfo.height >= 640) {
                        addResolutionOption(640, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 640) {
                        addResolutionOption(640, originSize, options);
                    } else if (selectInfo.width >= selectInfo.height && selectInfo.height >= 480) {
                        addResolutionOption(480, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 480) {
                        addResolutionOption(480, originSize, options);
                    } else if (selectInfo.width >= selectInfo.height && selectInfo.height >= 360) {
                        addResolutionOption(360, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 360) {
                        addResolutionOption(360, originSize, options);
                    } else if (selectInfo.width >= selectInfo.height && selectInfo.height >= 320) {
                        addResolutionOption(320, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 320) {
                        addResolutionOption(320, originSize, options);
                    } else if (selectInfo.width >= selectInfo.height && selectInfo.height >= 240) {
                        addResolutionOption(240, originSize, options);
                    } else if (selectInfo.width < selectInfo.height && selectInfo.width >= 240) {
                        addResolutionOption(240, originSize, options);
                    }

                    // The values come out in insertion order, and the first one becomes the
                    // default selection.
                    resolutions = new ArrayList<Resolution>(options.values());
                    if (resolutions != null && resolutions.size() > 0) {
                        selectedResolution = resolutions.get(0);
                    }
                    // Message 1 carries the digest values, and message 2 then tells the UI side to
                    // show the options.
                    Message message = obtainUiMessage(1);
                    message.obj = infoSize;
                    message.arg1 = selectSize;
                    message.sendToTarget();
                    obtainUiMessage(2).sendToTarget();
                }
                break;
        }
    }
}
