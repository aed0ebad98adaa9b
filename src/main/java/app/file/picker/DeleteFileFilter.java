/*
 * Passes each file it is asked about to FileChooser.delete and then accepts it; one shared
 * instance is built in a static block.
 */
package app.file.picker;

import app.file.picker.FileChooser.FileFilter;

import java.io.File;

public final class DeleteFileFilter implements FileFilter {
    public static final DeleteFileFilter INSTANCE;

    private DeleteFileFilter() {
    }

    static {
        INSTANCE = new DeleteFileFilter();
    }

    @Override
    public final boolean accept(File file) {
        FileChooser.delete(file);
        return true;
    }
}
