// Stands in for the school's backend: a loopback HTTP server answering the app's encrypted Thrift
// calls from an in-memory store, plus the sign-in SDK's HTTP contract, uploaded objects and web pages.
package com.qualatec.cloudcampus.stub;

import com.a.a.a.a.OSSClient;
import com.qualatec.cloudcampus.net.crypto.CipherFactory;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.Request;
import com.qualatec.thrift.common.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.thrift.TBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackendServer {
    private final HttpServer server;
    private final Store store;
    private final Api api;

    private BackendServer(HttpServer server) {
        this.server = server;
        this.store = Store.load("http://127.0.0.1:" + server.getAddress().getPort());
        this.api = new Api(store);
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::thrift);
        http.createContext("/twlogin/", backend::twlogin);
        http.createContext("/oss/", ex -> backend.file(ex, new File(OSSClient.dir(), ex.getRequestURI().getPath().substring(5))));
        http.createContext("/web/", backend::web);
        http.createContext("/chat/groups", backend::chatGroups);
        http.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.getInteger("backend.port", 0));
        System.out.println("backend stand-in listening at " + backend.getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return store.url;
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    private void thrift(HttpExchange ex) throws IOException {
        Request req = ThriftMessageUtil.deserialize(CipherFactory.getDefault().decrypt(read(ex.getRequestBody())), Request.class);
        if (req == null || req.header == null) {
            send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Response rsp = api.answer(req);
        send(ex, 200, "application/octet-stream", CipherFactory.getDefault().encrypt(bytes(rsp)));
    }

    static byte[] bytes(TBase struct) {
        ByteBuffer bb = ThriftMessageUtil.serialize(struct);
        return Arrays.copyOfRange(bb.array(), bb.arrayOffset() + bb.position(), bb.arrayOffset() + bb.limit());
    }

    /** The sign-in SDK's calls: see TWLoginManager's contract. */
    private void twlogin(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/twlogin/".length());
        if (op.equals("captcha")) {
            send(ex, 200, "image/png", png(60, 20));
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply = store.signIn(op, form);
        send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void web(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/web/".length());
        String html = "<html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>"
                + page + "</h1></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The chat server's groups of a user (chat SDK stand-in): one per class, its teachers and parents as members. */
    private void chatGroups(HttpExchange ex) throws IOException {
        String user = ex.getRequestURI().getQuery().substring("user=".length());
        StringBuilder out = new StringBuilder();
        for (Store.Clazz c : store.seed.classes) {
            List<String> members = new ArrayList<>();
            for (Store.User u : store.membersOf(c.id)) {
                members.add(String.valueOf(u.id));
            }
            if (members.contains(user)) {
                out.append("g").append(c.id).append('\t').append(c.name).append('\t').append(String.join(",", members)).append('\n');
            }
        }
        send(ex, 200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Seed pictures ("{server}/oss/seed/...") are not files: they are drawn as a plain square. */
    private void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() && ex.getRequestURI().getPath().startsWith("/oss/seed/")) {
            send(ex, 200, "image/png", png(64, 64));
            return;
        }
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static byte[] png(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
