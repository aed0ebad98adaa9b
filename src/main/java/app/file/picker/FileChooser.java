/*
 * Builds an AlertDialog around a ListView. open creates the list, the buttons and a Back key
 * handler, and list fills entries and the adapter in the same order, so a tapped position indexes
 * entries. currentDir is shared by list, the Back handler and the OK button, and pick reports the
 * file and dismisses the dialog. setOptions and setFilePickListener come before open, and open
 * before show.
 */
package app.file.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A chooser dialog over the shared storage: it lists a folder (".." first below the top), opens a
 * folder on a tap and goes up on Back. In folder mode its OK button picks the folder shown,
 * otherwise a tap on a file picks that file.
 */
public class FileChooser {

    public interface OnPickListener {
        void onPick(String path, File file);
    }

    public interface FileFilter extends java.io.FileFilter {
    }

    public interface DialogAction {
        void onShow(AlertDialog dialog);
    }

    public final Context context;
    public final List<File> entries = new ArrayList<>();
    /**
     * The constructor gives it a parentDirListener that lists the parent of currentDir, and the
     * Back key handler calls its onShow.
     */
    public final DialogShowListener backListener = new DialogShowListener(this);
    /**
     * The start folder is the shared storage root.
     */
    public File currentDir = Environment.getExternalStorageDirectory();
    public boolean dirOnly;
    public boolean allowHidden;
    public OnPickListener pickListener;
    /**
     * adapter and dialog stay null until open, and both list and show use them.
     */
    public ArrayAdapter<String> adapter;
    public AlertDialog dialog;

    public FileChooser(Context context) {
        this.context = context;
        backListener.parentDirListener = new DialogAction() {
            @Override
            public void onShow(AlertDialog dialog) {
                list(currentDir.getParentFile());
            }
        };
    }

    public void setOptions(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
    }

    public void setFilePickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * Builds the dialog on the start folder; show() puts it on screen.
     */
    public void open() {
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                File entry = entries.get(position);
                // The ".." entry is a plain File made from that name, so it is recognised by name
                // rather than by type.
                if (entry.getName().equals("..")) {
                    list(currentDir.getParentFile());
                } else if (entry.isDirectory()) {
                    list(entry);
                } else {
                    pick(entry);
                }
            }
        });
        // Cancel has no listener and only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        // dirOnly is read here, so calling setOptions after open does not add or remove the OK
        // button.
        if (dirOnly) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    pick(currentDir);
                }
            });
        }
        dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Back sends a down and an up; acting only on the up goes up one folder per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    backListener.onShow(dialog);
                }
                // Returning true for both Back events keeps Back from closing the dialog; Cancel
                // closes it.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        list(currentDir);
    }

    public void show() {
        dialog.show();
    }

    public void list(File dir) {
        currentDir = dir;
        entries.clear();
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Folders always pass; files pass only outside folder mode; hidden entries pass
                // only when allowHidden is set.
                return (file.isDirectory() || !dirOnly) && (allowHidden || !file.isHidden());
            }
        });
        // listFiles gives null for a folder it cannot read, which leaves the list empty apart from
        // "..".
        if (files != null) {
            entries.addAll(Arrays.asList(files));
            entries.sort(new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Case-insensitive by name with folders and files mixed, so "b" comes before
                    // "C".
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        // Added after the sort so it stays first; the top folder, having no parent, gets none.
        if (dir.getParentFile() != null) {
            entries.add(0, new File(".."));
        }
        adapter.clear();
        for (File entry : entries) {
            adapter.add(entry.getName());
        }
        dialog.setTitle(dir.getPath());
    }

    public void pick(File file) {
        if (pickListener != null) {
            pickListener.onPick(file.getAbsolutePath(), file);
        }
        // The dialog is dismissed even when no listener is set.
        dialog.dismiss();
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            // The filter runs once for each entry of the folder; the returned array is not used.
            file.listFiles(DeleteFileFilter.INSTANCE);
        }
        // File.delete removes a folder only once it is empty.
        file.delete();
    }
}
