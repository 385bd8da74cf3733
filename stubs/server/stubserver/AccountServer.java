/*
 * Stand-in for the wristband maker's account and firmware server, which can't be had.
 * Plain JDK, one file. Run from the project's root:  java stubs/server/stubserver/AccountServer.java [port]
 * It listens on 127.0.0.1 (port 8086 by default), the app's default "shouhuan.server" address.
 * Accounts (phone, MD5 password, user id, profile) are kept in memory only. No SMS can be sent, so
 * each verification code is printed on the console; so is each stored profile.
 * Firmware files are read from stubs/server/firmware, named <device type>_<version>.<ext>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {

    static final long CODE_MILLIS = 5 * 60 * 1000;
    static final File FIRMWARE = new File("stubs/server/firmware");

    static class Account {
        String password;
        final String userId;
        String profile = "";

        Account(String password, String userId) {
            this.password = password;
            this.userId = userId;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Account server on http://127.0.0.1:" + port + "/");
    }

    /** Starts a server with no accounts on the loopback port (0: any free one); returns the bound port. */
    public static int start(int port) throws IOException {
        AccountServer server = new AccountServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/firmware/")) {
            File file = new File(FIRMWARE, path.substring("/firmware/".length()));
            if (file.isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.equals("/update")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            send(exchange, 200, "application/json", firmware(exchange, query.get("type"), query.get("version")));
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        synchronized (this) {
            answer = account(path, form);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the account calls as {"msgCode":..,"data":..}; null for an unknown path. */
    private String account(String path, Map<String, String> form) {
        String phone = form.get("phone");
        Account account = phone == null ? null : accounts.get(phone);
        switch (path) {
            case "/getSmsCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                codeExpiry.put(phone, System.currentTimeMillis() + CODE_MILLIS);
                System.out.println("SMS code for " + phone + ": " + code);
                return result(1, null);
            case "/signUp":
                int signUpCode = checkCode(phone, form.get("smsCode"));
                if (signUpCode != 1) return result(signUpCode, null);
                if (account != null) return result(1015, null);
                accounts.put(phone, new Account(form.get("userpwd"), String.valueOf(accounts.size() + 1)));
                return result(1, null);
            case "/login":
                if (account == null || !account.password.equals(form.get("userpwd"))) return result(1013, null);
                return result(1, account.userId);
            case "/findPsd":
                if (account == null) return result(1012, null);
                int findCode = checkCode(phone, form.get("smsCode"));
                if (findCode != 1) return result(findCode, null);
                account.password = form.get("userpwd");
                return result(1, null);
            case "/updateUserInfo":
                for (Account a : accounts.values()) {
                    if (a.userId.equals(form.get("userId"))) {
                        a.profile = "gender=" + form.get("gender") + " birthday=" + form.get("birthday")
                                + " height=" + form.get("height") + " weight=" + form.get("weight");
                        System.out.println("Profile of user " + a.userId + ": " + a.profile);
                        return result(1, null);
                    }
                }
                return result(1012, null);
            default:
                return null;
        }
    }

    /** 1 when the code is the one sent to the phone and still valid, 1369 when it has expired, else 1368. */
    private int checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return 1368;
        if (System.currentTimeMillis() > codeExpiry.get(phone)) return 1369;
        return 1;
    }

    /** The firmware check: update "1052" with the newest file's url and version when it is newer than the band's. */
    private static byte[] firmware(HttpExchange exchange, String type, String version) {
        String newest = null;
        String newestName = null;
        File[] files = FIRMWARE.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (type != null && name.startsWith(type + "_") && dot > type.length()) {
                String fileVersion = name.substring(type.length() + 1, dot);
                if (isNewer(fileVersion, newest)) {
                    newest = fileVersion;
                    newestName = name;
                }
            }
        }
        String data;
        if (newest != null && isNewer(newest, version)) {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/firmware/" + newestName;
            data = "{\"update\":\"1052\",\"url\":" + quote(url) + ",\"version\":" + quote(newest) + "}";
        } else {
            data = "{\"update\":\"0\",\"version\":" + quote(newest == null ? version : newest) + "}";
        }
        return ("{\"status\":\"1\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** Versions are digit strings: the longer one is newer, else the greater. Anything is newer than none. */
    private static boolean isNewer(String version, String than) {
        return than == null || version.length() > than.length()
                || (version.length() == than.length() && version.compareTo(than) > 0);
    }

    private static String result(int msgCode, String data) {
        return "{\"msgCode\":" + msgCode + ",\"data\":" + (data == null ? "null" : quote(data)) + "}";
    }

    private static String quote(String text) {
        if (text == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
