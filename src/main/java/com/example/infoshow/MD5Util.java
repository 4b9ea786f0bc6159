package com.example.infoshow;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * True only when reg is the MD5 hex digest of the device serial, case ignored.
     */
    public static boolean CheckRegCode(String reg, String serial) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(serial.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(reg);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }
}
