/*
 * Stand-in for an IP camera (not a real camera): a small HTTP server on 127.0.0.1 that draws its
 * own frames (a frame counter and the time) and serves them as an MJPEG stream and as a JPEG
 * snapshot, the two requests the IPCamera component makes. With --user and --password it asks
 * for basic authentication and answers 401 without it. Every request is printed.
 *
 *   java stubs/CameraStub.java [port] [--user NAME --password WORD]       (default 8081)
 *
 *   MJPEG:    http://127.0.0.1:8081/axis-cgi/mjpg/video.cgi?resolution=320x240
 *   snapshot: http://127.0.0.1:8081/axis-cgi/jpg/image.cgi?resolution=320x240
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CameraStub {

    static final AtomicInteger frames = new AtomicInteger();
    static String credentials;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        List<String> list = Arrays.asList(args);
        int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 8081;
        if (list.contains("--user")) {
            String user = list.get(list.indexOf("--user") + 1);
            String password = list.get(list.indexOf("--password") + 1);
            credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", CameraStub::handle);
        server.start();
        System.out.println("IP camera listening on 127.0.0.1:" + port);
    }

    static byte[] frame() throws Exception {
        // The resolution query is never read: every frame is 320x240 whatever size the request
        // names.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 60, 90));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.drawString("frame " + frames.incrementAndGet(), 20, 40);
        g.drawString(LocalTime.now().withNano(0).toString(), 20, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            System.out.println("GET " + exchange.getRequestURI());
            if (credentials != null && !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cam\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if (path.endsWith("video.cgi")) {
                exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=myboundary");
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                while (true) {
                    byte[] jpeg = frame();
                    out.write(("--myboundary\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                            + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(jpeg);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(100);
                }
            } else if (path.endsWith("image.cgi")) {
                byte[] jpeg = frame();
                exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, jpeg.length);
                exchange.getResponseBody().write(jpeg);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            // the client went away
        }
    }
}
