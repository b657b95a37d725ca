/*
 * Stand-in for the Aliyun OSS service, which can't be had here: a small HTTP server on 127.0.0.1 that keeps
 * what the SDK PUTs under /bucket/key (answering 200 with the bytes' MD5 as ETag, as OSS does) and serves it back
 * by GET, so that file_url can be fetched. Point the upload token's endpoint at http://127.0.0.1:PORT and its
 * oss_cdn at http://127.0.0.1:PORT/BUCKET/. Run: java -cp target/classes ossserver.OssServer PORT
 */
package ossserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {

    public static HttpServer start(int port) throws IOException {
        Map<String, byte[]> objects = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                objects.put(key, body);
                exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] body = objects.get(key);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String md5(byte[] body) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
