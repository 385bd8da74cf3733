package com.jalribex.shouhuan.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers for the account and firmware server. Its address is the system property
 * "shouhuan.server", by default this machine (see {@link #server()}).
 */
public class NetUtils {

    static String server() {
        return System.getProperty("shouhuan.server", "http://127.0.0.1:8086/");
    }

    /** Hex MD5 of the text, as the server keeps passwords. */
    public static String md5Encoder(String text) {
        return hex("MD5", text);
    }

    /** Adds "timestamp" and "sign", the SHA-1 of the map's entries sorted by key as k=v&k=v. */
    public static void addSHA1(Map<String, Object> map) {
        map.put("timestamp", System.currentTimeMillis() + "");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        map.put("sign", hex("SHA-1", sb.toString()));
    }

    /** Asks the server whether firmware newer than version exists for the device type; null when it can't be reached. */
    public static JSONObject update(String type, String version) {
        try {
            URL url = new URL(server() + "update?type=" + URLEncoder.encode(type, "UTF-8")
                    + "&version=" + URLEncoder.encode(version, "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
