/*
 * Binds AppModel entries to RecyclerView rows that each show a logo image and an ad text view. A
 * scale animation starts on each bind, and Picasso loads the model's logo into the row. Holders
 * are made only by inflateViewHolder, so the cast in onBindViewHolder always holds.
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

public class RecycleAdapter extends RecyclerView.Adapter
{
    private List<AppModel> models;
    private Context context;

    /**
     * Keeps the caller's list rather than a copy, so the item count and bound data follow that
     * list.
     */
    public RecycleAdapter(Context context, List<AppModel> models)
    {
        this.models = models;
        this.context = context;
    }

    /**
     * Caches the logo and ad text views found in customlist_recycle.
     */
    public class RecycleViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView logo;
        public TextView adText;

        public RecycleViewHolder(View inflate)
        {
            super(inflate);
            logo = (ImageView) inflate.findViewById(R.id.logoimg);
            adText = (TextView) inflate.findViewById(R.id.txtads);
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindModel((RecycleViewHolder) holder, position);
    }

    /**
     * Positions come from RecyclerView and stay below getItemCount, which is models.size().
     */
    public void bindModel(RecycleViewHolder holder, int position)
    {
        AppModel model = models.get(position);
        // Both views restart the scale_1 animation on each bind, including when a recycled row is
        // rebound.
        holder.adText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_1));
        holder.logo.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_1));
        // The logo string and logo view go to the Picasso image loader as given. Nothing here
        // checks for an empty logoimg.
        Picasso.with(context).load(model.getLogoimg()).into(holder.logo);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches row views itself.
     */
    public RecycleViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.customlist_recycle, parent, false);
        RecycleViewHolder postViewHolder = new RecycleViewHolder(inflate);
        return postViewHolder;
    }
}
