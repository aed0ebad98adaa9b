/*
 * Returns the picked paths stored under the selection key, or null when the intent carries no such
 * extra.
 */
package app.media.picker;

import android.content.Intent;

import java.util.List;

/**
 * Reads the paths a picker hands back in its result intent.
 */
public class PickResult {

    public static List<String> getPaths(Intent data) {
        return data.getStringArrayListExtra("extra_result_selection_path");
    }
}
