// Stand-in for the app's backend at http://203.0.113.10:8080/ytkapplicaton/ (categories, packs, voice
// files, search, accounts, feedback, report, and the voice/cover files): a plain JDK HTTP server on
// 127.0.0.1 fed by data.json beside it. It also stands in for the host of the two float course videos
// (BaseConstant.videoUrl): the two .mov files beside it, one solid colour each; other names get 404.
// Run: java stubs/server/stubserver/VoiceServer.java [port] [data.json]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VoiceServer {
    static final String SALT = "SIGN_SALT_PLACEHOLDER";
    public static final Set<String> VIDEOS = Set.of("Screenrecorder-2021-02-04-20-15-53-972.mov", "Screenrecorder-2021-02-05-15-23-57-756.mov");
    static final int RATE = 8000, SAMPLES = RATE / 2, WAV_BYTES = 44 + SAMPLES * 2;
    private final HttpServer http;
    private final List<Object> cats = new ArrayList<>(), packs = new ArrayList<>(), allFiles = new ArrayList<>();
    private final Map<String, List<Object>> filesByPack = new HashMap<>();
    private final Set<Integer> voiceIds = new HashSet<>(), coverIds = new HashSet<>();
    private final Map<String, Map<String, Object>> phoneUsers = new HashMap<>(), thirdUsers = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<Object> feedback = new ArrayList<>(), reports = new ArrayList<>();
    private int nextUserId = 10001;

    public static VoiceServer start(int port) throws IOException { return start(port, null); }

    public static VoiceServer start(int port, String dataFile) throws IOException { return new VoiceServer(port, dataFile); }

    public static void main(String[] a) throws IOException {
        VoiceServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0, a.length > 1 ? a[1] : null);
        System.out.println(s.port());
    }

    @SuppressWarnings("unchecked")
    private VoiceServer(int port, String dataFile) throws IOException {
        Map<String, Object> root = (Map<String, Object>) new Json(load(dataFile)).read();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String base = "http://127.0.0.1:" + port();
        for (Object o : (List<Object>) root.get("categories")) {
            Map<String, Object> c = (Map<String, Object>) o;
            int id = num(c, "id");
            coverIds.add(id);
            cats.add(map("id", id, "name", c.get("name"), "image", base + "/files/cover/" + id + ".png",
                    "theOrder", String.valueOf(c.get("theOrder"))));
        }
        for (Object o : (List<Object>) root.get("packs")) {
            Map<String, Object> p = (Map<String, Object>) o;
            int id = num(p, "id"), free = num(p, "isFree"), unlock = num(p, "unlockType"), locked = free == 1 ? 0 : 1;
            String title = (String) p.get("title"), cover = base + "/files/cover/" + id + ".png";
            List<Object> titles = (List<Object>) p.get("files"), files = new ArrayList<>();
            int n = titles.size() + num(p, "extra");
            for (int i = 0; i < n; i++) {
                int fid = id * 100 + i + 1;
                String url = base + "/files/voice/" + fid + ".wav";
                files.add(map("id", fid, "title", i < titles.size() ? titles.get(i) : title + " " + (i + 1),
                        "playCount", fid * 7 % 300 + 10, "contentId", String.valueOf(id), "isFree", free,
                        "unlockType", unlock, "isLocked", locked, "image", cover, "tryFile", url,
                        "size", String.format(Locale.ROOT, "%.1fKB", WAV_BYTES / 1024.0), "file", url, "contentTitle", title));
                voiceIds.add(fid);
            }
            coverIds.add(id);
            filesByPack.put(String.valueOf(id), files);
            allFiles.addAll(files);
            packs.add(map("id", id, "title", title, "fileCount", n, "fileSize", n * WAV_BYTES / 1024 + "KB",
                    "viewCount", id * 17 % 900 + 100, "playCount", id * 13 % 500 + 50, "likeCount", id * 7 % 90,
                    "favCount", id * 3 % 40, "uploadedUser", p.get("uploadedUser"), "isFree", free, "unlockType", unlock,
                    "isLocked", locked, "image", cover, "tryFile", base + "/files/voice/" + (id * 100 + 1) + ".wav",
                    "categoryId", num(p, "categoryId"), "isRecommend", num(p, "isRecommend")));
        }
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private static String load(String file) throws IOException {
        if (file != null) return Files.readString(Path.of(file));
        return new String(resource("data.json"), UTF_8);
    }

    /** A file beside this one, from the class path or from the project's root. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = VoiceServer.class.getResourceAsStream(name)) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Path.of("stubs/server/stubserver", name));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (VIDEOS.contains(path.substring(1))) {
            send(ex, 200, "video/quicktime", resource(path.substring(1)));
            return;
        }
        if (path.startsWith("/files/")) {
            boolean voice = path.matches("/files/voice/\\d{1,9}\\.wav"), cover = path.matches("/files/cover/\\d{1,9}\\.png");
            int id = voice || cover ? Integer.parseInt(path.substring(13, path.length() - 4)) : -1;
            if (voice && voiceIds.contains(id)) send(ex, 200, "audio/wav", wav(id));
            else if (cover && coverIds.contains(id)) send(ex, 200, "image/png", png(id));
            else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        String name = path.startsWith("/ytkapplicaton/") ? path.substring(15) : "";
        String phone = p.get("phone"), pw = p.get("password"), key = p.get("type") + ":" + p.get("openId");
        boolean noThird = blank(p.get("openId")) || blank(p.get("type"));
        Map<String, Object> res;
        switch (name) {
            case "getVoiceCagetory": res = map("data", cats); break;
            case "getVoicePack": res = paged(p, "categoryId", id -> {
                List<Object> l = new ArrayList<>();
                for (Object o : packs) if (String.valueOf(((Map<?, ?>) o).get("categoryId")).equals(id)) l.add(o);
                return l;
            }); break;
            case "getVoiceFile": res = paged(p, "contentid", id -> filesByPack.getOrDefault(id, List.of())); break;
            case "searchVoiceFile": res = paged(p, "keyword", k -> {
                List<Object> l = new ArrayList<>();
                String kw = k.trim().toLowerCase(Locale.ROOT);
                if (!kw.isEmpty()) for (Object o : allFiles)
                    if (((String) ((Map<?, ?>) o).get("title")).toLowerCase(Locale.ROOT).contains(kw)) l.add(o);
                return l;
            }); break;
            case "register":
                if (blank(phone) || blank(pw)) res = err(400, "手机号和密码不能为空");
                else if (phoneUsers.containsKey(phone)) res = err(400, "该手机号已注册");
                else {
                    phoneUsers.put(phone, user(phone));
                    passwords.put(phone, pw);
                    res = ok("注册成功", phoneUsers.get(phone));
                }
                break;
            case "resetPassword":
                if (blank(phone) || blank(pw)) res = err(400, "手机号和密码不能为空");
                else if (!phoneUsers.containsKey(phone)) res = err(404, "该手机号未注册");
                else {
                    passwords.put(phone, pw);
                    res = ok("密码已重置", null);
                }
                break;
            case "phoneLogin":
                if (!phoneUsers.containsKey(phone)) res = err(404, "该手机号未注册");
                else if (!passwords.get(phone).equals(pw)) res = err(401, "密码错误");
                else res = ok("登录成功", phoneUsers.get(phone));
                break;
            case "checkRegister": res = noThird ? err(400, "参数错误") : ok("", thirdUsers.containsKey(key) ? "1" : "0"); break;
            case "thirdRegister":
                if (noThird) res = err(400, "参数错误");
                else if (thirdUsers.containsKey(key)) res = err(400, "该账号已注册");
                else {
                    thirdUsers.put(key, user(null));
                    res = ok("注册成功", thirdUsers.get(key));
                }
                break;
            case "thirdLogin": res = thirdUsers.containsKey(key) ? ok("登录成功", thirdUsers.get(key)) : err(404, "该账号未注册"); break;
            case "feedback":
                if (blank(p.get("content"))) res = err(400, "反馈内容不能为空");
                else {
                    feedback.add(map("content", p.get("content"), "contact", p.get("contact"), "userId", p.get("userId")));
                    res = ok("提交成功", null);
                }
                break;
            case "report":
                if (blank(p.get("reason"))) res = err(400, "请选择举报原因");
                else {
                    reports.add(map("reason", p.get("reason"), "target", p.get("target"), "userId", p.get("userId")));
                    res = ok("举报成功", null);
                }
                break;
            case "getFeedback": res = map("data", feedback); break;
            case "getReport": res = map("data", reports); break;
            default: res = err(404, "接口不存在");
        }
        Object ret = res.get("ret");
        send(ex, ret == null ? 200 : (Integer) ret, "application/json; charset=utf-8", json(res).getBytes(UTF_8));
    }

    private Map<String, Object> paged(Map<String, String> p, String idKey, Function<String, List<Object>> source) {
        String page = p.get("page"), count = p.get("count"), id = p.get(idKey);
        if (page == null || count == null || id == null) return err(400, "参数错误");
        if (!md5(page + count + id + SALT).equals(p.get("sign"))) return err(403, "sign error");
        long pg, c;
        try {
            pg = Integer.parseInt(page);
            c = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return err(400, "参数错误");
        }
        List<Object> all = source.apply(id);
        long from = pg * c;
        return map("data", pg < 0 || c <= 0 || from >= all.size() ? List.of()
                : all.subList((int) from, (int) Math.min(all.size(), from + c)));
    }

    private Map<String, Object> user(String phone) { return map("id", nextUserId++, "phone", phone, "vip", 0); }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = map("ret", 200, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> err(int ret, String msg) { return map("ret", ret, "msg", msg); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).intValue();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /** 0.5 s 16-bit mono PCM tone, pitch from the id. */
    static byte[] wav(int id) {
        double f = 200 + (id * 7 % 97) * 10;
        ByteBuffer b = ByteBuffer.allocate(WAV_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(WAV_BYTES - 8).put("WAVEfmt ".getBytes(UTF_8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(UTF_8)).putInt(SAMPLES * 2);
        for (int i = 0; i < SAMPLES; i++)
            b.putShort((short) (Math.sin(2 * Math.PI * f * i / RATE) * 8000 * Math.min(1, (SAMPLES - i) / 400.0)));
        return b.array();
    }

    /** 64x64 PNG in one colour derived from the id. */
    static byte[] png(int id) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id * 0.618f % 1f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            String sep = "";
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            String sep = "";
            sb.append('[');
            for (Object x : (Collection<?>) o) {
                sb.append(sep);
                write(sb, x);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Minimal reader for the well-formed data.json: objects, arrays, strings, numbers, true/false/null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object read() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    String k = (String) read();
                    ws();
                    i++; // ':'
                    m.put(k, read());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(read());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                        else if (c == 'n') c = '\n';
                        else if (c == 't') c = '\t';
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int st = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(st, i);
            if (t.equals("null")) return null;
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.matches("-?\\d+")) return Long.parseLong(t);
            return Double.parseDouble(t);
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }
}
