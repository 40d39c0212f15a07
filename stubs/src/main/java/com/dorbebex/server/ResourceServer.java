/*
 * Stand-in for the game's resource server: GET /NAME serves the file NAME of one folder, whole, as
 * one byte range (206) or as several (206 multipart/byteranges), and 404 when there is no such
 * file. JDK only; start it as: java ResourceServer.java PORT DIR
 */
package com.dorbebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ResourceServer {
    private static final String BOUNDARY = "honor_resource_boundary";

    private final HttpServer server;
    private final Path root;

    private ResourceServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves root on the loopback address; port 0 takes a free one. */
    public static ResourceServer start(int port, Path root) throws IOException {
        return new ResourceServer(port, root);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = Files.readAllBytes(file);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null || !range.startsWith("bytes=")) {
                send(exchange, 200, "application/octet-stream", data);
                return;
            }
            // Each requested range as {start, end}, end clamped to the file; total is the sum of
            // the lengths asked for, as the client counts it.
            List<long[]> ranges = new ArrayList<>();
            long total = 0;
            for (String spec : range.substring("bytes=".length()).split(",")) {
                String[] bounds = spec.trim().split("-", 2);
                long start = Long.parseLong(bounds[0]);
                long end = Long.parseLong(bounds[1]);
                total += end - start + 1;
                if (start >= data.length || end < start) {
                    send(exchange, 416, "text/plain", new byte[0]);
                    return;
                }
                ranges.add(new long[]{start, Math.min(end, data.length - 1)});
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (ranges.size() == 1) {
                long[] r = ranges.get(0);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + r[0] + "-" + r[1] + "/" + data.length);
                body.write(data, (int) r[0], (int) (r[1] - r[0] + 1));
                send(exchange, 206, "application/octet-stream", body.toByteArray());
                return;
            }
            for (long[] r : ranges) {
                String head = "\r\n--" + BOUNDARY + "\r\nContent-Type: application/octet-stream\r\nContent-Range: bytes "
                        + r[0] + "-" + r[1] + "/" + total + "\r\n\r\n";
                body.write(head.getBytes(StandardCharsets.UTF_8));
                body.write(data, (int) r[0], (int) (r[1] - r[0] + 1));
            }
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            send(exchange, 206, "multipart/byteranges; boundary=" + BOUNDARY, body.toByteArray());
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ResourceServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serving " + server.root + " on http://127.0.0.1:" + server.port());
    }
}
