// Stands in for the conversion server at www2 (or www1).docservice.example that OnlineConverter talks to:
// GET /test.txt, a multipart POST to /<script> answered with a hash or "not support", and
// GET /upload/<hash>/index.php for the result. It converts only images that javax.imageio reads
// between JPG, PNG, BMP and GIF; anything else comes back as it was uploaded.
package docservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConversionServer {

    private static final List<String> FORMATS = Arrays.asList("JPG", "PNG", "BMP", "GIF", "PDF", "ICO", "DDS",
            "MOBI", "EPUB", "FB2", "DOCX", "AZW3", "TXT", "LRF", "SNB", "RB", "PDB", "OEB", "LIT");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The form fields of each POST, in arrival order; file parts as "<filename> (<n> bytes)". */
    public final List<Map<String, List<String>>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private HttpsServer server;

    public static ConversionServer start(int port, String p12Path, String password, String script) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12Path)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ConversionServer cs = new ConversionServer();
        cs.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cs.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        cs.server.createContext("/test.txt", ex -> send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8)));
        cs.server.createContext("/" + script, cs::convert);
        cs.server.createContext("/upload/", cs::download);
        cs.server.start();
        return cs;
    }

    public void stop() {
        server.stop(0);
    }

    private void convert(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);

        Map<String, List<String>> fields = new LinkedHashMap<>();
        System.out.println("docservice: POST " + ex.getRequestURI());
        byte[] upload = null;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = NAME.matcher(part.substring(0, head));
            if (!name.find()) continue;
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILENAME.matcher(part.substring(0, head));
            String value = file.find() ? file.group(1) + " (" + data.length + " bytes)" : new String(data, StandardCharsets.UTF_8);
            if (name.group(1).equals("filedata")) upload = data;
            fields.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(value);
            System.out.println("docservice: " + name.group(1) + " = " + value);
        }
        requests.add(fields);

        String format = fields.getOrDefault("output_format", List.of("")).get(0).toUpperCase();
        if (!FORMATS.contains(format)) {
            send(ex, 200, "not support".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String hash;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(upload);
            sha.update(format.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sha.digest()) sb.append(String.format("%02x", b));
            hash = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        results.put(hash, render(upload, format));
        send(ex, 200, hash.getBytes(StandardCharsets.UTF_8));
    }

    /** The image re-encoded for JPG, PNG, BMP or GIF when ImageIO reads it, else the bytes as they came. */
    private static byte[] render(byte[] upload, String format) throws IOException {
        if (!Arrays.asList("JPG", "PNG", "BMP", "GIF").contains(format)) return upload;
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(upload));
        if (img == null) return upload;
        if (format.equals("JPG") || format.equals("BMP")) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(img, 0, 0, Color.WHITE, null);
            img = rgb;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return ImageIO.write(img, format.toLowerCase(), out) ? out.toByteArray() : upload;
    }

    private void download(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/"); // "", "upload", hash, "index.php"
        byte[] result = path.length == 4 && path[3].equals("index.php") ? results.get(path[2]) : null;
        if (result == null) send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, result);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // 0 would mean chunked
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        String script = args.length > 2 ? args[2] : "convert.php";
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        start(port, args[0], args[1], script);
        System.out.println("docservice: listening on https://127.0.0.1:" + port + "/ (POST /" + script + ")");
    }
}
