// Stand-in for the app's server: computes every answer from the request path, its k=v parameters
// and the content tree (content.xml). Shared by the framed gateway and the plain HTTP port.
package server;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class Service {
    static final String ERROR = "<root><error/></root>";

    /** An answer: body bytes (never empty) and its MIME type. */
    public static final class Reply {
        public final byte[] body;
        public final String mime;

        Reply(byte[] body, String mime) {
            this.body = body;
            this.mime = mime;
        }

        static Reply xml(String s) {
            return new Reply(s.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
        }
    }

    private final Element tree;
    private final Map<String, Element> pages = new HashMap<>(), items = new HashMap<>();
    private final Map<String, List<String[]>> pending = new HashMap<>();
    private final List<String[]> queued = new ArrayList<>();
    private String latestVersion;
    private boolean welcome = true;
    private int nextCustomer = 10001;
    /** Every request answered, oldest first: its parameters, with the URL under "url" (read by tests). */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    volatile String httpBase = "http://127.0.0.1", svr = "127.0.0.1";
    /** Test-only switch: ms each answer waits after its request is recorded (a slow reply; -Dserver.delay). */
    public volatile int delay = Integer.getInteger("server.delay", 0);
    /** Test-only switch: when set, the next answer is a broken (unparsable) reply, and the switch clears. */
    public volatile boolean breakNext;

    public Service(InputStream content) throws IOException {
        try {
            tree = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(content).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("content file: " + e);
        }
        latestVersion = tree.getAttribute("version");
        for (Element p : children(tree, "page")) pages.put(p.getAttribute("id"), p);
        NodeList all = tree.getElementsByTagName("i");
        for (int k = 0; k < all.getLength(); k++) items.putIfAbsent(((Element) all.item(k)).getAttribute("id"), (Element) all.item(k));
    }

    /** The content file: -Dserver.content, or stubs/server/content.xml from the working directory. */
    public static InputStream openContent() throws IOException {
        return new FileInputStream(System.getProperty("server.content", "stubs/server/content.xml"));
    }

    /** Whether a new customer gets the tree's welcome messages on check_msg=1 (default true). */
    public synchronized void setWelcomeMessages(boolean on) { welcome = on; }

    /** A message (type 1-4) for the next request with check_msg=1, whoever sends it. */
    public synchronized void queueMessage(int type, String text, String msg) { queued.add(new String[] {"" + type, text, msg}); }

    private static final String[] ROUTES = {"data/getdata", "data/search", "data/lookup", "resource/getresource",
        "resource/geticon", "resource/createimage", "resource/checknewversion", "action/tellfriend",
        "action/updatephonenum", "action/callapi2"};

    /** Splits a k=v&k=v body on & and the first =, and form-decodes each value (UTF-8). */
    public static Map<String, String> params(String body, Map<String, String> into) {
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) into.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return into;
    }

    private static String decode(String value) {
        try {
            return java.net.URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer for a request URL (only the part from a known route on counts) and its parameters. */
    public synchronized Reply answer(String url, Map<String, String> p) {
        Map<String, String> seen = new HashMap<>(p);
        seen.put("url", url);
        requests.add(seen);
        for (long end = System.currentTimeMillis() + delay; System.currentTimeMillis() < end && delay > 0; ) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        if (breakNext) {
            breakNext = false;
            return Reply.xml("broken reply <");
        }
        try {
            String path = url.replace("%20", " ");
            if (path.indexOf('?') >= 0) {
                params(path.substring(path.indexOf('?') + 1), p);
                path = path.substring(0, path.indexOf('?'));
            }
            for (String route : ROUTES) {
                if (path.indexOf(route) < 0) continue;
                String rest = path.substring(path.indexOf(route) + route.length()).replaceAll("^/+|/+$", "");
                Reply r = route(route, rest.length() > 0 ? rest : p.getOrDefault("id", ""), p);
                return r != null && r.body.length > 0 ? r : Reply.xml(ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Reply.xml(ERROR);
    }

    private Reply route(String route, String id, Map<String, String> p) throws IOException {
        String ix = p.getOrDefault("index", id);
        switch (route) {
            case "data/getdata": return getData(id, p);
            case "data/search": return Reply.xml("<root>" + search(id, p) + "</root>");
            case "data/lookup": return Reply.xml("<root>" + lookup(id, p) + "</root>");
            case "resource/geticon":
                return new Reply(Media.icon(ix, items.containsKey(ix) ? name(items.get(ix)) : ix,
                        Media.size(p.get("width"), 32), Media.size(p.get("height"), 32)), "image/png");
            case "resource/getresource": {
                String file = items.containsKey(id) ? items.get(id).getAttribute("file") : "";
                if ("7".equals(p.get("type")) || file.endsWith(".mid")) return new Reply(Media.tune(id + file), "audio/midi");
                return new Reply(Media.picture(ix, Media.size(p.get("width"), 176), Media.size(p.get("height"), 120)), "image/png");
            }
            case "resource/createimage":
                return new Reply(Media.chart(p.getOrDefault("code", "ABC"), num(p.get("type"), 1),
                        Media.size(p.get("width"), 176), Media.size(p.get("height"), 150)), "image/png");
            case "resource/checknewversion": return messages(checkVersion(p));
            case "action/tellfriend": {
                String phone = p.getOrDefault("exparam", "").trim();
                return messages(m(2, phone.matches("\\+?[0-9]{8,15}") ? "Đã gửi lời giới thiệu dịch vụ tới số " + phone + "."
                        : "Số điện thoại \"" + phone + "\" không hợp lệ.", ""));
            }
            case "action/updatephonenum": {
                String copy = p.getOrDefault("copy_id", "");
                return messages(m(2, copy.length() == 0 ? "Chưa có mã khách hàng, chưa cập nhật được số điện thoại."
                        : "Đã cập nhật số điện thoại cho mã khách hàng " + copy + ".", ""));
            }
            case "action/callapi2": return Reply.xml(callApi(p));
            default: return null;
        }
    }

    private static Reply messages(String m) {
        return Reply.xml("<root><messages>" + m + "</messages></root>");
    }

    /** getdata: a new customer code on getid=new; pending messages and svr on check_msg=1; the page. */
    private Reply getData(String id, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<root>");
        String copy = p.getOrDefault("copy_id", "");
        if ("new".equals(p.get("getid"))) {
            copy = "" + nextCustomer++;
            sb.append("<copy id=\"").append(copy).append("\"/>");
            List<String[]> mine = new ArrayList<>();
            for (Element e : welcome ? children(first(tree, "messages"), "m") : new ArrayList<Element>())
                mine.add(new String[] {e.getAttribute("type"), e.getAttribute("text"), e.getAttribute("msg")});
            pending.put(copy, mine);
        }
        p.put("copy_id", copy);
        if ("1".equals(p.get("check_msg"))) {
            List<String[]> msgs = new ArrayList<>(queued);
            queued.clear();
            if (pending.containsKey(copy)) msgs.addAll(pending.remove(copy));
            if (!msgs.isEmpty()) sb.append("<messages>");
            for (String[] x : msgs) sb.append(m(num(x[0], 2), fill(x[1], p), fill(x[2], p)));
            if (!msgs.isEmpty()) sb.append("</messages>");
            sb.append("<svr>").append(svr).append("</svr>");
        }
        String body = page(id, p);
        return Reply.xml(body == null ? ERROR : sb.append(body).append("</root>").toString());
    }

    /** The reply elements for an id: its page, or a text page made from its entry, or null. */
    private String page(String id, Map<String, String> p) {
        Element page = pages.get(id), e = items.get(id);
        StringBuilder sb = new StringBuilder();
        if (page != null) {
            for (Element c : children(page, null)) {
                if (c.getTagName().equals("content")) {
                    List<Element> list = children(c, "i");
                    int[] cut = cut(list.size(), p);
                    sb.append("<content");
                    attrs(c, sb, p);
                    sb.append(" page=\"").append(cut[0]).append("\" numpage=\"").append(cut[3]).append("\">");
                    for (Element i : list.subList(cut[1], cut[2])) copy(i, sb, p);
                    sb.append("</content>");
                } else if (c.getTagName().equals("lottery")) {
                    lottery(id, c, sb);
                } else if (!c.getTagName().equals("dict")) {
                    copy(c, sb, p);
                }
            }
            return sb.length() > 0 ? sb.toString() : null;
        }
        if (e == null) return null;
        if (!children(e, "row").isEmpty()) {
            copy(e, sb.append("<content type=\"2\" page=\"0\" numpage=\"1\">"), p);
            return sb.append("</content>").toString();
        }
        sb.append("<text id=\"").append(esc(id)).append("\">");
        para(sb, "$" + name(e), p);
        String[] extra = {"subtitle", "", "singer", "Ca sĩ: ", "comp", "Sáng tác: ", "type", "Mục: ", "buy", "Mua: ", "sell", "Bán: "};
        for (int k = 0; k < extra.length; k += 2)
            if (e.getAttribute(extra[k]).length() > 0) para(sb, extra[k + 1] + e.getAttribute(extra[k]), p);
        if (ownText(e).length() > 0) para(sb, ownText(e), p);
        for (Element d : children(e, "desc")) para(sb, d.getTextContent().trim(), p);
        for (Element a : children(e, "action")) copy(a, sb, p);
        return sb.append("</text>").toString();
    }

    /** {page, from, to, numpage} for n entries and the request's page (0-based) and rpp (0 = all). */
    private static int[] cut(int n, Map<String, String> p) {
        int rpp = num(p.get("rpp"), 0) > 0 ? num(p.get("rpp"), 0) : Math.max(1, n);
        int numpage = Math.max(1, (n + rpp - 1) / rpp), page = Math.max(0, Math.min(num(p.get("page"), 0), numpage - 1));
        return new int[] {page, Math.min(n, page * rpp), Math.min(n, page * rpp + rpp), numpage};
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Today's draw for a region: one entry per prize, its numbers drawn from the id and date. */
    private static void lottery(String id, Element spec, StringBuilder sb) {
        Random r = new Random((id + today("yyyyMMdd")).hashCode());
        sb.append("<lottery>");
        int k = 0;
        for (Element prize : children(spec, "prize")) {
            StringBuilder nums = new StringBuilder();
            int digits = num(prize.getAttribute("d"), 5);
            for (int j = 0; j < num(prize.getAttribute("n"), 1); j++)
                nums.append(j > 0 ? " - " : "").append(String.format("%0" + digits + "d", (long) (r.nextDouble() * Math.pow(10, digits))));
            sb.append("<i id=\"").append(esc(id)).append('_').append(k++).append("\" name=\"")
                    .append(esc(prize.getAttribute("name"))).append("\">").append(nums).append("</i>");
        }
        sb.append("</lottery>");
    }

    /** Stock boards served so far: each board is a new quote round. */
    private static int round;

    /** A stock row "code price change volume", drawn from the reference price, the code, the date and the round. */
    private static String row(Element row) {
        String code = row.getAttribute("code");
        double ref = Double.parseDouble(row.getAttribute("ref"));
        Random r = new Random((round + code + today("yyyyMMdd")).hashCode());
        double change = Math.round(ref * (r.nextDouble() * 0.14 - 0.07) * 10) / 10.0;
        return String.format(Locale.ROOT, "%s %.1f %s%.1f %d", code, ref + change, change >= 0 ? "+" : "", change, 1000 + r.nextInt(99) * 1000);
    }

    static String norm(String s) {
        return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('đ', 'd').trim();
    }

    /** Named entries under page id (following entry ids to their pages), or in every page. */
    private List<Element> reach(String id, String kw) {
        Map<String, Element> found = new LinkedHashMap<>();
        List<String> todo = new ArrayList<>(pages.containsKey(id) ? Collections.singleton(id) : pages.keySet());
        for (int k = 0; k < todo.size(); k++) {
            NodeList all = pages.get(todo.get(k)).getElementsByTagName("i");
            for (int j = 0; j < all.getLength(); j++) {
                Element e = (Element) all.item(j);
                String eid = e.getAttribute("id");
                if (found.containsKey(eid) || e.getAttribute("name").length() == 0) continue;
                found.put(eid, e);
                if (pages.containsKey(eid) && !todo.contains(eid)) todo.add(eid);
            }
        }
        List<Element> hits = new ArrayList<>();
        for (Element e : found.values()) if (norm(name(e)).contains(norm(kw))) hits.add(e);
        return hits;
    }

    /** search: entries of category id whose name holds kw, paged; a text page when none. */
    private String search(String cat, Map<String, String> p) {
        String kw = p.getOrDefault("kw", "");
        List<Element> hits = reach(cat, kw);
        if (hits.isEmpty()) return "<text id=\"" + esc(cat) + "\"><para>$Tìm kiếm</para><para>Không tìm thấy \"" + esc(kw) + "\".</para></text>";
        int[] cut = cut(hits.size(), p);
        StringBuilder sb = new StringBuilder("<content type=\"0\" page=\"" + cut[0] + "\" numpage=\"" + cut[3] + "\">");
        for (Element e : hits.subList(cut[1], cut[2]))
            sb.append("<i id=\"").append(esc(e.getAttribute("id"))).append("\" name=\"").append(esc(fill(name(e), p)))
                    .append("\" subtitle=\"").append(esc(fill(e.getAttribute("subtitle"), p))).append("\"/>");
        return sb.append("</content>").toString();
    }

    /** lookup: a date (stype 16) or the page's dictionary words (or entry names) holding kw. */
    private String lookup(String id, Map<String, String> p) {
        String kw = p.getOrDefault("kw", "").trim(), stype = p.get("stype");
        StringBuilder sb = new StringBuilder("<text id=\"" + esc(id) + "\"><para>$" + esc(kw) + "</para>");
        int hits = 0;
        if ("16".equals(stype)) {
            para(sb, date(kw), p);
            hits++;
        } else if (pages.containsKey(id) && first(pages.get(id), "dict") != null) {
            for (Element w : children(first(pages.get(id), "dict"), "w"))
                if (kw.length() > 0 && norm(w.getAttribute("k")).contains(norm(kw))) {
                    para(sb, w.getAttribute("k") + ": " + w.getTextContent(), p);
                    hits++;
                }
        }
        if (hits == 0) para(sb, "Không tìm thấy \"" + kw + "\".", p);
        return sb.append("</text>").toString();
    }

    private static final String[] WEEKDAYS = {"Chủ nhật", "Thứ hai", "Thứ ba", "Thứ tư", "Thứ năm", "Thứ sáu", "Thứ bảy"};

    /** "31/12/1990" -> its weekday. */
    static String date(String kw) {
        try {
            String[] f = kw.split("[/.\\- ]+");
            Calendar c = Calendar.getInstance();
            c.setLenient(false);
            c.clear();
            c.set(Integer.parseInt(f[2]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]));
            return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1] + ".";
        } catch (Exception e) {
            return "Ngày \"" + kw + "\" không hợp lệ, hãy nhập theo dạng 31/12/1990.";
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int c = Long.compare(k < x.length && x[k].length() > 0 ? Long.parseLong(x[k]) : 0, k < y.length && y[k].length() > 0 ? Long.parseLong(y[k]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** An update offer (type 1, URL) when the app's version is older than ours, a notice otherwise. */
    private String checkVersion(Map<String, String> p) {
        String v = p.get("version");
        if (compareVersions(v, latestVersion) < 0)
            return m(1, httpBase + "/download/app-" + latestVersion + ".jad",
                    "Đã có phiên bản " + latestVersion + " (bạn đang dùng " + v + "). Bạn có muốn cập nhật không?");
        return m(2, "Bạn đang dùng phiên bản mới nhất (" + v + ").", "");
    }

    /** callapi2: err_code 0 and a message built from the parameters; 1 when nothing is asked. */
    private String callApi(Map<String, String> p) {
        String action = p.getOrDefault("action", p.getOrDefault("code", "")), what = p.getOrDefault("param1", ""), input = p.get("input");
        Element e = items.get(p.getOrDefault("id", ""));
        int code = action.length() == 0 && what.length() == 0 ? 1 : 0;
        String msg = code == 1 ? "Yêu cầu thiếu tham số." : "Đã nhận yêu cầu " + (what.length() > 0 ? what : action)
                + (e != null ? " cho \"" + name(e) + "\"" : "") + (input != null && input.length() > 0 ? " với nội dung: " + input : "") + ".";
        return "<root><api ret_type=\"" + code + "\"><err_code>" + code + "</err_code><err_msg>" + esc(msg) + "</err_msg></api></root>";
    }

    private static String m(int type, String text, String msg) {
        return "<m type=\"" + type + "\" text=\"" + esc(text) + "\" msg=\"" + esc(msg) + "\"/>";
    }

    private void para(StringBuilder sb, String s, Map<String, String> p) {
        sb.append("<para>").append(esc(fill(s, p))).append("</para>");
    }

    private String fill(String s, Map<String, String> p) {
        String copy = p.getOrDefault("copy_id", "");
        return s.replace("{copy}", copy.length() > 0 ? copy : "(chưa có)").replace("{version}", p.getOrDefault("version", "?"))
                .replace("{http}", httpBase).replace("{date}", today("dd/MM/yyyy"));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String name(Element e) {
        return e.getAttribute("name").length() > 0 ? e.getAttribute("name") : e.getAttribute("id");
    }

    private static String ownText(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) sb.append(n.getNodeValue());
        return sb.toString().trim();
    }

    private static Element first(Element parent, String tag) {
        List<Element> l = children(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) l.add((Element) n);
        return l;
    }

    private void attrs(Element e, StringBuilder sb, Map<String, String> p) {
        NamedNodeMap a = e.getAttributes();
        for (int k = 0; k < a.getLength(); k++)
            if (!a.item(k).getNodeName().matches("page|numpage"))
                sb.append(' ').append(a.item(k).getNodeName()).append("=\"").append(esc(fill(a.item(k).getNodeValue(), p))).append('"');
    }

    /** Writes an element without layout whitespace; its <row> children become one desc of rows. */
    private void copy(Element e, StringBuilder sb, Map<String, String> p) {
        sb.append('<').append(e.getTagName());
        attrs(e, sb, p);
        sb.append('>');
        StringBuilder rows = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("row")) rows.append(rows.length() > 0 ? "\n" : "").append(row((Element) n));
            else if (n instanceof Element) copy((Element) n, sb, p);
            else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) sb.append(esc(fill(n.getNodeValue().trim(), p)));
        }
        if (rows.length() > 0) sb.append("<desc>").append(esc(rows.toString())).append("</desc>");
        if (rows.length() > 0) round++;
        sb.append("</").append(e.getTagName()).append('>');
    }
}
