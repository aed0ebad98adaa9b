/*
 * Takes the video paths picked on an earlier screen, reads each video's width, height and
 * duration, lists them, and queues one audio conversion per video. onCreate calls sendWhat(1),
 * which runs the metadata pass in dispatchWorkerMessage. That pass stores its finished list in
 * items and calls sendUiMessage(1), so dispatchMessage hands the list to the adapter. The confirm
 * button, or the settings dialog closing with result 1, runs startConversion. It enqueues one
 * CompressEntity per item on the shared CompressInstance and opens VCompressManagerActivity with
 * the "video2audio_" prefix.
 */
package photo.compress.video.compressor.videocompress.imagecompress.video2audio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextJoiner;
import app.compress.util.CompressUtils;
import app.media.picker.PickResult;
import app.rating.model.CompressCount;
import app.rating.ui.ListAdapter;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.VCompressManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class Video2AudioActivity extends BaseThreadHandlerActivity implements View.OnClickListener {

    //5个部件
    public RecyclerView recyclerView;
    public View audioFormatView;
    public View addFileView;
    public View confirmView;
    public AudioFileAdapter adapter;

    //数据集
    public List<String> selectedPaths;
    /**
     * Written once by the worker pass as a finished list, then read by the adapter and by
     * startConversion. It stays null until that pass completes, so confirm does nothing before
     * then.
     */
    public List<CompressCount> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2_audio);
        //显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        // These calls assume the activity theme supplies an action bar. getSupportActionBar
        // returns null otherwise.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.video_to_audio);
		//从Intent取视频路径, 串行获取视频的信息.
        selectedPaths = PickResult.getPaths(getIntent());
        // Starts the metadata pass in dispatchWorkerMessage. Its results reach the list through case 1
        // of dispatchMessage.
        sendWhat(1);
		//找组件.

        recyclerView    = findViewById(R.id.rv_translist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AudioFileAdapter(this);
        recyclerView.setAdapter(adapter);
        audioFormatView = findViewById(R.id.tv_audio_fmt_set);
        audioFormatView.setOnClickListener(this);
        addFileView  = findViewById(R.id.ll_addfile);
        addFileView.setOnClickListener(this);
        confirmView = findViewById(R.id.tv_confrim);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The base handler runs before this activity's own case.
        super.dispatchMessage(msg);
        switch (msg.what)
        {
            case 1:
                {
                    // If a message arrives before items is set, the adapter is left as it is.
                    if (items != null){
                        adapter.setItems(items);
                    }
                }
                break;
        }
    }

	@Override
	public void dispatchWorkerMessage(Message msg) {
            super.dispatchWorkerMessage(msg);
            switch (msg.what)
            {
                case 1:
                    {
                        // A missing or empty pick skips the pass entirely. In that case no UI
                        // message is sent and the list stays empty.
                        // The list is filled aside and handed over whole, so the UI thread never
                        // reads it while this pass adds to it.
                        if (selectedPaths != null && selectedPaths.size() > 0){
                            List<CompressCount> found = new ArrayList<>();
                            for (String path: selectedPaths){
                                CompressUtils.getFileSizeInUnit(path, 3);
                                CompressCount compressCount = new CompressCount();
                                compressCount.path = path;
                                // One retriever is made per file and released in finally, whether
                                // or not reading succeeded.
                                MediaMetadataRetriever retriever = null;
                                try {
                                    retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(path);
                                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    // A missing or empty value leaves that field at its default. A
                                    // non-numeric value throws, is logged below, and skips the
                                    // remaining keys: a bad width leaves height and duration
                                    // unread.
                                    if (!TextUtils.isEmpty(widthStr)){
                                        compressCount.width = Integer.parseInt(widthStr);
                                    }
                                    if (!TextUtils.isEmpty(heightStr)){
                                        compressCount.height = Integer.parseInt(heightStr);
                                    }
                                    if (!TextUtils.isEmpty(durationStr)){
                                        compressCount.duration = Long.parseLong(durationStr);
                                    }
                                }
                                catch (Exception exp){
                                    // The log names only the file. The item is still added below,
                                    // with whatever fields were set before the error.
                                    Log.e(Video2AudioActivity.class.getSimpleName(), (new File(path)).getName() + ":" + exp.getMessage());
                                }
                                finally {
                                    try { retriever.release(); } catch (IOException e) { }
                                }
                                found.add(compressCount);
                            }
                            items = found;

                            // Uses the same what code, 1, that dispatchMessage handles.
                            sendUiMessage(1);
                        }
                    }
                    break;
            }
	}
	public final void startConversion(){
	    // With no items, nothing is queued and no screen is opened.
	    if (items != null && items.size() > 0){
	        List<CompressEntity> list = null;
            for (CompressCount video:items){
                // An .m4a path under DCIM/compress is built from the source name. Only its parent
                // directory is used below, so the name part has no effect on the output.
                String destPath = video.path;
                if (TextUtils.isEmpty(destPath)){
                    destPath = null;
                }else{
                    File file = new File(destPath);
                    //源文件名.
                    String srcFileName = file.getName();
                    if (srcFileName.endsWith("\\.mp3") ||
                            srcFileName.endsWith("\\.aac") ||
                            srcFileName.endsWith("\\.wav"))
                    {
                        //去扩展名.
                        int length = srcFileName.length();
                        srcFileName = srcFileName.substring(0,length - 4);
                    }
                    destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                            File.separator + "compress" +
                            File.separator + srcFileName + ".m4a"; //导出为m4a;
                }

                //源文件
                File srcFile = new File(video.path);
                //目标目录
                String dir4Dest = new File(destPath).getParent();
                // Example: /sdcard/Movies/clip.mp4 gives DCIM/compress/video2audio_clip.mp4, which
                // the next step turns into video2audio_clip.aac.
                String dest = dir4Dest + File.separator
                        + "video2audio_" + srcFile.getName();
                if (dest.endsWith(".mp4")){
                    dest = dest.substring(0, dest.length() - 4) + ".aac";
                }
                // Names that still don't end in .aac, such as video2audio_clip.mov, are passed to
                // TextJoiner.join together with ".aac".
                if (!dest.endsWith(".aac")){
                    dest = TextJoiner.join(dest, ".aac");
                }
                // list stays null until the first entity. Because items is non-empty here, list is
                // always set before enqueueAll.
                CompressEntity compressEntity = new CompressEntity(video.path, dest,
                        2);
                if (list == null){
                    list = new ArrayList<>();
                }
                list.add(compressEntity);
            }
            CompressInstance.Instance.INSTANCE.instance.enqueueAll(list);
            // The manager screen gets the same video2audio_ prefix that starts every output name
            // above.
            startActivity(VCompressManagerActivity.createIntent(Video2AudioActivity.this, "video2audio_"));
        }

    }
	@Override
	public void onClick(View v) {
		final int resId = v.getId();
		switch(resId)
		{
            case R.id.item_video2audio:
            case R.id.tv_audio_fmt_set:
                    {
                        // The result is read only when the dialog closes. Result 1 starts the
                        // conversion; any other result does nothing.
                        final AudioSettingDialog dialog = new AudioSettingDialog(this);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog1) {
                                if (dialog.getResult() == 1){
                                    Video2AudioActivity.onAudioSettingsChanged(Video2AudioActivity.this);
                                }
                            }
                        });
                        dialog.show();
                    }
                break;
            case R.id.ll_addfile:
                    {
                        // Adding a file only closes this screen, with no result set.
                        finish();
                    }
                break;
            case R.id.tv_confrim:
                    {
                        startConversion();
                    }
                break;
		}
	}

	public static void onAudioSettingsChanged(Video2AudioActivity activity){
	    activity.startConversion();
    }

	public void exit() {
		finish();
    }

	@Override
	public void onBackPressed()
	{
		// Back and the toolbar home button both end here and close the screen.
		exit();
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {    // back button
        	onBackPressed();
        	return true;
        }
		return super.onOptionsItemSelected(item);
	}
	public class FileViewHolder extends RecyclerView.ViewHolder
    {
        //找到组件.
        public TextView fileNameView;
        public TextView durationView;
        public TextView sizeView;
        public ImageView thumb;
        public FileViewHolder(View view){
		    super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            fileNameView = view.findViewById(R.id.tv_filename);
            TextView codecView = view.findViewById(R.id.tv_codec);
            durationView = view.findViewById(R.id.tv_duration);
            sizeView = view.findViewById(R.id.tv_size);
            // Row clicks go to the activity's onClick, which acts only if the clicked view's id
            // matches one of its cases.
            view.setOnClickListener(Video2AudioActivity.this);
        }

    }
    public class AudioFileAdapter extends ListAdapter
    {
        public AudioFileAdapter(Context context){
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileViewHolder fileVh = (FileViewHolder) holder;
            // Rows read the activity's items directly. A null list or a null entry leaves the row
            // unbound.
            List list = items;
            CompressCount item = (CompressCount) (list == null ? null : list.get(position));
            if( item == null )
                return;

            // The bound item is kept on the row view under tag_cache.
            fileVh.itemView.setTag(R.id.tag_cache, item);

            if(TextUtils.isEmpty(item.path) == false) {
                File file = new File(item.path);
                //(Glide默认对于加载过的图片会有缓存)
                Glide.with(Video2AudioActivity.this).load(Uri.fromFile(file)).into(fileVh.thumb);
                fileVh.fileNameView.setText(file.getName());
            }

        	//时长
            int durationSeconds = (int)(item.duration / 1000L);
            int seconds = durationSeconds % 60;
            int minutes = (durationSeconds - seconds) / 60;
            String durationStr = Video2AudioActivity.this.getString(R.string.time_str, minutes, seconds);
            fileVh.durationView.setText(durationStr);

            // The size text is worked out from the path on every bind.
            String fileSizeStr = CompressUtils.getFileSizeText(item.path);
            fileVh.sizeView.setText(fileSizeStr);
        } // end onBindViewHolder()

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(Video2AudioActivity.this)
                    .inflate(R.layout.item_video2audio, parent, false);
            return new FileViewHolder(itemView);
        } // end onCreateViewHolder(ViewGroup parent, int viewType)
    }

}
