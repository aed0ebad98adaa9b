/*
 * Dialog offering open, share, rename and delete for one finished output file, whose path must be
 * set with setFilePath before any button is tapped. Open and share dismiss at once and start an
 * external activity. Delete and rename show a non-cancelable LoadingDialog, do the file work on a
 * new thread, then post back through openView to dismiss the loading dialog, whose dismiss
 * listener also closes this dialog. Results go to the registered callback, which notifyCallback
 * treats as a TranslatingResultListener and reaches through its activity's postRunnable.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress;

import app.compress.callback.LoadingDialog;
import app.compress.util.CompressUtils;
import app.rating.ui.DismissRunnable;
import app.rating.ui.ShowResultRunnable;
import app.text.TextJoiner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.TranslatingResultListener;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class ResultEditDialog extends Dialog implements View.OnClickListener {
    public View deleteView;
    public String filePath;
    public EditText renameEditText;
    public View renameLayout;
    public View shareView;
    public View renameView;
    public View renameConfirmView;
    public View openView;
    /**
     * Held only to be cast to TranslatingResultListener in notifyCallback, so any listener passed
     * to setListener must be of that class or the cast throws.
     */
    public ResultCallback callback;
    /**
     * Replaced on each delete or rename tap; the worker's posted runnable dismisses whichever
     * instance the field holds when it runs.
     */
    public LoadingDialog progressDialog;

    public interface ResultCallback {
    }

    public void setListener(ResultCallback listener) {
        this.callback = listener;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public ResultEditDialog(Context context) {
        super(context);
    }

    /**
     * Reports a removed file: the callback's activity is asked to run a DismissRunnable; nothing
     * happens when no callback was set.
     */
    public void notifyCallback() {
        if (this.callback != null) {
            TranslatingResultListener translatingResultListener = (TranslatingResultListener) this.callback;
            translatingResultListener.activity.postRunnable(new DismissRunnable(translatingResultListener));
        }
    }

    /**
     * Reports a renamed file with its updated entity, or null when the file was missing, by
     * posting a ShowResultRunnable to the callback's activity.
     */
    public void notifyCallback(CompressEntity entity) {
        if (this.callback != null) {
            TranslatingResultListener translatingResultListener = (TranslatingResultListener) this.callback;
            translatingResultListener.activity.postRunnable(new ShowResultRunnable(translatingResultListener, entity));
        }
    }

    @Override
    public void onClick(View view) {
        final String path = this.filePath;
        // Built from filePath on every click, so a null path throws here before any button is
        // handled.
        final File file = new File(path);
        Uri uri = Uri.fromFile(file);
        int id = view.getId();
        String audioType = "audio/*";
        switch (id) {
            case R.id.tv_delete:
                // Cancel is disabled so the dialog can only close through the worker's posted
                // dismiss, after the entry and file are gone.
                this.progressDialog = new LoadingDialog(getContext());
                this.progressDialog.setCancelable(false);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ResultEditDialog.this.dismiss();
                    }
                });
                this.progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The entry is removed from the shared CompressInstance before the media
                        // file is deleted; both run off the main thread.
                        CompressInstance.Instance.INSTANCE.instance.removeEntry(ResultEditDialog.this.filePath);
                        CompressUtils.deleteMediaFile(ResultEditDialog.this.getContext(),
                                new File(ResultEditDialog.this.filePath));
                        // Posting through a view of this dialog moves the dismiss and the callback
                        // back onto the UI thread.
                        ResultEditDialog.this.openView.post(new Runnable() {
                            @Override
                            public void run() {
                                ResultEditDialog.this.progressDialog.dismiss();
                                ResultEditDialog.this.notifyCallback();
                            }
                        });
                    }
                }).start();
                break;
            case R.id.tv_open: {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, this.filePath.endsWith(".mp4") ? "video/mp4" : audioType);
                getContext().startActivity(intent);
                break;
            }
            case R.id.tv_rename:
                this.renameLayout.setVisibility(View.VISIBLE);
                // Prefills the current file name, extension included, so the user edits rather
                // than retypes it.
                this.renameEditText.setText(file.getName());
                break;
            case R.id.tv_rename_confirm:
                this.progressDialog = new LoadingDialog(getContext());
                this.progressDialog.setCancelable(false);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ResultEditDialog.this.dismiss();
                    }
                });
                this.progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the worker thread; a file gone since the dialog opened ends
                        // the task with a null entity and no rename.
                        if (!file.exists()) {
                            ResultEditDialog.this.openView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResultEditDialog.this.progressDialog.dismiss();
                                    ResultEditDialog.this.notifyCallback(null);
                                }
                            });
                            return;
                        }
                        // Read from the EditText off the UI thread, after the confirm tap.
                        String newName = ResultEditDialog.this.renameEditText.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            // The renamed file keeps the prefix of the operation that produced it
                            String prefix;
                            if (!TextUtils.isEmpty(path)) {
                                // The first matching marker wins, so checks run in this fixed
                                // order and a path with none gets no prefix.
                                if (path.contains("acompress_")) {
                                    prefix = "acompress_";
                                } else if (path.contains("video2audio_")) {
                                    prefix = "video2audio_";
                                } else if (path.contains("vcompress_")) {
                                    prefix = "vcompress_";
                                } else if (path.contains("vcorp_")) {
                                    prefix = "vcorp_";
                                } else {
                                    prefix = "";
                                }
                            } else {
                                prefix = path;
                            }
                            // A new name already holding the prefix, such as vcompress_clip.mp4
                            // for a vcompress_ path, is used unchanged; otherwise TextJoiner joins
                            // the prefix and the typed name.
                            String fileName = !newName.contains(prefix) ? TextJoiner.join(prefix, newName) : newName;
                            // The renamed file stays in the original file's directory.
                            File renamed = new File(file.getParent(), fileName);
                            // Called from the worker thread. notifyCallback posts to the activity
                            // itself, and only the loading dialog's dismiss is posted here. A
                            // rename the file system refuses leaves the entry as it was.
                            if (file.renameTo(renamed)) {
                                ResultEditDialog.this.notifyCallback(CompressInstance.Instance.INSTANCE.instance.renameEntry(path,
                                        renamed.getAbsolutePath()));
                            }
                            ResultEditDialog.this.openView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResultEditDialog.this.progressDialog.dismiss();
                                }
                            });
                        } else {
                            // An empty new name renames nothing and only closes the loading
                            // dialog, which in turn closes this one.
                            ResultEditDialog.this.openView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResultEditDialog.this.progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.tv_share: {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(this.filePath.endsWith(".mp4") ? "video/*" : audioType);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                getContext().startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_result_edit);
        this.openView = findViewById(R.id.tv_open);
        this.openView.setOnClickListener(this);
        this.shareView = findViewById(R.id.tv_share);
        this.shareView.setOnClickListener(this);
        this.renameView = findViewById(R.id.tv_rename);
        this.renameView.setOnClickListener(this);
        this.renameLayout = findViewById(R.id.ll_rename);
        this.deleteView = findViewById(R.id.tv_delete);
        this.deleteView.setOnClickListener(this);
        this.renameEditText = findViewById(R.id.et_rename);
        this.renameConfirmView = findViewById(R.id.tv_rename_confirm);
        this.renameConfirmView.setOnClickListener(this);
    }
}
