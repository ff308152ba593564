/*
 * Stand-in servers (test code, not part of the app): one request as the handlers see it (host,
 * path, GET and POST form parameters, the PHPSESSID cookie) and one answer (status, content type,
 * body, redirect), plus URL and HTML escaping helpers. serve() answers one plain HTTP/1.1
 * connection itself: the JDK's HttpServer drops what follows an unencoded space in a request
 * target, and the JDK's HttpURLConnection (unlike Android's) sends the spaces of URLs such as
 * http://steamcommunity.com/market/listings/730/AK-47 | Redline (Field-Tested) as they are.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

    static final class Request {
        final String method, host, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final String sessionId;

        /** target: the raw request target, path and query. */
        Request(String method, String hostHeader, String target, List<String> cookies, String body) {
            this.method = method;
            String h = hostHeader == null ? "" : hostHeader;
            int colon = h.indexOf(':');
            host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase();
            int q = target.indexOf('?');
            path = decode(q >= 0 ? target.substring(0, q) : target);
            parseForm(q >= 0 ? target.substring(q + 1) : null, params);
            if ("POST".equalsIgnoreCase(method))
                parseForm(body, params);
            sessionId = cookie(cookies, "PHPSESSID");
        }

        static Request of(HttpExchange ex) throws IOException {
            return new Request(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI().toString(),
                    ex.getRequestHeaders().get("Cookie"), new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        }

        String param(String name) {
            return params.get(name);
        }

        String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Answer text(String body) {
        return new Answer(200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Answer html(String body) {
        return new Answer(200, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Answer status(int status, String body) {
        return new Answer(status, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Answer redirect(String location) {
        Answer a = new Answer(302, "text/html; charset=UTF-8",
                ("<html><body><a href=\"" + escape(location) + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
        a.location = location;
        return a;
    }

    static void send(HttpExchange ex, Answer a) throws IOException {
        ex.getResponseHeaders().set("Content-Type", a.type);
        if (a.location != null)
            ex.getResponseHeaders().set("Location", a.location);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(a.body);
        out.close();
    }

    interface Handler {
        Answer handle(Request r);
    }

    /** One request on a plain socket, answered with Connection: close. */
    static void serve(Socket socket, Handler handler) {
        try {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty())
                return;
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            if (first < 0)
                return;
            String method = line.substring(0, first);
            String target = last > first && line.substring(last + 1).startsWith("HTTP/") ? line.substring(first + 1, last) : line.substring(first + 1);
            String host = null;
            List<String> cookies = new ArrayList<>();
            // Only Content-Length frames a request body here, so a chunked body is read as empty.
            // A full HTTP/1.1 server must also accept Transfer-Encoding: chunked.
            int length = 0;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon < 0)
                    continue;
                String name = header.substring(0, colon).trim();
                String value = header.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Host"))
                    host = value;
                else if (name.equalsIgnoreCase("Cookie"))
                    cookies.add(value);
                else if (name.equalsIgnoreCase("Content-Length"))
                    length = Integer.parseInt(value);
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0)
                    break;
                read += n;
            }
            Answer a = handler.handle(new Request(method, host, target, cookies, new String(body, StandardCharsets.UTF_8)));
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(a.status).append(' ').append(reason(a.status)).append("\r\n")
                    .append("Content-Type: ").append(a.type).append("\r\n")
                    .append("Content-Length: ").append(a.body.length).append("\r\n");
            if (a.location != null)
                head.append("Location: ").append(a.location).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equalsIgnoreCase(method))
                out.write(a.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not HTTP
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n')
            line.write(b);
        if (b < 0 && line.size() == 0)
            return null;
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 404: return "Not Found";
            case 429: return "Too Many Requests";
            default: return "Error";
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(formDecode(key), formDecode(value));
        }
    }

    static String cookie(List<String> headers, String name) {
        if (headers == null)
            return null;
        for (String header : headers)
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "="))
                    return p.substring(name.length() + 1);
            }
        return null;
    }

    /** Form decoding: '+' is a space. */
    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Path decoding: '+' stays. */
    static String decode(String s) {
        return formDecode(s.replace("+", "%2B"));
    }

    /** Encodes one path segment (spaces as %20). */
    static String encodeSegment(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
