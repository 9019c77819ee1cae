/*
 * Request parameters that sign themselves. Before the URL is built, two values are added: the
 * current server time as t, and as m an MD5 hex digest over that time, fixed text and the form
 * parameters. The constructor switches all separators to "/".
 */
package com.tc.db.api;

import android.util.Log;

import com.tc.net.httpclient.TCRequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DBCommentRequestparams extends TCRequestParams {

    private static final String TAG               = "DBCommentRequestparams";
    private static final long serialVersionUID = 8428298856511887866L;
    private int serverTimeSpan;

    public DBCommentRequestparams(int serverTimeSpan) {
        // serverTimeSpan is the offset passed in from DBApiClient; the separators set here change
        // how TCRequestParams joins names, values and the query.
        this.serverTimeSpan = serverTimeSpan;
        PARAMETER_SEPARATOR = "/";
        NAME_VALUE_SEPARATOR = "/";
        QUERY_SEPERATOR = "/";
    }

    @Override
    public String getUrlWithQueryString(String url) {
        // Signing only when m is absent stops a second call from signing again over the t and m
        // already added.
        if (!containsKey("m")) {
            apendTimeAndMD5();
        }
        
        String paramsString = super.getUrlWithQueryString(url);
        return paramsString;
    }

    private void apendTimeAndMD5() {
        String serverTime = "" + (serverTimeSpan + System.currentTimeMillis() / 1000);
        // The digest covers the parameters as they are before t and m are put, so t and m are not
        // part of the signed text.
        String paramsString = getFormParamsString(false);
        String toEncodeString = serverTime + "YOUR_SIGN_PREFIX" + paramsString + "YOUR_SIGN_SUFFIX";
        String md5 = toMd5(toEncodeString);

        put("t", serverTime);
        put("m", md5);
    }
    
    
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * The byte[] to hex string
     */
    public static String toHexString(byte data[]) {
        // Each byte becomes two lowercase hex digits, high nibble first. Masking keeps negative
        // bytes in range: -1 (0xff) gives "ff".
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) {
            r.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            r.append(HEX_DIGITS[data[i] & 0x0f]);
        }
        return r.toString();
    }

    public static String toMd5(String str) {
        // getBytes uses the platform's default charset.
        return toMd5(str.getBytes());
    }

    /**
     * Get the md5 of the bytes
     * 
     */
    public static String toMd5(byte[] bytes) {
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            ret = DBCommentRequestparams.toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the error is logged and the empty string is returned.
            Log.e(TAG, "toMd5", e);
        }
        return ret;
    }

}
