/*
 * Shows image files from a list of file paths in a RecyclerView, in reverse list order. The last
 * path appears in the top row. Each bind decodes one file into a bitmap and puts it into the row's
 * ImageView.
 */
package photo.grid.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import photo.grid.editor.R;

public class CollectionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds only the most recently decoded bitmap; each bind replaces it.
     */
    private Bitmap bitmap;
    private ArrayList<String> paths;
    /**
     * Recomputed on every bind, so it follows the current size of the shared path list.
     */
    private int lastIndex;

    public CollectionAdapter(Context context, ArrayList<String> paths) {
        this.paths = paths;
        this.context = context;
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public CollectionViewHolder(View inflate) {
            super(inflate);
            image = (ImageView) inflate.findViewById(R.id.collection_img);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((CollectionViewHolder) holder, position);
    }

    /**
     * Maps positions in reverse: with 3 paths, lastIndex is 2, so position 0 shows paths[2] and
     * position 2 shows paths[0].
     */
    public void bindPhoto(CollectionViewHolder holder, int position) {
        lastIndex = paths.size() - 1;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and setting a
        // null bitmap leaves the row without an image.
        bitmap = BitmapFactory.decodeFile(paths.get(lastIndex - position));
        holder.image.setImageBitmap(bitmap);
    }

    public CollectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.customlist_collection, parent, false);
        CollectionViewHolder collectionViewHolder = new CollectionViewHolder(inflate);
        return collectionViewHolder;
    }
}
