// Stand-in for the payment gateway (StaticDataModel.REST_BASE_URL(_TEST), the WebView's
// submitInitiatePayment), used by the tests and the start command. It bills nothing: every payment
// comes back failed unless a test calls setPaying(true). Its bank, wallet and coupon images are all
// stubs/placeholder.png, and the saved cards are kept across sessions.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;

public class PaymentGatewayServer {

    private static final String BANKS = "["
            + "{'category':'Net Banking','eb_category':'major','bank_name':'HDFC Bank','bank_id':'HDF','image':'/images/banks/HDF.png'},"
            + "{'category':'Net Banking','eb_category':'major','bank_name':'ICICI Bank','bank_id':'ICI','image':'/images/banks/ICI.png'},"
            + "{'category':'Net Banking','eb_category':'other','bank_name':'Karur Vysya Bank','bank_id':'KVB','image':'/images/banks/KVB.png'},"
            + "{'category':'Net Banking','eb_category':'other','bank_name':'Federal Bank','bank_id':'FED','image':'/images/banks/FED.png'},"
            + "{'category':'Debit Card','eb_category':'','bank_name':'Bank of India Debit Card','bank_id':'CTR','image':'/images/banks/CTR.png'},"
            + "{'category':'Debit Card','eb_category':'','bank_name':'Indian Overseas Bank Debit Card','bank_id':'IOD','image':'/images/banks/IOD.png'},"
            + "{'category':'Cash Card','eb_category':'','bank_name':'Paisa Wallet','bank_id':'PSW','image':'/images/wallets/PSW.png'},"
            + "{'category':'Cash Card','eb_category':'','bank_name':'Mobi Cash','bank_id':'MBC','image':'/images/wallets/MBC.png'}]";
    private static final String[][] OPTIONS = {{"creditcardview", "CC", "Credit Card"}, {"debitcardview", "DC", "Debit Card"},
            {"savedcardview", "SC", "Saved Card"}, {"netbankingview", "NB", "Net Banking"},
            {"debitatmview", "DAP", "Debit Card"}, {"cashcardview", "CASH", "Cash Card"}};

    private static class Session {
        final Map<String, String> in;
        String status = "pending", mode = "NA", bankcode = "NA", cardType = "NA", bank = "NA", cardnum = "NA",
                name = "NA", error = "NA", addedon = "NA";
        int polls;
        boolean upi;

        Session(Map<String, String> in) {
            this.in = in;
        }
    }

    private final HttpServer server;
    private final KeyPair keys;
    private final Map<String, Session> sessions = new HashMap<>();
    private final JsonArray savedCards = MembersServer.GSON.fromJson("[{'saved_card_id':101,'saved_card_number':'XXXX XXXX XXXX 1111','card_type':'visa'},"
            + "{'saved_card_id':102,'saved_card_number':'XXXX XXXX XXXX 4444','card_type':'mastercard'}]", JsonArray.class);
    private boolean paying;
    private int payments;

    private PaymentGatewayServer(HttpServer server, KeyPair keys) {
        this.server = server;
        this.keys = keys;
    }

