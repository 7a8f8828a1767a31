// Stand-in for the S3K members API (ApiUrl.BASE_URL), used by the tests and the start command:
// accounts, membership cards and transactions held in memory; events, testimonials and notifications
// seeded from stubs/members-data.json, with stubs/placeholder.png served for each picture that the data names.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MembersServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] CARD_FIELDS = {"reg_year", "fname", "mname", "lname", "dob", "age", "gender",
            "address", "pincode", "mobile_no", "email_id", "altmobile_no"};

    private final HttpServer server;
    private final JsonObject data;
    private final JsonArray accounts, cards;
    private final List<Map<String, String>> transactions = new ArrayList<>();
    private int receipts;

    private MembersServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        accounts = data.getAsJsonArray("accounts");
        cards = data.getAsJsonArray("cards");
        receipts = cards.size();
    }

    public static MembersServer start() throws IOException {
        JsonObject data = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/members-data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        MembersServer s = new MembersServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), data);
        s.server.createContext("/WebApi/", ex -> reply(ex, s.handle(ex.getRequestURI().getPath().substring(8), form(ex))));
        for (String folder : new String[]{"Event_Images", "Testimonial_Images"})
            s.server.createContext("/" + folder + "/", ex -> image(ex, s.listed(folder, ex.getRequestURI().getPath().substring(folder.length() + 2))));
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return url("WebApi");
    }

    public String url(String folder) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + folder + "/";
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> f = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    static void reply(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, answer == null ? null : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void image(HttpExchange ex, boolean found) throws IOException {
        send(ex, found ? Files.readAllBytes(Paths.get("stubs/placeholder.png")) : null, "image/png");
    }

    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    // The pictures that members-data.json names: each event's images and each testimonial's photo.
    private synchronized boolean listed(String folder, String name) {
        for (JsonElement e : data.getAsJsonArray(folder.equals("Event_Images") ? "events" : "testimonials")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("eventlist")) {
                if (name.equals(str(o, "photo"))) return true;
            } else {
                for (JsonElement i : o.getAsJsonArray("eventlist")) if (name.equals(str(i.getAsJsonObject(), "image"))) return true;
            }
        }
        return false;
    }

    static JsonObject result(boolean success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", String.valueOf(success));
        o.addProperty("msg", msg);
        return o;
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, key))) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private synchronized JsonObject handle(String path, Map<String, String> f) {
        switch (path) {
            case "UserReg": return register(f);
            case "Login": {
                JsonObject a = find(accounts, "mobileNo", f.get("mobileNo"));
                if (a == null || !str(a, "password").equals(f.get("password")))
                    return result(false, "Invalid mobile number or password");
                a.addProperty("device_id", f.get("device_id"));
                JsonObject o = result(true, "Login successful");
                o.addProperty("id", str(a, "id"));
                return o;
            }
            case "Profile": return profile(find(accounts, "id", f.get("id")), "Profile loaded");
            case "EditProfile": return editProfile(f);
            case "ChangePsw": {
                JsonObject a = find(accounts, "id", f.get("id"));
                if (a == null) return result(false, "Account not found");
                a.addProperty("password", f.get("password"));
                return result(true, "Password changed");
            }
            case "ForgotPass": {
                JsonObject a = find(accounts, "mobileNo", f.get("mobileNo"));
                return a == null ? result(false, "Mobile number not registered")
                        : result(true, "Your password has been sent to " + str(a, "mobileNo"));
            }
            case "S3kMembership_Cardlist": {
                JsonArray list = new JsonArray();
                for (JsonElement c : cards)
                    if (str(c.getAsJsonObject(), "androidadmin_id").equals(f.get("androidadmin_id"))) list.add(c);
                JsonObject o = result(true, list.size() + " cards");
                o.add("cardlist", list);
                return o;
            }
            case "S3kMember_Reg": return membership(f, false);
            case "S3kMember_Renew": return membership(f, true);
            case "Check_Cardno": return checkCard(f);
            case "App_Version": {
                JsonObject o = result(true, "Current version");
                o.addProperty("appversion", str(data, "appversion"));
                return o;
            }
            case "EventList": return listOf("eventlist", data.getAsJsonArray("events"));
            case "Testimonials": return listOf("list", data.getAsJsonArray("testimonials"));
            case "NotificationList": {
                JsonArray all = data.getAsJsonArray("notifications"), page = new JsonArray();
                int from = Integer.parseInt(f.get("from_range")), to = Integer.parseInt(f.get("to_range"));
                for (int i = Math.max(from, 1); i <= Math.min(to, all.size()); i++) page.add(all.get(i - 1));
                return listOf("notificationlist", page);
            }
            default: return null;
        }
    }

    private JsonObject listOf(String key, JsonArray list) {
        JsonObject o = result(true, list.size() + " items");
        o.add(key, list);
        return o;
    }

    private JsonObject register(Map<String, String> f) {
        if (find(accounts, "mobileNo", f.get("mobileNo")) != null) return result(false, "Mobile number already registered");
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(accounts.size() + 1));
        for (String k : new String[]{"fName", "mName", "lName", "mobileNo", "emailId", "password", "device_id"})
            a.addProperty(k, f.get(k));
        accounts.add(a);
        JsonObject o = result(true, "Registration successful");
        o.addProperty("id", str(a, "id"));
        return o;
    }

    private JsonObject profile(JsonObject a, String msg) {
        if (a == null) return result(false, "Account not found");
        JsonObject o = result(true, msg);
        for (String k : new String[]{"fName", "mName", "lName", "mobileNo", "emailId", "password"})
            o.addProperty(k, str(a, k));
        return o;
    }

    private JsonObject editProfile(Map<String, String> f) {
        JsonObject a = find(accounts, "id", f.get("id")), other = find(accounts, "mobileNo", f.get("mobileNo"));
        if (a != null && other != null && other != a) return result(false, "Mobile number already registered");
        if (a != null)
            for (String k : new String[]{"fName", "mName", "lName", "mobileNo", "emailId"}) a.addProperty(k, f.get(k));
        return profile(a, "Profile updated");
    }

    // Both forms (membership details or a payment transaction) reach S3kMember_Reg and S3kMember_Renew;
    // every post is recorded. The transaction form (member_id) only records; the membership-details form
    // issues or renews a card for a successful payment.
    private JsonObject membership(Map<String, String> f, boolean renew) {
        transactions.add(f);
        if (!f.containsKey("androidadmin_id")) return result(true, "Transaction recorded");
        String owner = f.get("androidadmin_id");
        JsonObject card = renew ? find(cards, "card_no", f.get("reg_no")) : new JsonObject();
        if (card == null) return result(false, "Card not found");
        if (!"success".equals(f.get("status")))
            return result(false, "Payment not successful: transaction recorded, no card " + (renew ? "renewed" : "issued"));
        String receipt = String.valueOf(5001 + receipts++);
        String date = f.containsKey("receipt_date") && !f.get("receipt_date").isEmpty() ? f.get("receipt_date") : today("dd-MM-yyyy");
        if (renew) {
            card.addProperty("renewIpdDate", f.get("reg_from_date"));
            card.addProperty("reg_status", "Renew");
        } else {
            for (String k : CARD_FIELDS) card.addProperty(k, f.containsKey(k) ? f.get(k) : "");
            if (str(card, "fname").isEmpty()) card.addProperty("fname", f.get("firstname"));
            if (str(card, "mobile_no").isEmpty()) card.addProperty("mobile_no", f.get("phone"));
            if (str(card, "email_id").isEmpty()) card.addProperty("email_id", f.get("email"));
            card.addProperty("androidadmin_id", owner);
            card.addProperty("card_no", String.valueOf(100001 + cards.size()));
            card.addProperty("newIpdDate", f.get("reg_from_date"));
            card.addProperty("renewIpdDate", "");
            card.addProperty("reg_status", "New");
            cards.add(card);
        }
        card.addProperty("id", receipt);
        card.addProperty("schemeDate", date);
        JsonObject o = result(true, renew ? "Membership renewed" : "Membership registered");
        o.addProperty("card_no", str(card, "card_no"));
        o.addProperty("firstname", str(card, "fname"));
        o.addProperty("addedon", f.containsKey("addedon") ? f.get("addedon") : today("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("receipt_no", receipt);
        o.addProperty("gender", str(card, "gender"));
        return o;
    }

    public synchronized Map<String, String> lastTransaction() {
        return transactions.get(transactions.size() - 1);
    }

    private JsonObject checkCard(Map<String, String> f) {
        JsonObject c = find(cards, "card_no", f.get("MM_REG_NO"));
        if (c != null && !str(c, "reg_year").equals(f.get("MM_REG_YEAR"))) c = null;
        JsonObject status = new JsonObject(), output = new JsonObject(), o = new JsonObject();
        status.addProperty("Message", c == null ? "Card not found" : "Card found");
        status.addProperty("Result", c != null);
        status.addProperty("Value", c == null ? "0" : "1");
        JsonArray table = new JsonArray();
        if (c != null) {
            JsonObject row = new JsonObject();
            String[][] map = {{"MM_REG_YEAR", "reg_year"}, {"MM_REG_NO", "card_no"}, {"MM_ADD_LINE1", "address"},
                    {"MM_REG_TYPE", "reg_status"}, {"MM_FIRST_NAME", "fname"}, {"MM_MIDDLE_NAME", "mname"},
                    {"MM_LAST_NAME", "lname"}, {"MM_BIRTH_DATE", "dob"}, {"MM_SEX", "gender"}, {"MM_AGE", "age"},
                    {"MM_ADDRESS", "address"}, {"MM_PIN_CODE", "pincode"}, {"MM_PHONE_NO", "mobile_no"},
                    {"MM_PHONE_NO2", "altmobile_no"}, {"MM_EMAIL_ID", "email_id"}};
            for (String[] m : map) row.addProperty(m[0], str(c, m[1]));
            row.addProperty("MM_NAME", (str(c, "fname") + " " + str(c, "mname") + " " + str(c, "lname")).replaceAll(" +", " ").trim());
            table.add(row);
        }
        output.add("Table", table);
        o.add("outputResult", status);
        o.add("output", output);
        o.addProperty("MM_REG_YEAR", f.get("MM_REG_YEAR"));
        o.addProperty("MM_REG_NO", f.get("MM_REG_NO"));
        return o;
    }
}
