package photo.grid.editor;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import photo.grid.editor.adapter.MoreAppsGridAdapter;
import photo.grid.editor.common.ImageFileLister;

/**
 * Lists the frame styles; the chosen one is filled with that many picked pictures, saved into the
 * collection folder and opened in the viewer.
 */
public class ChoiceFrameActivityStyle extends AppCompatActivity {

    /** Rows and columns of each style, in the order of their icons. */
    private static final int[][] STYLES = {{1, 2}, {2, 1}, {2, 2}};
    private static final int[] ICONS = {R.drawable.frame_side_by_side, R.drawable.frame_stacked, R.drawable.frame_two_by_two};
    private static final int SIZE = 1080;
    private int selectedStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_frame);
        GridView gridView = (GridView) findViewById(R.id.framegrid);
        gridView.setAdapter(new MoreAppsGridAdapter(this, ICONS));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedStyle = position;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Select " + cellCount() + " pictures"), 1);
            }
        });
    }

    private int cellCount() {
        return STYLES[selectedStyle][0] * STYLES[selectedStyle][1];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.size() < cellCount()) {
            Toast.makeText(this, "Select " + cellCount() + " pictures", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String path = saveGrid(uris);
            Intent intent = new Intent(this, TouchImageActivity.class);
            intent.putExtra("imguri", path);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    /** Draws the pictures row by row into the style's cells and saves the grid as a JPEG. */
    private String saveGrid(ArrayList<Uri> uris) throws Exception {
        int rows = STYLES[selectedStyle][0], columns = STYLES[selectedStyle][1];
        Bitmap grid = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grid);
        canvas.drawColor(Color.WHITE);
        int cellWidth = SIZE / columns, cellHeight = SIZE / rows;
        for (int i = 0; i < rows * columns; i++) {
            Bitmap picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(uris.get(i)));
            int left = (i % columns) * cellWidth, top = (i / columns) * cellHeight;
            canvas.drawBitmap(picture, null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
        }
        File folder = ImageFileLister.folder();
        folder.mkdirs();
        File file = new File(folder, "grid_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        grid.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }
}
