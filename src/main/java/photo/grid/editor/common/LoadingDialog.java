/*
 * Shows a non-cancelable loading layout in a transparent, untitled dialog, which stays up until
 * dismiss is called.
 */
package photo.grid.editor.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import photo.grid.editor.R;

public class LoadingDialog {

    public Context context;
    public Dialog dialog;

    public LoadingDialog(Context context) {


        this.context =context;

    }

    public void show(){


        // Each call builds a new Dialog and replaces the field, so dismiss only closes the most
        // recent one.
        dialog=new Dialog(context, R.style.TransparentBackground);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.activity_loading);

        dialog.setCancelable(false);
        dialog.show();


    }

    public void dismiss(){


        // dialog is assigned only in show, so calling this before show throws
        // NullPointerException.
        dialog.dismiss();

    }

}
