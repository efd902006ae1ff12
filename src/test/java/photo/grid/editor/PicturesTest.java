/*
 * Exercises the picture flows: choosing a grid style, handing picked images back from the content
 * picker, saving the combined picture, listing saved pictures newest first, and viewing, panning
 * and sharing one. picture() writes real PNG files with javax.imageio, so the app reads actual
 * image data. A file's width marks which file a view shows, and its modification time fixes its
 * place in the order. Picked inputs go into a cache folder, while pictures for the collection go
 * into ImageFileLister.folder().
 */
package photo.grid.editor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.ImageFileLister;
import photo.grid.editor.common.TouchImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends AppTestBase {

    /** Writes a PNG of the given width into the folder, last modified at the given time. */
    private static File picture(File folder, String name, int width, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // The height is fixed at 10 and only the width varies, so a drawable's intrinsic width
        // identifies its file.
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        // Setting the modification time explicitly fixes the collection's order whatever order the
        // files were written in.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void gridStyleFilledWithPickedPicturesIsSavedAndOpened() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.gridcollege).performClick();
        idle();
        ChoiceFrameActivityStyle choice = follow(main, ChoiceFrameActivityStyle.class);
        GridView styles = (GridView) choice.findViewById(R.id.framegrid);
        assertEquals(3, styles.getAdapter().getCount());
        // Position 2 selects the last of the three styles; four pictures are returned to it below.
        styles.performItemClick(null, 2, 0);
        // The picker is started for a result, wrapped in a chooser; the inner intent asks for any
        // image type.
        ShadowActivity.IntentForResult pick = shadowOf(choice).getNextStartedActivityForResult();
        Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        // ClipData carries a multiple selection: newRawUri holds 0.png and the loop adds 1.png to
        // 3.png, four files in all.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(picked, "0.png", 40, 1000)));
        for (int i = 1; i < 4; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(picture(picked, i + ".png", 40, 1000))));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the files as if the picker returned RESULT_OK; the app then composes and saves
        // the grid.
        shadowOf(choice).receiveResult(pick.intent, Activity.RESULT_OK, result);

        // Exactly one file in the saved folder shows that the four inputs became one saved
        // picture.
        assertEquals(1, new ImageFileLister(choice).listImageFiles().size());
        String saved = new ImageFileLister(choice).listImageFiles().get(0);
        TouchImageActivity viewer = follow(choice, TouchImageActivity.class);
        assertEquals(saved, viewer.getIntent().getStringExtra("imguri"));
        assertNotNull(((ImageView) viewer.findViewById(R.id.touchimage)).getDrawable());
    }

    @Test
    public void gridOpensAtOnceWithoutAnInterstitial() {
        startLoggedIn();
        // The empty code is stored before the new MainActivity is built, and that activity's
        // button is clicked.
        new AppPrefs(RuntimeEnvironment.getApplication()).setInterstitialAdCode("");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gridcollege).performClick();
        // There is no idle() call before this check, so the click must start the style screen at
        // once.
        assertEquals(ChoiceFrameActivityStyle.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionShowsNewestFirstAndOpensTheTappedPicture() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.collection).performClick();
        CollectionActivity empty = follow(main, CollectionActivity.class);
        // With no saved pictures yet, the empty-state view is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nophotos).getVisibility());

        // a.png is 10 wide at time 1000, b.png 20 at 2000, and c.jpg 30 at 3000, so a .jpg name is
        // listed alongside .png names.
        File folder = ImageFileLister.folder();
        String oldest = picture(folder, "a.png", 10, 1000).getAbsolutePath();
        picture(folder, "b.png", 20, 2000);
        String newest = picture(folder, "c.jpg", 30, 3000).getAbsolutePath();
        // Opening the collection again makes it list the new files.
        main.findViewById(R.id.collection).performClick();
        CollectionActivity collection = follow(main, CollectionActivity.class);
        assertEquals(View.INVISIBLE, collection.findViewById(R.id.nophotos).getVisibility());
        RecyclerView grid = (RecyclerView) collection.findViewById(R.id.collectionrecycle);
        layOut(collection.getWindow().getDecorView());
        assertEquals(3, grid.getChildCount());
        int[] widths = new int[3];
        for (int i = 0; i < 3; i++) {
            View child = grid.findViewHolderForAdapterPosition(i).itemView;
            widths[i] = ((ImageView) child.findViewById(R.id.collection_img)).getDrawable().getIntrinsicWidth();
        }
        // Widths of 30, 20 and 10 show the order c, b, a, that is, newest modification time first.
        assertEquals("30 20 10", widths[0] + " " + widths[1] + " " + widths[2]);

        // Position 0 opens the newest file and position 2 the oldest; the viewer receives the
        // absolute path as "imguri".
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(newest, follow(collection, TouchImageActivity.class).getIntent().getStringExtra("imguri"));
        tap(grid, grid.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(oldest, follow(collection, TouchImageActivity.class).getIntent().getStringExtra("imguri"));
    }

    @Test
    public void viewerPansThePictureAndSharesTheFile() throws Exception {
        File file = picture(ImageFileLister.folder(), "a.png", 40, 1000);
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.collection).performClick();
        CollectionActivity collection = follow(main, CollectionActivity.class);
        RecyclerView grid = (RecyclerView) collection.findViewById(R.id.collectionrecycle);
        layOut(collection.getWindow().getDecorView());
        tap(grid, grid.getChildAt(0));
        TouchImageActivity viewer = follow(collection, TouchImageActivity.class);

        TouchImageView image = (TouchImageView) viewer.findViewById(R.id.touchimage);
        // A down at (10,10) followed by a move to (40,30) drags 30 px right and 20 px down. The
        // asserted translations of 30 and 20 show that the matrix, starting untranslated, followed
        // the finger one to one.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 40, 30, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);

        viewer.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser whose wrapped SEND intent carries the file URI as
        // EXTRA_STREAM.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // After sharing, the picture is still shown and its file still exists.
        assertFalse(image.getDrawable() == null);
        assertTrue(file.exists());
    }
}
