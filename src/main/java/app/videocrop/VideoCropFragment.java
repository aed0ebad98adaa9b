/*
 * Plays a chosen video and lets the user pick a time range on a crop bar, keeping the start and
 * length in fields and showing them as seconds. videoPath must be set before the activity is
 * created, because onActivityCreated hands it to both the bar and the player. The bar's listener
 * pauses playback while the range is dragged and updates the labels on each change. On release it
 * seeks to the new start and plays again. Audio focus is requested on setup and given up on
 * destroy.
 */
package app.videocrop;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview.VideoCutViewBar;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview.VideoTracerView;

public class VideoCropFragment extends Fragment {
    public VideoView videoView;
    public VideoTracerView cropBar;
    public TextView selectedTimeText;
    public TextView endTimeText;
    public TextView startTimeText;
    public AudioManager audioManager;

    /**
     * The selected range is in milliseconds and is written only by the crop bar's callbacks;
     * startTime is where playback resumes after a drag.
     */
    public long startTime;
    public long duration;
    public String videoPath;

    public VideoCutViewBar.VideoCropViewBarListener cropListener = new VideoCutViewBar.VideoCropViewBarListener() {
        @Override
        public void onChangeStart() {
            Log.i("VideoCorpFragment", "onTouchDown:");
            videoView.pause();
        }

        @Override
        public void onChangeEnd() {
            Log.i("VideoCorpFragment", "onTouchUp:");
            // VideoView.seekTo takes an int of milliseconds, hence the cast.
            videoView.seekTo((int) startTime);
            videoView.start();
        }

        @Override
        public void onChanged(long startTimeMs) {
            startTime = startTimeMs;
            Log.i("VideoCorpFragment", "onTouchChange " + startTimeMs);
            startTimeText.setText(getActivity().getString(R.string.video_crop_time, startTimeMs * 1f / 1000));
            endTimeText.setText(getActivity().getString(R.string.video_crop_time, (duration + startTimeMs) * 1f / 1000));
        }

        @Override
        public void onChanged(long startTimeMs, long duration) {
            Log.i("VideoCorpFragment", "onRangeChanged " + startTimeMs + ";" + duration);
            startTime = startTimeMs;
            VideoCropFragment.this.duration = duration;
            // Milliseconds become float seconds through * 1f / 1000, so 1500 ms is shown as 1.5.
            startTimeText.setText(getActivity().getString(R.string.video_crop_time, startTimeMs * 1f / 1000));
            selectedTimeText.setText(getActivity().getString(R.string.video_crop_selected_time, duration * 1f / 1000));
            endTimeText.setText(getActivity().getString(R.string.video_crop_time, (startTimeMs + duration) * 1f / 1000));
        }

        @Override
        public void onError(String error) {
            Log.i("VideoCorpFragment", "onError " + error);
        }
    };
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_corp, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check means a second run of this method while the fragment lives does not
        // request focus again.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        videoView = rootView.findViewById(R.id.videoview);
        selectedTimeText = rootView.findViewById(R.id.tv_video_cut_selected);
        endTimeText = rootView.findViewById(R.id.tv_video_cut_selected_back);
        startTimeText = rootView.findViewById(R.id.tv_video_cut_selected_front);
        cropBar = rootView.findViewById(R.id.video_crop_view_bar);
        cropBar.setOnVideoCropViewBarListener(cropListener);
        cropBar.setVideoPath(videoPath);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onDestroy() {
        // This tells the crop bar, through its public stopped flag, that the fragment is going
        // away.
        cropBar.stopped = true;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            // Cleared so a later pass sees that focus is no longer held.
            audioManager = null;
        }
        super.onDestroy();
    }
}
