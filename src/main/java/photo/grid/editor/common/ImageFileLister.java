package photo.grid.editor.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** Lists the pictures saved in the collection folder, a folder named label on external storage. */
public class ImageFileLister {

    public static String label = "PhotoGridEditor";

    /** The hidden value SecureKeys hands to the cipher library; it is not part of this source. */
    public static String encodedValue = "";

    public Context context;

    public ImageFileLister(Context context) {
        this.context = context;
    }

    public static File folder() {
        return new File(Environment.getExternalStorageDirectory(), label);
    }

    /** Absolute paths of the jpg, jpeg and png files, oldest first. */
    public ArrayList<String> listImageFiles() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = folder().listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
