/*
 * Stand-in for the network devices (ESP8266, LightManager Pro+/Air, any URL device): a small HTTP
 * server on 127.0.0.1 with a free port. It keeps the method and the path with query of every
 * request and answers 200 "OK". /getip answers "0.0.0.0" until a /setting?ssid=…&pass=… request
 * came, then the address text it was given, as an ESP8266 does once it is in the Wi-Fi.
 * /config.xml serves the LightManager configuration file config.xml beside this class.
 */
package de.meldalor.rcoid.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceServer implements Closeable {

    /** "METHOD /path?query" of every request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final String address;
    private volatile boolean inWifi;
    private final HttpServer server;

    public DeviceServer(String address) throws IOException {
        this.address = address;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + uri.getRawPath() + (query == null ? "" : "?" + query));
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        switch (uri.getPath()) {
            case "/setting":
                inWifi = query != null && query.contains("ssid=") && query.contains("pass=");
                body = "OK".getBytes(StandardCharsets.UTF_8);
                break;
            case "/getip":
                body = (inWifi ? address : "0.0.0.0").getBytes(StandardCharsets.UTF_8);
                break;
            case "/config.xml":
                try (InputStream in = DeviceServer.class.getResourceAsStream("config.xml")) {
                    body = in.readAllBytes();
                }
                break;
            default:
                body = "OK".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
