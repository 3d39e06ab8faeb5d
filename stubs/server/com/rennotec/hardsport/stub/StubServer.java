/*
 * Stand-in for the servers the app talks to and that can't be had: the two weather services
 * (OpenWeatherMap's daily forecast, QWeather's 7-day forecast), the file host (UI files, firmware)
 * and the app's own server (profile and avatar upload). One small HTTP server on 127.0.0.1; a run
 * gives it the days and folders to serve and reads back what it received.
 */
package com.rennotec.hardsport.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer implements AutoCloseable {

    /** One forecast day as a run gives it. */
    public static class Day {
        public final String date;
        public final float min, max, wind;
        public final int humidity, pressure, code, uv;

        /**
         * @param date     yyyy-MM-dd
         * @param wind     OpenWeatherMap: speed; QWeather: lower bound of the scale ("w-(w+1)")
         * @param code     OpenWeatherMap: condition id (800 clear...); QWeather: icon code (100...)
         */
        public Day(String date, float min, float max, int humidity, float wind, int pressure,
                   int code, int uv) {
            this.date = date;
            this.min = min;
            this.max = max;
            this.humidity = humidity;
            this.wind = wind;
            this.pressure = pressure;
            this.code = code;
            this.uv = uv;
        }
    }

    private static final String OK = "{\"code\":0,\"msg\":\"ok\",\"data\":{}}";

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, File> folders = new ConcurrentHashMap<>();
    private volatile List<Day> forecastDays = new ArrayList<>();
    private volatile List<Day> qweatherDays = new ArrayList<>();
    private volatile boolean failWeather, emptyWeather;
    private volatile String profileJson, avatarToken;
    private volatile byte[] avatarBytes;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port, 0 for any free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** "http://127.0.0.1:port", no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Days of the OpenWeatherMap answer. */
    public StubServer forecastDays(List<Day> days) {
        forecastDays = new ArrayList<>(days);
        return this;
    }

    /** Days of the QWeather answer. */
    public StubServer qweatherDays(List<Day> days) {
        qweatherDays = new ArrayList<>(days);
        return this;
    }

    /** OpenWeatherMap answers HTTP 500. */
    public StubServer failWeather(boolean fail) {
        failWeather = fail;
        return this;
    }

    /** OpenWeatherMap answers 200 with an empty body. */
    public StubServer emptyWeather(boolean empty) {
        emptyWeather = empty;
        return this;
    }

    /** Serves dir's files under prefix, e.g. "/fw/ui/" + name; 404 when missing. */
    public StubServer serveFolder(String prefix, File dir) {
        folders.put(prefix, dir);
        return this;
    }

    /** Path and query of every request, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Last body posted to /user/update, null when none. */
    public String profileJson() {
        return profileJson;
    }

    /** Last bytes posted to /user/avatar, null when none. */
    public byte[] avatarBytes() {
        return avatarBytes;
    }

    /** Token of the last /user/avatar post. */
    public String avatarToken() {
        return avatarToken;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/data/2.5/forecast/daily")) {
                if (failWeather) {
                    reply(ex, 500, "error");
                } else {
                    reply(ex, 200, emptyWeather ? "" : openWeather(forecastDays));
                }
            } else if (path.equals("/v7/weather/7d")) {
                reply(ex, 200, qweather(qweatherDays));
            } else if (path.equals("/user/update") && "POST".equals(ex.getRequestMethod())) {
                profileJson = new String(body, StandardCharsets.UTF_8);
                reply(ex, 200, OK);
            } else if (path.equals("/user/avatar") && "POST".equals(ex.getRequestMethod())) {
                avatarToken = query != null && query.startsWith("token=") ? query.substring(6) : null;
                avatarBytes = body;
                reply(ex, 200, OK);
            } else {
                sendFile(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        for (Map.Entry<String, File> e : folders.entrySet()) {
            if (!path.startsWith(e.getKey())) {
                continue;
            }
            File f = new File(e.getValue(), path.substring(e.getKey().length()));
            if (f.isFile()) {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                reply(ex, 200, Files.readAllBytes(f.toPath()));
                return;
            }
        }
        reply(ex, 404, "not found");
    }

    private static String openWeather(List<Day> days) {
        StringBuilder sb = new StringBuilder("{\"cod\":\"200\",\"list\":[");
        for (int i = 0; i < days.size(); i++) {
            Day d = days.get(i);
            long dt = LocalDate.parse(d.date).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
            sb.append(i == 0 ? "" : ",").append("{\"dt\":").append(dt)
                    .append(",\"temp\":{\"min\":").append(num(d.min)).append(",\"max\":").append(num(d.max))
                    .append("},\"humidity\":").append(d.humidity).append(",\"speed\":").append(num(d.wind))
                    .append(",\"pressure\":").append(d.pressure)
                    .append(",\"weather\":[{\"id\":").append(d.code).append("}]}");
        }
        return sb.append("]}").toString();
    }

    private static String qweather(List<Day> days) {
        StringBuilder sb = new StringBuilder("{\"code\":\"200\",\"daily\":[");
        for (int i = 0; i < days.size(); i++) {
            Day d = days.get(i);
            int w = (int) d.wind;
            sb.append(i == 0 ? "" : ",").append("{\"fxDate\":\"").append(d.date)
                    .append("\",\"tempMax\":\"").append(num(d.max)).append("\",\"tempMin\":\"").append(num(d.min))
                    .append("\",\"iconDay\":\"").append(d.code).append("\",\"windScaleDay\":\"").append(w)
                    .append('-').append(w + 1).append("\",\"humidity\":\"").append(d.humidity)
                    .append("\",\"uvIndex\":\"").append(d.uv).append("\"}");
        }
        return sb.append("]}").toString();
    }

    /** Whole numbers without ".0", as the services write them. */
    private static String num(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
