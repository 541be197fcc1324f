package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers the app names (ringtone-server.example and the two feed hosts): a
 * small HTTP proxy on 127.0.0.1 that the http(s).proxyHost/http(s).proxyPort properties point the
 * app at. The feed hosts answer over HTTPS only: the proxy takes CONNECT and answers inside the
 * tunnel with a certificate of its own, made by keytool, that the JVM's HTTPS connections are set
 * to trust. Every answer is computed from stubs/ringtones.tsv; the new-app feed is stubs/feed.json.
 */
public class RingtoneServer {

  private static final String LINK = "http://ringtone-server.example/ringtone/file/";

  private final List<Map<String, String>> mRingtones = new ArrayList<>();
  private final byte[] mFeed;
  private final ServerSocket mSocket;
  private static SSLContext sTls;

  public RingtoneServer() throws Exception {
    List<String> lines = Files.readAllLines(Paths.get("stubs/ringtones.tsv"));
    String[] names = lines.get(0).split("\t");
    for (String line : lines.subList(1, lines.size())) {
      String[] cols = line.split("\t");
      Map<String, String> rt = new LinkedHashMap<>();
      for (int i = 0; i < names.length; i++) {
        rt.put(names[i], cols[i]);
      }
      mRingtones.add(rt);
    }
    mFeed = Files.readAllBytes(Paths.get("stubs/feed.json"));
    mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread accept = new Thread(() -> {
      while (!mSocket.isClosed()) {
        try {
          Socket s = mSocket.accept();
          Thread t = new Thread(() -> serve(s));
          t.setDaemon(true);
          t.start();
        } catch (Exception e) {
          // closed
        }
      }
    });
    accept.setDaemon(true);
    accept.start();
    for (String scheme : new String[] { "http", "https" }) {
      System.setProperty(scheme + ".proxyHost", "127.0.0.1");
      System.setProperty(scheme + ".proxyPort", String.valueOf(mSocket.getLocalPort()));
    }
    if (sTls == null) {
      sTls = tls();
    }
    HttpsURLConnection.setDefaultSSLSocketFactory(sTls.getSocketFactory());
  }

