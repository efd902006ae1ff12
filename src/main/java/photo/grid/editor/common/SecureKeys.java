/*
 * Base64-decodes two stored strings and passes them to CipherHelper.decrypt, caching the result in
 * the static key field, which is shared by all callers.
 */
package photo.grid.editor.common;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class SecureKeys {
    public Context context;

    public static String key;

    public SecureKeys(Context context) {

        this.context = context;

    }

    /**
     * On GeneralSecurityException, key keeps its previous value, which is null before the first
     * success.
     */
    public static String loadKey() {


        try {

            key = com.cipher.util.CipherHelper.decrypt(base64Decode(ImageFileLister.encodedValue), base64Decode(AdPrefs.encodedPayload));

        } catch (GeneralSecurityException e) {

            e.printStackTrace();

        }


        return key;
    }


    /**
     * Returns "" if UTF-8 is unsupported. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, which is not caught here.
     */
    public static String base64Decode(String data) {
        String s = "";

        try {
            byte[] valueDecoded = Base64.decode(data, Base64.DEFAULT);
            s = new String(valueDecoded, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return s;
    }
}
