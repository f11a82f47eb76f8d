/*
 * Stand-in for the login API server (a sign-in service, not rebuilt): a plain HTTP server on
 * loopback with the endpoints that LoginVolleyFeedHandles and NemIdActivity call. Users come from
 * users.json beside this file, state is kept in memory. The session is the "token" inside the
 * Assemble-Metadata header; errors answer with a status and {"Message": ...}. One-time codes are
 * printed on the console in place of an SMS or e-mail.
 * Start it alone: java -cp <classpath> loginapi.LoginApiServer [port]
 */
package loginapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LoginApiServer {
    private static final Gson gson = new Gson();
    private static final Pattern APPROVALS = Pattern.compile("/users/(\\d+)/apps/approvals");
    private static final Pattern IMAGE = Pattern.compile("/images/(\\d+)\\.png");

    static class Institution {
        int InstitutionId;
        String InstitutionName;
    }

    static class User {
        int Id;
        String Name, Username, Password, Pincode, NemIdLogonId, Colour;
        Set<String> InstanceGuids = new HashSet<>();
        List<Institution> Institutions = new ArrayList<>();
    }

    private final HttpServer server;
    private final List<User> users;
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> oneTimeCodes = new ConcurrentHashMap<>();
    private final Set<String> issuedInstances = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private LoginApiServer(int port) throws IOException {
        users = gson.fromJson(new InputStreamReader(LoginApiServer.class.getResourceAsStream("users.json"),
                StandardCharsets.UTF_8), new TypeToken<List<User>>() { }.getType());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, message("Server error"));
            }
        });
    }

    /** Starts on loopback; port 0 takes a free one. */
    public static LoginApiServer start(int port) throws IOException {
        LoginApiServer api = new LoginApiServer(port);
        api.server.start();
        return api;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LoginApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Login API stand-in listening on " + api.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        User sessionUser = sessionUser(exchange);
        Matcher matcher;

        if (method.equals("POST") && path.equals("/auth/logon")) {
            JsonObject body = body(exchange);
            User user = findUser(string(body, "Username"));
            boolean usePincode = body.has("UsePincode") && body.get("UsePincode").getAsBoolean();
            String secret = string(body, "Password");
            if (user == null) {
                send(exchange, 401, message("Wrong username or password"));
            } else if (usePincode && !(secret.equals(user.Pincode) && user.InstanceGuids.contains(string(body, "InstanceGuid")))) {
                send(exchange, 401, message("Wrong pincode"));
            } else if (!usePincode && !secret.equals(user.Password)) {
                send(exchange, 401, message("Wrong username or password"));
            } else {
                send(exchange, 200, sessionToken(user));
            }
        } else if (path.equals("/auth/challenge") && (method.equals("POST") || method.equals("PUT"))) {
            JsonObject body = body(exchange);
            User user = findUser(string(body, "Username"));
            if (user == null || !string(body, "Password").equals(user.Password)) {
                send(exchange, 401, message("Wrong username or password"));
            } else if (method.equals("POST")) {
                String code = String.format("%06d", random.nextInt(1000000));
                oneTimeCodes.put(user.Username, code);
                System.out.println("One-time code for " + user.Username + ": " + code);
                send(exchange, 204, null);
            } else if (string(body, "OneTimeCode").equals(oneTimeCodes.get(user.Username))) {
                oneTimeCodes.remove(user.Username);
                send(exchange, 200, sessionToken(user));
            } else {
                send(exchange, 401, message("Wrong one-time code"));
            }
        } else if (method.equals("GET") && path.startsWith("/auth/passwordreset/")) {
            User user = findUser(path.substring("/auth/passwordreset/".length()));
            if (user == null) {
                send(exchange, 404, message("Unknown user"));
            } else {
                send(exchange, 200, gson.toJson("A password reset link was sent to the e-mail of " + user.Username));
            }
        } else if (method.equals("GET") && path.equals("/auth/nemlogon")) {
            sendText(exchange, 200, "text/html", "<html><body><form action=\"/auth/unattendedtoken\">"
                    + "NemID logon id <input name=\"logonid\"><input type=\"submit\"></form></body></html>");
        } else if (method.equals("GET") && path.equalsIgnoreCase("/auth/unattendedtoken")) {
            User user = null;
            for (User candidate : users) {
                if (candidate.NemIdLogonId.equals(query.get("logonid"))) {
                    user = candidate;
                }
            }
            if (user == null) {
                send(exchange, 404, message("Unknown logon id"));
            } else {
                exchange.getResponseHeaders().set("X-SessionToken", newSession(user));
                send(exchange, 204, null);
            }
        } else if ((matcher = IMAGE.matcher(path)).matches() && method.equals("GET")) {
            User user = findUser(Integer.parseInt(matcher.group(1)));
            if (user == null) {
                send(exchange, 404, message("Unknown image"));
            } else {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics graphics = image.getGraphics();
                graphics.setColor(Color.decode(user.Colour));
                graphics.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                sendBytes(exchange, 200, "image/png", png.toByteArray());
            }
        } else if (sessionUser == null) {
            send(exchange, 401, message("Not logged in"));
        } else if (method.equals("PUT") && path.startsWith("/auth/setpincode/")) {
            String pincode = path.substring("/auth/setpincode/".length());
            if (!pincode.matches("\\d{4,}")) {
                send(exchange, 400, message("A pincode is four or more digits"));
            } else {
                sessionUser.Pincode = pincode;
                send(exchange, 204, null);
            }
        } else if (method.equals("POST") && path.equals("/apps/instances")) {
            String instanceGuid = UUID.randomUUID().toString();
            issuedInstances.add(instanceGuid);
            JsonObject reply = new JsonObject();
            reply.addProperty("InstanceGuid", instanceGuid);
            send(exchange, 200, reply.toString());
        } else if (method.equals("POST") && (matcher = APPROVALS.matcher(path)).matches()) {
            JsonObject body = body(exchange);
            String instanceGuid = string(body, "InstanceGuid");
            if (Integer.parseInt(matcher.group(1)) != sessionUser.Id) {
                send(exchange, 403, message("Not your user"));
            } else if (string(body, "ApprovalName").isEmpty() || !issuedInstances.contains(instanceGuid)) {
                send(exchange, 400, message("Unknown app instance"));
            } else {
                sessionUser.InstanceGuids.add(instanceGuid);
                send(exchange, 204, null);
            }
        } else if (method.equals("GET") && path.equals("/users/employeeme")) {
            Map<String, Object> profile = new HashMap<>();
            profile.put("Id", sessionUser.Id);
            profile.put("Name", sessionUser.Name);
            profile.put("Username", sessionUser.Username);
            profile.put("ProfileImageUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + sessionUser.Id + ".png");
            profile.put("HasPincode", sessionUser.Pincode != null);
            profile.put("PincodeLength", sessionUser.Pincode != null ? sessionUser.Pincode.length() : 0);
            profile.put("Institutions", sessionUser.Institutions);
            send(exchange, 200, gson.toJson(profile));
        } else {
            send(exchange, 404, message("No such endpoint"));
        }
    }

    private User sessionUser(HttpExchange exchange) {
        String metadata = exchange.getRequestHeaders().getFirst("Assemble-Metadata");
        if (metadata == null || metadata.isEmpty()) {
            return null;
        }
        JsonObject meta = JsonParser.parseString(metadata).getAsJsonObject();
        return meta.has("token") ? sessions.get(meta.get("token").getAsString()) : null;
    }

    private User findUser(String username) {
        for (User user : users) {
            if (user.Username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    private User findUser(int id) {
        for (User user : users) {
            if (user.Id == id) {
                return user;
            }
        }
        return null;
    }

    private String newSession(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    private String sessionToken(User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("SessionToken", newSession(user));
        return reply.toString();
    }

    private static String message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", message);
        return reply.toString();
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        return body;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0].toLowerCase(), parts.length > 1 ? parts[1] : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        } else {
            sendText(exchange, status, "application/json; charset=utf-8", json);
        }
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        sendBytes(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
