/*
 * Hosts the video crop screen: onCreate reads the picked paths from the launching intent and, when
 * at least one exists, shows a VideoCropFragment for the first one. The action bar's confirm item
 * opens a VideoCorpDialog seeded with that path and the fragment's current start time and
 * duration. The back and up actions close the activity once only the crop fragment is left.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocorp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.videocrop.VideoCropFragment;
import app.media.picker.PickResult;
import photo.compress.video.compressor.imagecompress.videocompress.R;

/**
 * 剪切视频
 */
public class VideoCorpActivity extends AppCompatActivity  {
    /**
     * Null until onCreate finds a picked video; the confirm handler checks it before reading
     * startTime and duration.
     */
    public VideoCropFragment cutFragment;
    public List<String> paths;

    @Override
    public void onBackPressed() {
        // The crop fragment is added to the back stack, so a count of one means it is the only
        // entry; popping it would leave an empty container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_corp);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.video_crop);


        paths = PickResult.getPaths(getIntent());
        // 添加Fragment
        if (paths != null && paths.size() > 0) {
            String path = paths.get(0);

            cutFragment = new VideoCropFragment();
            cutFragment.videoPath = path;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_content, cutFragment, "fragment_video_cut");
            // Adding to the back stack is what makes onBackPressed see a count of one while the
            // fragment is showing.
            transaction.addToBackStack("fragment_video_cut");
            transaction.commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.selected, menu);
        MenuItem item = menu.findItem(R.id.mune_selected);
        // Forces the confirm item onto the action bar rather than into the overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }

            break;
            case R.id.mune_selected: {
                // With no picked video no fragment was added, so there is nothing to crop.
                if (cutFragment == null) {
                    break;
                }
                VideoCorpDialog dialog = new VideoCorpDialog(this);

                dialog.setVideo(paths.get(0), cutFragment.startTime, cutFragment.duration);
                dialog.show();


            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


}
