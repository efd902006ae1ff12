/*
 * Supplies grid cells for an AdapterView, one per drawable resource ID in the icons array. Each
 * cell shows its icon sized from MainActivity.screenWidth. The cell count equals the array length.
 */
package photo.grid.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import photo.grid.editor.MainActivity;
import photo.grid.editor.R;

public class MoreAppsGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds drawable resource IDs in display order; index i is shown in cell i.
     */
    private final int[] icons;

    public MoreAppsGridAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
    }

    public int getCount() {
        return this.icons.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates item_gridview with no parent and sets the icon for this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.item_gridview, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_moreapps);
        imageView.setImageResource(this.icons[position]);
        // Cells are sized from the screen width. With screenWidth 1080, the height is 1080/3.0 =
        // 360 and the width is 1080/3.4 = 317.6, truncated to 317.
        imageView.getLayoutParams().height = (int) (MainActivity.screenWidth / 3.0f);
        imageView.getLayoutParams().width = (int) (MainActivity.screenWidth / 3.4f);
        return itemView;
    }
}
