/*
 * Extracts a package name from a received broadcast's data URI and re-sends it in-process as a
 * local "Package_added" broadcast with extra "pName".
 */
package photo.grid.editor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String pName = "";
		try {
			// If the intent has no data, the NullPointerException is caught and pName stays "".
			pName = intent.getData().getEncodedSchemeSpecificPart();
		} catch (Exception e) {

		}

		try {
			if (pName == null || pName.equals("")) {
				// This is a fallback that takes the text after the first colon, so "package:com.x"
				// yields "com.x".
				String[] separated = intent.getData().toString().split(":");
				if (separated.length > 1) {
					pName = "" + separated[1];
				}
			}
		} catch (Exception e) {
		}

		Intent intent2 = new Intent("Package_added");
		// Prefixing "" turns a null pName into the text "null". That happens when both extraction
		// steps leave it null.
		intent2.putExtra("pName", "" + pName);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

	}

}