    public static PaymentGatewayServer start() throws IOException, GeneralSecurityException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        PaymentGatewayServer s = new PaymentGatewayServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), gen.generateKeyPair());
        s.server.createContext("/", ex -> MembersServer.reply(ex, s.handle(ex.getRequestURI().getPath(), MembersServer.form(ex))));
        s.server.createContext("/images/", ex -> MembersServer.image(ex, true));
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    private static JsonObject status(String status, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (key != null) o.addProperty(key, value);
        return o;
    }

    private synchronized JsonObject handle(String path, Map<String, String> f) {
        if (path.equals("/webservice/initiateTransaction")) return initiate(f);
        Session s = sessions.get(f.get("access_key"));
        if (s == null) {
            JsonObject o = path.endsWith("submitInitiatePayment") ? error("invalid_access_key", "Invalid access key", "Start the payment again.") : new JsonObject();
            o.addProperty("status", "false");
            o.addProperty("error", "Invalid access key");
            return o;
        }
        switch (path) {
            case "/webservice/userCancelRequest": {
                String reason = f.get("cancellation_reason");
                decide(s, "userCancelled", "Cancelled by user" + (reason == null || reason.isEmpty() ? "" : ": " + reason));
                return status("true", "final_response", MembersServer.GSON.toJson(payload(s)));
            }
            case "/webservice/deleteSavedCard": {
                JsonObject o = new JsonObject();
                o.addProperty("status", savedCards.remove(savedCard(f.get("card_id"))));
                return o;
            }
            case "/webservice/submitInitiateUPI": {
                if (!s.status.equals("pending")) return status("false", "error", "Transaction already processed");
                String vpa = f.get("upi_va");
                if (vpa == null || !vpa.matches("[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}")) return status("false", "error", "Invalid VPA");
                s.upi = true;
                s.mode = s.bankcode = s.cardType = "UPI";
                return status("true", "message", "Payment request sent to " + vpa + ". Approve it in your UPI app.");
            }
            case "/upi/checkUpiTransactionStatus":
                if (s.status.equals("pending")) {
                    if (!s.upi) return status("error", "error", "No UPI request for this transaction");
                    if (++s.polls == 1) return status("false", null, null);
                    decide(s, paying ? "success" : "failure", paying ? "NA" : "UPI payment declined");
                }
                return status("true", "payment_response", MembersServer.GSON.toJson(payload(s)));
            case "/upi/cancelUPIRequest":
                decide(s, "userCancelled", "UPI request cancelled by user");
                return status("true", "payment_response", MembersServer.GSON.toJson(payload(s)));
            case "/webservice/submitInitiatePayment": return pay(s, f);
            default: return null;
        }
    }

    private JsonObject initiate(Map<String, String> f) {
        try {
            if (!(Double.parseDouble(f.get("amount")) > 0)) throw new NumberFormatException();
        } catch (RuntimeException e) {
            return status("false", "error", "Invalid amount");
        }
        String key = "SIM" + UUID.randomUUID().toString().replace("-", "");
        Session s = new Session(f);
        sessions.put(key, s);
        JsonObject o = status("true", "access_key", key);
        o.addProperty("merchant_name", "S3K Members");
        o.addProperty("pay_amount", f.get("amount"));
        o.addProperty("rsa_public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        o.addProperty("save_card_enabled", 1);
        o.addProperty("cancel_reason_enabled", 1);
        o.add("cancel_reasons", MembersServer.GSON.toJsonTree(new String[]{"Changed my mind", "Wrong amount", "Will pay later"}));
        o.addProperty("customer_surcharge_enabled", 0);
        o.add("customer_surcharge", new JsonObject());
        o.add("payment_options", MembersServer.GSON.toJsonTree(new String[]{"saved_card", "credit_card", "debit_card",
                "debit_atm", "wallet_card", "net_bank", "upi"}));
        o.add("bank_codes", MembersServer.GSON.fromJson(BANKS, JsonArray.class));
        o.add("saved_cards", savedCards);
        o.add("coupons", MembersServer.GSON.fromJson("["
                + "{'coupon_id':'11','coupon_brand':'Apollo Pharmacy','coupon_offer_title':'Rs 50 off on medicines','coupon_price':50,'coupon_image_location':'" + baseUrl() + "/images/coupons/11.png'},"
                + "{'coupon_id':'12','coupon_brand':'Healthy Eats','coupon_offer_title':'Rs 100 meal voucher','coupon_price':100,'coupon_image_location':'" + baseUrl() + "/images/coupons/12.png'},"
                + "{'coupon_id':'13','coupon_brand':'FitLab','coupon_offer_title':'Free lab test worth Rs 150','coupon_price':150,'coupon_image_location':'" + baseUrl() + "/images/coupons/13.png'}]", JsonArray.class));
        o.addProperty("coupon_allowed_worth", 200);
        return o;
    }

    private JsonObject pay(Session s, Map<String, String> f) {
        String[] opt = null;
        for (String[] o : OPTIONS) if (o[0].equals(f.get("paymentoption"))) opt = o;
        if (opt == null) return error("invalid_option", "Invalid payment option", "Choose another payment option.");
        if (!s.status.equals("pending")) return error("trxn_not_allowed", "Transaction already processed", "Start a new payment.");
        String bankcode, cardType = opt[2], bank = "NA", cardnum = "NA", name = "NA";
        if (opt[1].equals("CC") || opt[1].equals("DC")) {
            try {
                cardnum = decrypt(f.get("card_num")).replace(" ", "");
                name = decrypt(f.get("name_on_card"));
                decrypt(f.get("exp_date"));
                decrypt(f.get("cvv"));
            } catch (GeneralSecurityException | RuntimeException e) {
                return error("cardvalidation", "Invalid card details", "The card details could not be read.");
            }
            if (!"unionpay".equals(f.get("cardType")) && !luhn(cardnum)) return error("cardvalidation", "Invalid card number", "Please check the card number.");
            cardnum = cardnum.substring(0, 6) + "XXXXXX" + cardnum.substring(cardnum.length() - 4);
            bankcode = String.valueOf(f.get("cardType")).toUpperCase();
        } else if (opt[1].equals("SC")) {
            JsonElement card = savedCard(f.get("saved_card_id"));
            if (card == null) return error("cardvalidation", "Saved card not found", "Choose another card.");
            cardnum = card.getAsJsonObject().get("saved_card_number").getAsString();
            bankcode = card.getAsJsonObject().get("card_type").getAsString().toUpperCase();
        } else {
            bankcode = "otherbank".equals(f.get("bankname")) ? f.get("otherbankname") : f.get("bankname");
            String category = opt[1].equals("NB") ? "Net Banking" : opt[2];
            for (JsonElement e : MembersServer.GSON.fromJson(BANKS, JsonArray.class)) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("category").getAsString().equals(category) && b.get("bank_id").getAsString().equals(bankcode))
                    bank = b.get("bank_name").getAsString();
            }
            if (bank.equals("NA")) return error("invalid_bank", "Bank not available", "Choose another bank.");
        }
        s.mode = opt[1];
        s.bankcode = bankcode;
        s.cardType = cardType;
        s.bank = bank;
        s.cardnum = cardnum;
        s.name = name;
        decide(s, paying ? "success" : "failure", paying ? "NA" : "Payment declined by the bank");
        return payload(s);
    }

    private JsonElement savedCard(String id) {
        for (JsonElement c : savedCards)
            if (c.getAsJsonObject().get("saved_card_id").getAsString().equals(id)) return c;
        return null;
    }

    private String decrypt(String base64) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static JsonObject error(String errorStatus, String msg, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", "1");
        o.addProperty("error_status", errorStatus);
        o.addProperty("msg", msg);
        o.addProperty("msg_desc", desc);
        return o;
    }

    private void decide(Session s, String status, String error) {
        if (!s.status.equals("pending")) return;
        s.status = status;
        s.error = error;
        s.addedon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        s.in.put("easepayid", "SIM" + (1000001 + payments++));
    }

    // The payment result with the 27 keys the merchant app reads.
    private static JsonObject payload(Session s) {
        boolean paid = s.status.equals("success");
        String[][] values = {{"name_on_card", s.name}, {"deduction_percentage", "0.00"},
                {"net_amount_debit", paid ? s.in.get("amount") : "0.00"}, {"txnid", s.in.get("txnid")},
                {"issuing_bank", s.bank}, {"cardCategory", s.cardnum.equals("NA") ? "NA" : "domestic"},
                {"unmappedstatus", paid ? "captured" : s.status.equals("failure") ? "failed" : s.status},
                {"PG_TYPE", s.mode.equals("NA") ? "NA" : "SIM-" + s.mode}, {"addedon", s.addedon},
                {"card_type", s.cardType}, {"error", s.error}, {"cash_back_percentage", "0.00"},
                {"amount", s.in.get("amount")}, {"productinfo", s.in.get("productinfo")}, {"email", s.in.get("email")},
                {"status", s.status}, {"bank_ref_num", paid ? "BRN" + s.in.get("easepayid").substring(3) : "NA"},
                {"hash", "NA"}, {"firstname", s.in.get("firstname")}, {"error_Message", s.error},
                {"phone", s.in.get("phone")}, {"easepayid", s.in.get("easepayid")}, {"cardnum", s.cardnum},
                {"key", s.in.get("key")}, {"bankcode", s.bankcode}, {"mode", s.mode}, {"flag", "0"}};
        JsonObject o = new JsonObject();
        for (String[] kv : values) o.addProperty(kv[0], kv[1] == null ? "" : kv[1]);
        return o;
    }
}
