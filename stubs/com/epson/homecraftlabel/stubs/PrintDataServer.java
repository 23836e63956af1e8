// Stand-in for the print-data server: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
// that takes the form POST of /api/v100/printdata, answers 200 and keeps each body.
package com.epson.homecraftlabel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start it, then point the app at it: EpsonURL.URL_SCHEME_AND_FQDN = server.getBaseUrl().
 */
public class PrintDataServer {

    public static final String PATH = "/api/v100/printdata";

    private HttpServer mServer;
    private final List<String> mBodies = new ArrayList<>();

    /**
     * Listens on a free port of 127.0.0.1.
     */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code;
                if (!exchange.getRequestURI().getPath().equals(PATH)) {
                    code = 404;
                } else if (!exchange.getRequestMethod().equals("POST")) {
                    code = 405;
                } else {
                    try (InputStream in = exchange.getRequestBody()) {
                        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        synchronized (mBodies) {
                            mBodies.add(body);
                        }
                    }
                    code = 200;
                }
                byte[] answer = (code == 200 ? "OK" : "").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * "http://127.0.0.1:port", without a trailing slash.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The bodies received, oldest first.
     */
    public List<String> getBodies() {
        synchronized (mBodies) {
            return new ArrayList<>(mBodies);
        }
    }

    /**
     * Each body split into its fields: "key=value" pairs joined by "&", values kept as sent (the app
     * does not escape them).
     */
    public List<Map<String, String>> getRecords() {
        List<Map<String, String>> records = new ArrayList<>();
        for (String body : getBodies()) {
            Map<String, String> record = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    record.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
            records.add(record);
        }
        return records;
    }
}
