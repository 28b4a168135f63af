package com.garravex.smartble.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the UWatch server (test scope): a JDK HttpServer on 127.0.0.1 for GetHttpData.
 * GET firmware/latest answers {"version","file"} for the newest image in the firmware folder (an image
 * "1.0.10.img" is version 1.0.10), GET firmware/{file} sends that image, and POST mail (form fields to,
 * subject, body) writes the mail to a file in the outbox folder. url() is the address for the app's
 * "server_url" setting.
 */
public class UWatchServer {
    private final HttpServer server;
    public final File firmware, outbox;

    public UWatchServer(File dir) throws IOException {
        firmware = new File(dir, "firmware");
        outbox = new File(dir, "outbox");
        firmware.mkdirs();
        outbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/firmware/", this::firmware);
        server.createContext("/mail", this::mail);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void firmware(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/firmware/".length());
        if (name.equals("latest")) {
            File newest = null;
            for (File f : firmware.listFiles()) {
                if (newest == null || compare(version(f), version(newest)) > 0) newest = f;
            }
            if (newest == null) {
                send(ex, 404, new byte[0]);
            } else {
                send(ex, 200, ("{\"version\":\"" + version(newest) + "\",\"file\":\"" + newest.getName() + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        } else {
            File f = new File(firmware, name);
            send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
        }
    }

    private void mail(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (!"POST".equals(ex.getRequestMethod()) || form.get("to") == null || form.get("to").isEmpty()) {
            send(ex, 400, new byte[0]);
            return;
        }
        String mail = "To: " + form.get("to") + "\nSubject: " + form.get("subject") + "\n\n" + form.get("body") + "\n";
        Files.write(new File(outbox, "mail-" + (outbox.list().length + 1) + ".txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "sent".getBytes(StandardCharsets.UTF_8));
    }

    private static String version(File f) {
        return f.getName().replaceFirst("\\.[^.]*$", "");
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
