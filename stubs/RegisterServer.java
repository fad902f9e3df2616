// Stand-in for the app's backend (https://api.example), which can't be had here: a register server
// on the JDK's HTTP server that keeps the accounts in memory.
// Run: java stubs/RegisterServer.java PORT, and point the app at it with -Dapi.base=http://127.0.0.1:PORT
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class RegisterServer {

    public static HttpServer start(int port) throws IOException {
        final Map<String, String> accounts = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/client/user/register.do", exchange -> {
            Map<String, String> form = new HashMap<>();
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
            while (in.hasNext()) {
                String[] kv = in.next().split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            String json;
            synchronized (accounts) {
                json = accounts.putIfAbsent(form.get("username"), form.get("password")) == null
                        ? "{\"code\":\"0\",\"msg\":\"注册成功\"}" : "{\"code\":\"1\",\"msg\":\"该用户名已被注册\"}";
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("register server on http://127.0.0.1:" + args[0]);
    }
}
