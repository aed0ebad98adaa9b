/*
 * Generic RecyclerView adapter base that holds a context and a list of items, and leaves view
 * holder creation and binding to subclasses.
 */
package app.rating.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    public Context context;
    public List<T> items = new ArrayList();

    public ListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        List<T> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * A null argument is ignored without a refresh; otherwise the items are added to the current
     * list and the whole view is refreshed.
     */
    public void appendItems(List<T> list) {
        if (list != null) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list object itself, so a later appendItems adds into it. A null argument
     * keeps the old items but still refreshes.
     */
    public void setItems(List<T> list) {
        if (list != null) {
            this.items = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when no context was given.
     */
    public String getStringOrNull(int resId) {
        return context != null ? context.getString(resId) : null;
    }
}
