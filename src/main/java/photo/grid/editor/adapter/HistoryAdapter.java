/*
 * Fills a RecyclerView with one history row per AppModel, showing its name, method, contact,
 * amount, date and status. The row count and contents come from the list passed to the
 * constructor. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder and
 * bindModel.
 */
package photo.grid.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import photo.grid.editor.Model.AppModel;
import photo.grid.editor.R;

public class HistoryAdapter extends RecyclerView.Adapter
{
    private List<AppModel> models;
    private Context context;

    /**
     * Keeps the caller's list rather than a copy, so later changes to it appear once RecyclerView
     * is told the data changed.
     */
    public HistoryAdapter(Context context, List<AppModel> models)
    {
        this.models = models;
        this.context = context;
    }

    /**
     * Looks up the six TextViews once per inflated row, so binding only sets their text.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public TextView methodView;
        public TextView contactView;
        public TextView amountView;
        public TextView dateView;
        public TextView statusView;

        public HistoryViewHolder(View inflate)
        {
            super(inflate);
            nameView = (TextView) inflate.findViewById(R.id.name);
            methodView = (TextView) inflate.findViewById(R.id.method);
            contactView = (TextView) inflate.findViewById(R.id.contact);
            amountView = (TextView) inflate.findViewById(R.id.amount);
            dateView = (TextView) inflate.findViewById(R.id.date);
            statusView = (TextView) inflate.findViewById(R.id.status);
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
        bindModel((HistoryViewHolder) holder, position);
    }

    /**
     * Binding casts the holder to HistoryViewHolder, which works because inflateViewHolder is the
     * only source of holders here.
     */
    public void bindModel(HistoryViewHolder holder, int position)
    {
        AppModel model = models.get(position);
        holder.nameView.setText(model.getName());
        holder.methodView.setText(model.getMethod());
        holder.contactView.setText(model.getContact());
        // The amount gets a currency label from the R.string.rupees resource followed by a space.
        // For example, an amount of "250" shows as that label, a space, then "250".
        holder.amountView.setText(context.getResources().getString(R.string.rupees) + " " + model.getAmount());
        holder.dateView.setText(model.getDate());
        holder.statusView.setText(model.getStatus());
    }

    /**
     * Inflates with attachToRoot set to false because RecyclerView adds the row view to the parent
     * itself.
     */
    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.customlist_history, parent, false);
        HistoryViewHolder postViewHolder = new HistoryViewHolder(inflate);
        return postViewHolder;
    }
}
