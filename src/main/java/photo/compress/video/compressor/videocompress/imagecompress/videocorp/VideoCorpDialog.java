/*
 * Shows the settings dialog for cropping and compressing one video: setVideo stores the path, crop
 * start and crop duration, and loadVideo fills the name field, reads the file's width and height,
 * and lists the output resolutions offered for them. Choosing a spinner entry shows its size
 * estimate and records it as the selection. Confirming builds an output path, enqueues a
 * CompressEntity with the chosen codec and crop range, and opens TranslatingManagerActivity.
 * loadVideo needs the views bound in onCreate, so setVideo defers loading when it is called before
 * the dialog is first shown.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocorp;

import app.compress.util.CompressUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.rating.model.CompressCount;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.TranslatingManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class VideoCorpDialog extends Dialog implements View.OnClickListener {

    public EditText nameInput;
    public TextView sizeText;
    public String videoPath;
    /**
     * Crop start and crop length as given by the caller, in milliseconds since addOption divides
     * duration by 1000 to get seconds; duration drives the size estimates, so they cover only the
     * cropped part.
     */
    public long startTime;
    public long duration;
    public File videoFile;
    /**
     * Stays null until the spinner reports a selection, and the confirm button does nothing while
     * it is null.
     */
    public ResolutionOption selectedOption;
    public Spinner resolutionSpinner;
    public List<ResolutionOption> options;
    public TextView confirmButton;
    public TextView cancelButton;

    public VideoCorpDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public void setVideo(String path, long startTime, long duration) {
        this.videoPath = path;
        this.startTime = startTime;
        this.duration = duration;
        // nameInput is bound only in onCreate; before the dialog is first shown, loading is left
        // to onCreate, which checks videoPath.
        if (nameInput != null) {
            loadVideo(videoPath);
        }
    }

    public final void loadVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        videoFile = new File(this.videoPath);
        if (!videoFile.exists()) {
            return;
        }
        String name = videoFile.getName();
        // Drops the last four characters to hide the extension, so clip.mp4 shows as clip.
        nameInput.setText(name.substring(0, name.length() - 4));

        CompressUtils.getFileSizeInUnit(videoPath, 3);

        CompressUtils.getFileSizeInUnit(videoPath, 2);

        // Metadata that is missing leaves the fields at their defaults.
        final CompressCount info = new CompressCount();
        info.path = videoPath;

        MediaMetadataRetriever retriever = null;
        // Width, height and duration are parsed only when the retriever returns text; a failure is
        // logged and the remaining fields keep their defaults, and the options are still built
        // afterwards.
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String widthResult = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightResult = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            String timeResult = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(widthResult)) {
                info.width = Integer.parseInt(widthResult);
            }
            if (!TextUtils.isEmpty(heightResult)) {
                info.height = Integer.parseInt(heightResult);
            }
            if (!TextUtils.isEmpty(timeResult)) {
                info.duration = Long.parseLong(timeResult);
            }

        } catch (Exception e) {
            Log.e("VideoCorpDialog", new File(videoPath).getName() + ":" + e.getMessage());
        } finally {
            try { retriever.release(); } catch (IOException e) { }
        }

        // When both sides are 240 or less, including when metadata could not be read, the list is
        // empty and nothing can be selected.
        options = buildOptions(info);

        List<String> spinnerArray = new ArrayList<>();

        for (ResolutionOption resolutionOption : options) {
            // Labels show height first, then width, for example 1280*720 for an entry with width
            // 720 and height 1280.
            spinnerArray.add(resolutionOption.height + "*" + resolutionOption.width);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(adapter);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection replaces the size line with the label text plus that option's
                // estimate.
                sizeText.setText(getContext().getString(R.string.after_compress_size) + options.get(position).sizeText);
                selectedOption = options.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_corp);
        nameInput = findViewById(R.id.et_video_name);
        resolutionSpinner = findViewById(R.id.spinner);
        sizeText = findViewById(R.id.tv_video_size);
        confirmButton = findViewById(R.id.tv_corp);
        cancelButton = findViewById(R.id.tv_corp_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Covers the case where setVideo ran before the dialog was shown, when the views did not
        // yet exist.
        if (!TextUtils.isEmpty(videoPath)) {
            loadVideo(videoPath);
        }
    }

    /**
     * Picks the highest threshold that the shorter side of the frame exceeds, with equal sides
     * treated as landscape, and returns the options in the map's insertion order. For 1920x1080
     * the shorter side 1080 exceeds 960; for 1280x720 it is 720, which is not above 720, so 640 is
     * used.
     */
    public final List buildOptions(CompressCount info) {
        LinkedHashMap<String, ResolutionOption> resolutionMap = new LinkedHashMap<>();


        // Only the highest profile that the shorter side exceeds is added; addOption also adds every lower one.
        if (info.width >= info.height && info.height > 960) {
            addOption(960, info, resolutionMap);
        } else if (info.width < info.height && info.width > 960) {
            addOption(960, info, resolutionMap);
        } else if (info.width >= info.height && info.height > 720) {
            addOption(720, info, resolutionMap);
        } else if (info.width < info.height && info.width > 720) {
            addOption(720, info, resolutionMap);
        } else if (info.width >= info.height && info.height > 640) {
            addOption(640, info, resolutionMap);
        } else if (info.width < info.height && info.width > 640) {
            addOption(640, info, resolutionMap);
        } else if (info.width >= info.height && info.height > 480) {
            addOption(480, info, resolutionMap);
        } else if (info.width < info.height && info.width > 480) {
            addOption(480, info, resolutionMap);
        } else if (info.width >= info.height && info.height > 360) {
            addOption(360, info, resolutionMap);
        } else if (info.width < info.height && info.width > 360) {
            addOption(360, info, resolutionMap);
        } else if (info.width >= info.height && info.height > 320) {
            addOption(320, info, resolutionMap);
        } else if (info.width < info.height && info.width > 320) {
            addOption(320, info, resolutionMap);
        } else if (info.width >= info.height && info.height > 240) {
            addOption(240, info, resolutionMap);
        } else if (info.width < info.height && info.width > 240) {
            addOption(240, info, resolutionMap);
        }
        return new ArrayList(resolutionMap.values());
    }

    /**
     * Adds one entry per CodecEnum constant whose profile is at most the given profile, keyed by
     * profile plus P so a repeated profile keeps only the last constant; returns the same map, or
     * null when no map is given. Profiles under 240 add nothing.
     */
    public final LinkedHashMap<String, ResolutionOption> addOption(int profile, CompressCount info, LinkedHashMap<String, ResolutionOption> resolutionMap) {
        if (resolutionMap == null) {
            return null;
        }
        if (profile >= 240) {
            for (CodecEnum codec : CodecEnum.values()) {
                if (codec.profile <= profile) {
                    if (info != null) {
                        // result[0] and result[1] become the option's width and height, and
                        // result[2] feeds the size estimate.
                        int[] result = CompressUtils.computeVideoSize(
                                info.width, info.height, codec);

                        float sizeKb = 0;
                        // Integer division truncates before rounding: a duration of 65,900 ms
                        // gives 65 seconds.
                        int seconds = Math.round(duration / 1000);
                        // The estimate is seconds times result[2] divided by 8 and by 1024; with
                        // 65 seconds and result[2] of 1,048,576 that is 8,320, and 1024 times it,
                        // 8,519,680, is passed to formatFileSize.
                        sizeKb += seconds * 1F * result[2] / 1024 / 8;
                        String compressSize = CompressUtils.formatFileSize((long) (1024 * sizeKb));
                        resolutionMap.put(codec.profile + "P", new ResolutionOption(
                                codec,
                                result[0],
                                result[1],
                                compressSize));

                    }
                }
            }
        }
        return resolutionMap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_corp:
                // Confirm does nothing while the name field is empty or no resolution is offered.
                if (nameInput != null && nameInput.getText() != null && !TextUtils.isEmpty(nameInput.getText().toString()) && selectedOption != null) {
                    // Only the directory of the generated compressed path is used; the file name
                    // is rebuilt from the vcorp_ prefix, the current time in milliseconds and the
                    // typed name, so a name of clip becomes vcorp_ followed by the millisecond
                    // count and clip.mp4.
                    String tempFileName = CompressUtils.getCompressedPath(videoPath, "vcorp_");
                    File tempFile = new File(tempFileName);

                    String path = tempFile.getParent() + File.separator + "vcorp_" + System.currentTimeMillis() + nameInput.getText().toString();
                    // Appends .mp4 unless the typed name already ends with it, so clip.mp4 is not
                    // doubled.
                    if (!path.endsWith(".mp4")) {
                        path = path + ".mp4";
                    }
                    CompressEntity entity = new CompressEntity(videoPath, path, selectedOption.codec, false);
                    // Start time and duration travel as int. Values above
                    // Integer.MAX_VALUE ms, about 24.8 days, would wrap.
                    entity.startTime = (int) startTime;
                    entity.duration = (int) duration;
                    // The entity is queued before the manager screen opens and is also passed to
                    // it in the intent.
                    CompressInstance.Instance.INSTANCE.instance.enqueue(entity);
                    Intent intent = new Intent(getContext(), TranslatingManagerActivity.class);
                    intent.putExtra("CompressEntity", entity);
                    getContext().startActivity(intent);
                    dismiss();
                }
                break;
            case R.id.tv_corp_cancel:
                dismiss();
                break;
        }
    }

    /**
     * One spinner entry: the codec, the target size from computeVideoSize and the formatted size
     * estimate.
     */
    public class ResolutionOption {
        public CodecEnum codec;
        public int width;
        public int height;
        public String sizeText;

        public ResolutionOption(CodecEnum codec, int width, int height, String compressSize) {
            this.codec = codec;
            this.width = width;
            this.height = height;
            this.sizeText = compressSize;
        }
    }
}