  /** A key and certificate for the feed hosts, and a context that serves and trusts them. */
  private static SSLContext tls() throws Exception {
    File file = File.createTempFile("stand-in", ".p12");
    file.delete();
    char[] pass = "stand-in".toCharArray();
    new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
        "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "feeds", "-keyalg", "RSA", "-dname", "CN=feeds",
        "-ext", "SAN=dns:appfeed.example,dns:feeds.example", "-validity", "2").inheritIO().start().waitFor();
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(file)) {
      store.load(in, pass);
    }
    file.delete();
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
    keys.init(store, pass);
    TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
    trust.init(store);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    return tls;
  }

  /** Closes the server; the app's requests then fail as with the network down. */
  public void stop() throws Exception {
    mSocket.close();
  }

  private void serve(Socket s) {
    serve(s, "");
  }

  /** Serves one request; inside a CONNECT tunnel the request line holds only the path. */
  private void serve(Socket s, String tunnel) {
    try (Socket socket = s) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      String requestLine = in.readLine();
      String line;
      while ((line = in.readLine()) != null && !line.isEmpty()) {
        // headers are not needed
      }
      String target = requestLine.split(" ")[1];
      if (requestLine.startsWith("CONNECT ")) {
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        SSLSocket inner = (SSLSocket) sTls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
        inner.setUseClientMode(false);
        serve(inner, "https://" + target.split(":")[0]);
        return;
      }
      URI uri = new URI(tunnel + target);
      Object[] answer = answer(uri.getScheme(), uri.getHost(), uri.getRawPath(), query(uri.getRawQuery()));
      byte[] body = answer == null ? new byte[0] : (byte[]) answer[1];
      String head = (answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\ncontent-type: "
          + (answer == null ? "text/plain" : answer[0]) + "\r\ncontent-length: " + body.length
          + "\r\nconnection: close\r\n\r\n";
      OutputStream out = socket.getOutputStream();
      out.write(head.getBytes(StandardCharsets.ISO_8859_1));
      out.write(body);
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** The content type and body for a request, or null for a 404. */
  private Object[] answer(String scheme, String host, String path, Map<String, String> q) throws Exception {
    if (host.equals("appfeed.example") || host.equals("feeds.example")) {
      // the feed hosts answer over HTTPS only
      return scheme.equals("https") ? new Object[] { "application/json", mFeed } : null;
    }
    if (!host.equals("ringtone-server.example") || !path.startsWith("/ringtone/")) {
      return null;
    }
    String[] parts = path.substring("/ringtone/".length()).split("/", 2);
    String rest = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
    switch (parts[0]) {
      case "counts":
        return text("text/plain", mRingtones.size() + " ringtones");
      case "categories":
        return text("application/json", json(new TreeSet<>(column("category")), c -> "{\"name\":" + quote(c) + "}"));
      case "search":
        return text("application/json", json(search(q), rt -> object(rt, "key", "title", "artist", "rating", "thumbnail")));
      case "hot":
        return text("application/json", json(hot(), rt -> "{\"song\":" + quote(rt.get("title")) + ",\"artist\":"
            + quote(rt.get("artist")) + ",\"image\":" + quote(rt.get("thumbnail")) + "}"));
      case "detail":
        Map<String, String> rt = find(q.get("key"));
        return rt == null ? null : text("application/json", object(rt, rt.keySet().toArray(new String[0])));
      case "thumbnail":
        rt = find(rest.replace(".png", ""));
        return rt == null ? null : new Object[] { "image/png", thumbnail(rt) };
      case "file":
        rt = find(rest.replace(".mp3", ""));
        return rt == null ? null : new Object[] { "audio/wav", tone(rt) };
      default:
        return null;
    }
  }

  /** The parameters of a query; a name given twice keeps its last value. */
  private static Map<String, String> query(String raw) throws Exception {
    Map<String, String> q = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
    }
    return q;
  }

  /** Filters by the query's fields, sorts by its order and cuts its page of 10. */
  private List<Map<String, String>> search(Map<String, String> q) {
    List<Predicate<Map<String, String>>> filters = new ArrayList<>();
    for (String field : new String[] { "category", "artist", "author", "title" }) {
      if (q.containsKey(field)) {
        filters.add(rt -> rt.get(field).equalsIgnoreCase(q.get(field)));
      }
    }
    if (q.containsKey("kw")) {
      String kw = q.get("kw").toLowerCase();
      filters.add(rt -> (rt.get("title") + " " + rt.get("artist")).toLowerCase().contains(kw));
    }
    if (q.containsKey("list")) {
      // the catalogue's last 7 days for the weekly list, its last 30 for the latest
      String since = LocalDate.parse(max("date")).minusDays(q.get("list").equals("weekly") ? 6 : 29).toString();
      filters.add(rt -> rt.get("date").compareTo(since) >= 0);
    }
    List<Map<String, String>> found = new ArrayList<>();
    for (Map<String, String> rt : with(mRingtones)) {
      if (filters.stream().allMatch(f -> f.test(rt))) {
        found.add(rt);
      }
    }
    String order = q.get("order");
    if (order != null) {
      String field = order.equals("download") ? "downloads" : order;
      Comparator<Map<String, String>> by = field.equals("date") ? Comparator.comparing(rt -> rt.get("date"))
          : Comparator.comparingInt(rt -> Integer.parseInt(rt.get(field)));
      found.sort(by.reversed());
    }
    int page = Integer.parseInt(q.getOrDefault("page", "0"));
    return found.subList(Math.min(found.size(), page * 10), Math.min(found.size(), page * 10 + 10));
  }

  /** The ten songs with the most downloads, each with its first ringtone's thumbnail. */
  private List<Map<String, String>> hot() {
    Map<String, Map<String, String>> songs = new LinkedHashMap<>();
    Map<String, Integer> downloads = new HashMap<>();
    for (Map<String, String> rt : with(mRingtones)) {
      String song = rt.get("artist") + "\t" + rt.get("title");
      songs.putIfAbsent(song, rt);
      downloads.merge(song, Integer.parseInt(rt.get("downloads")), Integer::sum);
    }
    List<String> names = new ArrayList<>(songs.keySet());
    names.sort(Comparator.comparing(downloads::get).reversed());
    List<Map<String, String>> hot = new ArrayList<>();
    for (String name : names.subList(0, Math.min(10, names.size()))) {
      hot.add(songs.get(name));
    }
    return hot;
  }

  /** Each ringtone with the fields the server computes: its thumbnail name and its link. */
  private List<Map<String, String>> with(List<Map<String, String>> ringtones) {
    List<Map<String, String>> all = new ArrayList<>();
    for (Map<String, String> rt : ringtones) {
      Map<String, String> full = new LinkedHashMap<>(rt);
      full.put("thumbnail", rt.get("key") + ".png");
      full.put("link", LINK + rt.get("key") + ".mp3");
      all.add(full);
    }
    return all;
  }

  private Map<String, String> find(String key) {
    for (Map<String, String> rt : with(mRingtones)) {
      if (rt.get("key").equals(key)) {
        return rt;
      }
    }
    return null;
  }

  private List<String> column(String name) {
    List<String> values = new ArrayList<>();
    for (Map<String, String> rt : mRingtones) {
      values.add(rt.get(name));
    }
    return values;
  }

  private String max(String name) {
    return new TreeSet<>(column(name)).last();
  }

  /** A square PNG in a colour taken from the ringtone's key. */
  private static byte[] thumbnail(Map<String, String> rt) throws Exception {
    BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    Color color = new Color(rt.get("key").hashCode() * 0x9E3779B1 & 0xffffff);
    for (int x = 0; x < 48; x++) {
      for (int y = 0; y < 48; y++) {
        img.setRGB(x, y, color.getRGB());
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  /** One second of 8 kHz 8-bit mono WAV, a tone whose pitch follows the ringtone's rating. */
  private static byte[] tone(Map<String, String> rt) {
    int n = 8000;
    double hz = 300 + 5 * Integer.parseInt(rt.get("rating"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes("RIFF".getBytes());
    le(out, 36 + n, 4);
    out.writeBytes("WAVEfmt ".getBytes());
    le(out, 16, 4);
    le(out, 1, 2);
    le(out, 1, 2);
    le(out, 8000, 4);
    le(out, 8000, 4);
    le(out, 1, 2);
    le(out, 8, 2);
    out.writeBytes("data".getBytes());
    le(out, n, 4);
    for (int i = 0; i < n; i++) {
      out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000)));
    }
    return out.toByteArray();
  }

  private static void le(ByteArrayOutputStream out, int value, int bytes) {
    for (int i = 0; i < bytes; i++) {
      out.write(value >> (8 * i));
    }
  }

  private static Object[] text(String type, String body) {
    return new Object[] { type, body.getBytes(StandardCharsets.UTF_8) };
  }

  private static <T> String json(Iterable<T> items, java.util.function.Function<T, String> item) {
    StringBuilder sb = new StringBuilder("[");
    for (T t : items) {
      sb.append(sb.length() > 1 ? "," : "").append(item.apply(t));
    }
    return sb.append("]").toString();
  }

  /** The named fields as a JSON object; numeric fields stay numbers. */
  private static String object(Map<String, String> rt, String... fields) {
    StringBuilder sb = new StringBuilder("{");
    for (String f : fields) {
      String v = rt.get(f);
      sb.append(sb.length() > 1 ? "," : "").append(quote(f)).append(':').append(v.matches("\\d+") ? v : quote(v));
    }
    return sb.append("}").toString();
  }

  private static String quote(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
