package photo.grid.editor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import photo.grid.editor.R;

/** Holds the task, wallet or history screen, chosen by the "hint" extra, in its sentenceframe. */
public class MainFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        if (savedInstanceState == null) {
            String hint = getIntent().getStringExtra("hint");
            Fragment fragment;
            if ("wallet".equals(hint)) {
                fragment = new WalletFragment();
            } else if ("history".equals(hint)) {
                fragment = new HistoryFragment();
            } else {
                fragment = new TaskFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.sentenceframe, fragment, hint).commit();
        }
    }
}
