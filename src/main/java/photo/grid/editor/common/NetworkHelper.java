/*
 * Sends a string body by HTTP POST and returns the response text, and reports whether a Wi-Fi or
 * mobile network is active.
 */
package photo.grid.editor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

	Context context;
	ConnectivityManager connectivityManager;
	boolean connected = false;

	public NetworkHelper(Context context) {

		this.context = context;

	}

	/**
	 * Returns null on any exception, including connection failures and HTTP error statuses that
	 * make getInputStream throw.
	 */
	public String post(String urlString, String json) {

		String result = null;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;

		try {

			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			// Send request

			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			// DataOutputStream.writeBytes keeps only the low byte of each char, so characters
			// outside single-byte range are not sent intact.
			dos.writeBytes(json);
			dos.flush();
			dos.close();

			// Get Response
			inputStream = urlConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

			String line;

			StringBuffer response = new StringBuffer();

			while ((line = rd.readLine()) != null) {
				response.append(line);
				// Every line, the last included, is followed by '\r'. A response of "a\nb" becomes
				// "a\rb\r".
				response.append('\r');
			}
			rd.close();
			result = response.toString();

		}

		catch (Exception e) {

			Log.i("eee service", "ee");

			// The finally block still closes the stream and disconnects before this null is
			// returned.
			return null;

		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
					Log.i("dis", "dis");
				} catch (Exception squish) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();

			}
			Log.i("dis", "dis");

		}

		return result;
	}

	/**
	 * Returns true only when the active network is Wi-Fi or mobile and is connected or connecting.
	 * Other network types give false.
	 */
	public boolean isNetworkAvailable() {

		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			connected = false;
			if (networkInfo != null) {

				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
						&& networkInfo.isConnectedOrConnecting()){

					connected = true;

				}

				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
						&& networkInfo.isConnectedOrConnecting()) {

					connected = true;

				}

			} else {

				connected = false;

			}

		} catch (Exception e) {

		}

		// If an exception occurs before connected is reset, the value from the previous call is
		// returned.
		return connected;
	}

}
