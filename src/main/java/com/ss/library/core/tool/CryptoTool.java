/*
 * Lazily created singleton that hashes a string with SHA-256 and returns the digest as a
 * 64-character lowercase hex string.
 */
package com.ss.library.core.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoTool extends BaseTool
{
    private static CryptoTool _instance = null;

    public static CryptoTool Instance() {
        if (_instance == null) {
            _instance = new CryptoTool();
        }
        return _instance;
    }

    public String getSHA256Hash(String data) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the hash depends on that charset. A
            // null data throws NullPointerException, which this method does not catch.
            byte[] hash = digest.digest(data.getBytes());
            // Convert byte array into a lowercase hex string
            StringBuilder sb = new StringBuilder();
            for (byte aHash : hash) {
                String hex = Integer.toHexString(aHash & 0xff);
                // Pads values below 16 to two digits, so byte 0x0a becomes "a" and is written as
                // "0a".
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // Reached only when SHA-256 is unavailable, and callers then receive null.
        return null;
    }

}
