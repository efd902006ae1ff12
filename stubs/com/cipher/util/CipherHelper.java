package com.cipher.util;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the cipher library: it decodes nothing. It hands back the backend's base address
 * from the system property "backend.url" (the backend stand-in on this machine) and refuses when
 * that setting is absent.
 */
public class CipherHelper {
    public static String decrypt(String password, String data) throws GeneralSecurityException {
        String url = System.getProperty("backend.url");
        if (url == null) {
            throw new GeneralSecurityException("backend.url is not set");
        }
        return url;
    }
}
