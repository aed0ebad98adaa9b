/*
 * pick takes its request code from the clicked view's tag and starts the system picker.
 * onActivityResult turns the returned uris into paths and opens SCREENS at that same code. The tag
 * is therefore also the index into SCREENS, so the array order and the tags must stay in step.
 */
package photo.compress.video.compressor.videocompress.imagecompress;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.compress.util.CompressUtils;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.filemanager.FileManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResultActivity;
import photo.compress.video.compressor.videocompress.imagecompress.video2audio.Video2AudioActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.VideoResolutionActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocorp.VideoCorpActivity;
import photo.compress.video.compressor.videocompress.imagecompress.webview.PrivaceManager;

/**
 * The launcher: one entry per feature. An entry whose tag is a request code picks its input with
 * the system picker first: codes 0 and 1 pictures, sent as "item"; the others videos, sent as
 * "extra_result_selection_path". The privacy prompt shows until the user agrees, and storage is
 * asked for while not granted.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Indexed by request code: 0 PicCompressActivity, 1 PicResizeActivity, 2
     * VideoResolutionActivity, 3 VideoCorpActivity, 4 Video2AudioActivity.
     */
    public static final Class<?>[] SCREENS = {PicCompressActivity.class, PicResizeActivity.class,
            VideoResolutionActivity.class, VideoCorpActivity.class, Video2AudioActivity.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PrivaceManager.showPolicy(this);
        // The jobs read the picked files and write DCIM and Pictures, which a phone allows only once asked.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One missing grant is enough to ask for both together, and break stops the same pair
        // being requested twice.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 0);
                break;
            }
        }
    }

    public void pick(View view) {
        // The tag must be a decimal string; a missing or non-numeric tag throws here, before the
        // picker opens.
        int requestCode = Integer.parseInt((String) view.getTag());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Example: tag "1" asks for images and tag "3" asks for videos.
        intent.setType(requestCode < 2 ? "image/*" : "video/*");
        // Multiple selection is allowed, so the result may come back as clip data instead of a
        // single uri.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, requestCode);
    }

    public void openFileManager(View view) {
        startActivity(new Intent(this, FileManagerActivity.class));
    }

    public void openResults(View view) {
        Intent intent = new Intent(this, PicResultActivity.class);
        intent.putExtra("list", CompressUtils.getCachedResults());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker reports a result other than RESULT_OK, so no screen opens.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // One picked file comes as the data URI, several as clip items.
        ArrayList<String> paths = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData == null) {
            // A uri that resolves to no path adds null, so the next screen can receive null
            // entries.
            paths.add(CompressUtils.getRealPathFromUri(data.getData()));
        } else {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                paths.add(CompressUtils.getRealPathFromUri(clipData.getItemAt(i).getUri()));
            }
        }
        // The code is the one pick used, so this opens the screen that matches the button that was
        // pressed.
        Intent intent = new Intent(this, SCREENS[requestCode]);
        // Picture screens read the list under "item"; video screens read it under the key
        // PickResult.getPaths uses.
        intent.putStringArrayListExtra(requestCode < 2 ? "item" : "extra_result_selection_path", paths);
        startActivity(intent);
    }
}
