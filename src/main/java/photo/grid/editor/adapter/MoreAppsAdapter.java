/*
 * Shows one row per AppModel in a RecyclerView, loading each model's logo image through Picasso.
 * Each time a row is bound, a scale animation plays on its title and image. Holders come from
 * inflateViewHolder, and onBindViewHolder casts them back before calling bindModel.
 */
package photo.grid.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import photo.grid.editor.Model.AppModel;
import photo.grid.editor.R;

public class MoreAppsAdapter extends RecyclerView.Adapter
{
    private List<AppModel> models;
    private Context context;

    public MoreAppsAdapter(Context context, List<AppModel> models)
    {
        this.models = models;
        this.context = context;
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView title;

        /**
         * Finds the image and title views once per inflated row layout.
         */
        public MoreAppViewHolder(View inflate)
        {
            super(inflate);
            image = (ImageView) inflate.findViewById(R.id.moreappimg);
            title = (TextView) inflate.findViewById(R.id.txtmore);
        }
    }

    @Override
    public int getItemCount()
    {
        return models.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindModel((MoreAppViewHolder) holder, position);
    }

    /**
     * Gets its data by list position. The position must be below models.size(), which getItemCount
     * reports.
     */
    public void bindModel(MoreAppViewHolder holder, int position)
    {
        AppModel model = models.get(position);
        // A fresh animation is loaded and started on every bind, so rows animate again each time
        // they are rebound while scrolling.
        holder.title.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_1));
        holder.image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_1));
        // The model's logo string and the target image view are passed to the Picasso image loader.
        // An empty logoimg is passed unchanged.
        Picasso.with(context).load(model.getLogoimg()).into(holder.image);
    }

    /**
     * The parent's context is used for inflation so the row picks up the parent's theme, and the
     * row is not attached because RecyclerView adds it.
     */
    public MoreAppViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.customlist_moreapp, parent, false);
        MoreAppViewHolder postViewHolder = new MoreAppViewHolder(inflate);
        return postViewHolder;
    }
}
