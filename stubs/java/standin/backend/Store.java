// Stand-in for the app's server, which can't be had here: its state in memory and the rules that answer each call.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts, tokens, balances, the ledger every list is derived from, offers, ICO projects, QR codes
 * and devices, kept in Gson objects. Business errors are HTTP 200 with a status_code other than
 * "0000" and an error_message, as the screens read them.
 */
class Store {
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter NOTICE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssZ");
    private static final DateTimeFormatter PAID_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSxxx");
    private static final String OK = "0000", BAD_INPUT = "2001", BAD_CODE = "2002", TAKEN = "2003", UNKNOWN = "2004",
            NO_FUNDS = "2005", CLOSED = "2006", BAD_PASSWORD = "2007";
    private static final String IN_PROCESS = "In Process", COMPLETED = "Completed";
    private static final String[] PROFILE = {"username", "referral_code", "email", "country_prefix", "cellphone", "address_1",
            "address_2", "city", "region_state", "postal_code", "country", "first_name", "last_name", "gender"};
    private static final String[] TRANSACTION = {"id", "currency", "amount", "remark", "date", "main_detail", "sub_detail",
            "item_code", "status", "payment_method"};
    private static final Pattern PAY_ID = Pattern.compile("ca-pay-action/([^/?]+)");
    private static final Pattern CHECKSUM = Pattern.compile("payment_checksum=([0-9a-f]+)");

    static class Reply {
        final int status;
        final String body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body == null ? "" : body.toString();
        }
    }

    private static class Fail extends RuntimeException {
        final Reply reply;

        Fail(int status, JsonObject body) {
            super(null, null, false, false);
            reply = new Reply(status, body);
        }
    }

    private final String host;
    private final SecureRandom random = new SecureRandom();
    private JsonObject seed;
    private Map<String, JsonObject> users, tokens, devices, codes, qrCodes;
    private Map<String, String> lastCodes;
    private Map<String, Set<String>> read;
    private List<JsonObject> ledger, investments, icoInvestments, tokenWithdrawals;
    private String maintenanceStart, maintenanceEnd;
    private int serial;
    private Map<String, String> params;
    private String authorization;

    Store(String host) {
        this.host = host;
        reset();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** The test surface: "reset", "code" (credential), "device" and "session" (token), "notices" (withdraws them all) and "maintenance" (start, end). */
    synchronized String control(String op, String[] args) {
        switch (op) {
            case "reset":
                reset();
                return null;
            case "notices":
                seed.add("notifications", new JsonArray());
                return null;
            case "code":
                return lastCodes.get(args[0].toLowerCase());
            case "device":
                return devices.containsKey(args[0]) ? devices.get(args[0]).toString() : null;
            case "session":
                return tokens.containsKey(args[0]) ? str(tokens.get(args[0]), "user") : null;
            default:
                maintenanceStart = args[0];
                maintenanceEnd = args[1];
                return null;
        }
    }

    synchronized Reply handle(String path, Map<String, String> params, String authorization) {
        this.params = params;
        this.authorization = authorization;
        if (maintenanceOpen()) {
            return new Reply(503, obj("detail", "System maintenance", "start_datetime", maintenanceStart,
                    "end_datetime", maintenanceEnd));
        }
        try {
            return new Reply(200, route(path.replaceAll("/+", "/").replaceAll("^/|/$", "").split("/")));
        } catch (Fail f) {
            return f.reply;
        }
    }

    private void reset() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LocalDateTime now = now();
        users = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "username"), e.getAsJsonObject());
        }
        ledger = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("ledger")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("date", TIME.format(now.minusDays(t.remove("days_ago").getAsLong())));
            t.addProperty("id", "T" + ++serial);
            ledger.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("date_time_created", now.minusDays(n.remove("days_ago").getAsLong()).atOffset(ZONE).format(NOTICE_TIME));
        }
        for (JsonElement e : seed.getAsJsonArray("ico_projects")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("start_date", DAY.format(now.plusDays(p.remove("starts_in_days").getAsLong())));
            p.addProperty("end_date", DAY.format(now.plusDays(p.remove("ends_in_days").getAsLong())));
        }
        tokens = new HashMap<>();
        devices = new HashMap<>();
        codes = new HashMap<>();
        qrCodes = new HashMap<>();
        lastCodes = new HashMap<>();
        read = new HashMap<>();
        investments = new ArrayList<>();
        icoInvestments = new ArrayList<>();
        tokenWithdrawals = new ArrayList<>();
        JsonObject window = seed.getAsJsonObject("maintenance");
        maintenanceStart = str(window, "start_datetime");
        maintenanceEnd = str(window, "end_datetime");
    }

    private boolean maintenanceOpen() {
        try {
            return !now().isBefore(LocalDateTime.parse(maintenanceStart, TIME)) && now().isBefore(LocalDateTime.parse(maintenanceEnd, TIME));
        } catch (RuntimeException e) {
            // an unset window is closed
            return false;
        }
    }

    private JsonObject route(String[] s) {
        String key = s.length == 2 ? s[0] + "/" + s[1]
                : s.length > 4 && "api".equals(s[0]) && "1.0".equals(s[1]) ? s[2] + "/" + s[4] + (s.length == 6 ? "/" : "") : "";
        switch (key) {
            case "o/token":
                return token();
            case "o/revoke_token":
                tokens.remove(p("token"));
                return null;
            case "pb/create-notification-device":
            case "aapx/create-notification-device":
                return registerDevice();
            case "api/read-notification":
                read.computeIfAbsent(p("device_token"), k -> new HashSet<>()).add(p("notification_id"));
                return status(OK, "");
            case "pb/get-notification-list":
                return notifications();
            case "pb/send-verification-code":
                return sendCode();
            case "pb/sign-up":
                return signUp();
            case "pb/reset-password":
                return resetPassword();
            case "pb/get-user-info":
                return userInfo(user());
            case "pb/get-currency-list":
                return ok("", obj("currency_list", seed.get("currencies")));
            case "pb/get-offer-list":
                return offers();
            case "pb/make-investment":
                return invest(user());
            case "pb/get-investment-list":
                return investmentList(user());
            case "pb/get-deposit-banks":
                return ok("", obj("deposit_banks", seed.get("deposit_banks"), "transfer_cost_disclaimer", seed.get("transfer_cost_disclaimer")));
            case "pb/get-exchange-rate":
                return rates();
            case "pb/make-exchange-transfer":
                return exchangeOrTransfer(user());
            case "pb/get-exchange-transfer-list":
                return exchangeTransferList(user());
            case "pb/get-pending-withdrawal":
                return pendingWithdrawals(user());
            case "pb/get-fee":
                user();
                if (!"withdrawal".equals(p("transaction_type"))) {
                    throw fail(BAD_INPUT, "Unknown transaction type.");
                }
                return ok("", fee(currency("transaction_currency"), amount("transaction_amt")));
            case "pb/request-withdrawal":
                return withdraw(user());
            case "pb/get-transaction-list":
                return transactionList(user());
            case "pb/mail-transaction-list":
                return mailTransactions(user());
            case "pb/change-password":
                return changePassword(user());
            case "pb/post-user-info":
                return postUserInfo(user());
            case "ico/get-ico-list":
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("ico_projects")) {
                    list.add(ico(e.getAsJsonObject(), false));
                }
                return ok("", obj("ico_list", list));
            case "ico/get-ico-details":
                JsonObject project = project(p("product_unique_code"));
                if (project == null) {
                    throw new Fail(200, obj("status_code", UNKNOWN, "message", "", "error_message", "This project does not exist.",
                            "data", new JsonObject()));
                }
                return ok("", ico(project, true));
            case "ico/get-asset-balances":
                JsonArray assets = new JsonArray();
                for (Map.Entry<String, JsonElement> a : user().getAsJsonObject("assets").entrySet()) {
                    assets.add(a.getValue());
                }
                return ok("", assets);
            case "ico/get-wallet-list":
                return ok("", user().get("wallets"));
            case "ico/create-verify-wallet":
                return createWallet(user());
            case "ico/get-contact-info":
                return ok("", obj("contact_list", seed.get("contacts")));
            case "ico/make-investment":
                return buyTokens(user());
            case "ico/get-investments":
                return tokenInvestments(user());
            case "ico/token-withdrawal":
                return withdrawTokens(user());
            case "ico/ca-pay-request":
                return createCode(user(), false);
            case "ico/ca-pay-quick-pay-request":
                return createCode(user(), true);
            case "ico/ca-pay-action-info":
                return payInfo(user());
            case "ico/ca-pay-action/":
                return pay(user(), s[5]);
            default:
                throw new Fail(404, obj("detail", "Not found."));
        }
    }

    /** The signed-in user, or the answer WSClient maps to error_authorization. */
    private JsonObject user() {
        String token = authorization == null ? "" : authorization.substring(authorization.lastIndexOf(' ') + 1);
        JsonObject t = tokens.get(token);
        if (t == null || t.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new Fail(401, obj("detail", "error_authorization"));
        }
        return users.get(str(t, "user"));
    }

    private JsonObject token() {
        JsonObject u = find(p("username"));
        if (u == null || !str(u, "password").equals(params.get("password"))) {
            throw new Fail(400, obj("error", "invalid_grant", "error_description", "Invalid credentials given."));
        }
        String access = hex(15);
        long lifetime = seed.get("token_lifetime_seconds").getAsLong();
        tokens.put(access, obj("user", str(u, "username"), "expires", System.currentTimeMillis() + lifetime * 1000));
        return obj("access_token", access, "token_type", "Bearer", "expires_in", lifetime, "refresh_token", hex(15), "scope", "read write");
    }

    private JsonObject registerDevice() {
        String token = p("device_token"), action = p("action");
        if (token.isEmpty()) {
            throw new Fail(400, obj("detail", "device_token is required"));
        }
        JsonObject device = devices.get(token);
        if (device != null && "INSTALL".equals(action)) {
            throw new Fail(400, obj("detail", "device_already_exist"));
        }
        if (device == null) {
            devices.put(token, device = obj("history", new JsonArray()));
        }
        device.getAsJsonArray("history").add(action + " " + p("username"));
        for (String k : new String[]{"action", "device_type", "application_name", "push_provider", "gcm_sender_id", "app_version"}) {
            device.addProperty(k, p(k));
        }
        device.addProperty("username", "LOGOUT".equals(action) ? "" : p("username"));
        return status(OK, "");
    }

    private JsonObject notifications() {
        Set<String> seen = read.getOrDefault(p("device_token"), Collections.<String>emptySet());
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject(), data = pick(n, "type", "id", "unique_id", "url", "date_time_created", "content");
            data.addProperty("status", seen.contains(str(n, "unique_id")) ? "READ" : "UNREAD");
            list.add(obj("alert", str(n, "alert"), "data", data));
        }
        return ok("", list);
    }

    private JsonObject sendCode() {
        String type = p("credential_type"), credential = credential(type);
        boolean signUp = "0".equals(type) || "1".equals(type);
        if (signUp && find(credential) != null) {
            throw fail(TAKEN, "This account is already registered.");
        }
        if (!signUp && find(credential) == null) {
            throw fail(UNKNOWN, "No account is registered under " + credential + ".");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        long expires = System.currentTimeMillis() + seed.get("code_lifetime_minutes").getAsLong() * 60000;
        codes.put((signUp ? "sign-up:" : "reset:") + credential, obj("code", code, "expires", expires));
        lastCodes.put(credential, code);
        // The code is only printed to the console here and is not sent to the email or phone, so
        // tests read it back through BackendServer.lastCode.
        log("verification code for " + credential + ": " + code);
        return status(OK, "A verification code has been sent to " + credential + ".");
    }

    /**
     * Email (types 0 and 2) as sent, or country code and cellphone digits (types 1 and 3). A code is
     * checked against the credential exactly as it was sent to, so "A@x.com" is not "a@x.com".
     */
    private String credential(String type) {
        String email = p("email"), prefix = p("country_code").replace("+", ""), phone = p("cellphone");
        if (("0".equals(type) || "2".equals(type)) && email.contains("@")) {
            return email;
        }
        if (("1".equals(type) || "3".equals(type)) && prefix.matches("\\d+") && phone.matches("\\d{4,}")) {
            return prefix + phone;
        }
        throw fail(BAD_INPUT, "Please enter a valid email or mobile number.");
    }

    private void checkCode(String key) {
        JsonObject c = codes.get(key);
        if (c == null || c.get("expires").getAsLong() < System.currentTimeMillis() || !str(c, "code").equals(p("verification_code"))) {
            throw fail(BAD_CODE, "The verification code is incorrect or has expired.");
        }
    }

    private JsonObject signUp() {
        String type = p("credential_type"), credential = credential(type), key = "sign-up:" + credential;
        checkCode(key);
        if (find(credential) != null) {
            throw fail(TAKEN, "This account is already registered.");
        }
        if ("True".equals(p("verify_only"))) {
            return status("1001", "The verification code is correct.");
        }
        String password = password("user_key");
        JsonObject referrer = null;
        for (JsonObject u : users.values()) {
            if (!p("referral_code").isEmpty() && str(u, "referral_code").equalsIgnoreCase(p("referral_code"))) {
                referrer = u;
            }
        }
        if (!p("referral_code").isEmpty() && referrer == null) {
            throw fail(UNKNOWN, "The referral code is not valid.");
        }
        JsonObject u = new JsonObject();
        for (String k : PROFILE) {
            u.addProperty(k, "");
        }
        u.addProperty("username", credential);
        u.addProperty("email", "0".equals(type) ? credential : "");
        u.addProperty("country_prefix", "1".equals(type) ? p("country_code").replace("+", "") : "");
        u.addProperty("cellphone", "1".equals(type) ? p("cellphone") : "");
        u.addProperty("referral_code", "PB" + (1000 + ++serial));
        u.addProperty("referred_by", referrer == null ? "" : str(referrer, "username"));
        u.addProperty("password", password);
        JsonObject balances = new JsonObject();
        for (JsonElement c : seed.getAsJsonArray("currencies")) {
            balances.addProperty(c.getAsString(), "0.00");
        }
        u.add("balances", balances);
        u.add("assets", new JsonObject());
        u.add("bank_accounts", new JsonArray());
        u.add("wallets", new JsonArray());
        users.put(credential, u);
        codes.remove(key);
        return status(OK, "Your account has been created.");
    }

    private JsonObject resetPassword() {
        String credential = p("username"), key = "reset:" + credential;
        checkCode(key);
        if ("True".equals(p("verify_only"))) {
            return status("1002", "The verification code is correct.");
        }
        find(credential).addProperty("password", password("new_password"));
        codes.remove(key);
        return status("1001", "Your password has been reset.");
    }

    private JsonObject changePassword(JsonObject u) {
        if (!str(u, "password").equals(params.get("old_password"))) {
            throw fail(BAD_PASSWORD, "The current password is incorrect.");
        }
        u.addProperty("password", password("new_password"));
        return status(OK, "Your password has been changed.");
    }

    private JsonObject postUserInfo(JsonObject u) {
        String email = p("email").toLowerCase();
        JsonObject owner = find(email);
        if (owner != null && owner != u) {
            throw fail(TAKEN, "This email is used by another account.");
        }
        for (String k : new String[]{"first_name", "last_name", "country_prefix", "cellphone", "address_1", "address_2", "city",
                "postal_code", "country"}) {
            u.addProperty(k, p(k));
        }
        u.addProperty("email", email);
        return status(OK, "Your profile has been updated.");
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject info = pick(u, PROFILE);
        info.addProperty("name", name(u));
        JsonArray balances = new JsonArray(), invested = new JsonArray(), payout = new JsonArray(), in = new JsonArray(), out = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("currencies")) {
            String cur = c.getAsString();
            BigDecimal investedSum = BigDecimal.ZERO, payoutSum = BigDecimal.ZERO, inSum = BigDecimal.ZERO, outSum = BigDecimal.ZERO;
            for (JsonObject v : investments) {
                if (mine(u, v) && cur.equals(str(v, "currency")) && "Active".equals(str(v, "status"))) {
                    investedSum = investedSum.add(num(v, "inv_amt"));
                }
            }
            for (JsonObject t : entries(u)) {
                BigDecimal amount = num(t, "amount");
                if (!cur.equals(str(t, "currency"))) {
                    continue;
                }
                if ("in".equals(str(t, "set")) && COMPLETED.equals(str(t, "status"))) {
                    payoutSum = payoutSum.add(amount);
                } else if (IN_PROCESS.equals(str(t, "status"))) {
                    // in process: money on its way in is not yet credited, money on its way out is already debited
                    if (amount.signum() > 0) {
                        inSum = inSum.add(amount);
                    } else {
                        outSum = outSum.subtract(amount);
                    }
                }
            }
            balances.add(obj("currency", cur, "amount", money(balance(u, cur))));
            invested.add(obj("currency", cur, "amount", money(investedSum)));
            payout.add(obj("currency", cur, "amount", money(payoutSum)));
            in.add(obj("currency", cur, "amount", money(inSum)));
            out.add(obj("currency", cur, "amount", money(outSum)));
        }
        info.add("balances", balances);
        info.add("invested_amt", invested);
        info.add("realized_payout", payout);
        info.add("processing_fund_in", in);
        info.add("processing_fund_out", out);
        info.add("bank_accounts", u.get("bank_accounts"));
        info.add("interest_rates", seed.get("interest_rates"));
        info.add("ico_display", seed.get("ico_display"));
        return ok("", obj("userinfo", info));
    }

    private JsonObject offers() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject(), v = pick(o, "offer_id", "offer_title", "product_tag", "min_amount", "lock_up",
                    "interest_percent", "min_lock_up_months", "status");
            BigDecimal target = num(o, "target_amount"), raised = num(o, "raised_amount");
            v.addProperty("left_amount", money(target.subtract(raised)));
            v.addProperty("progress_percent", raised.multiply(BigDecimal.valueOf(100)).divide(target, 0, RoundingMode.DOWN).toPlainString());
            list.add(v);
        }
        return ok("", obj("offer_list", list));
    }

    /** A top-up by deposit slip (no offer), or an investment paid from the balance (option 1) or by deposit slip (option 0). */
    private JsonObject invest(JsonObject u) {
        String cur = currency("currency");
        BigDecimal amount = amount("amount");
        boolean slip = "0".equals(p("payment_option"));
        if (slip && p("cheque").isEmpty()) {
            throw fail(BAD_INPUT, "Please attach the bank deposit slip.");
        }
        if (p("offer_id").isEmpty()) {
            if (!slip) {
                throw fail(BAD_INPUT, "A top-up is paid by bank deposit.");
            }
            record(u, "ex", "DEP", cur, amount, "Deposit slip " + p("cheque"), "Top up", "", IN_PROCESS, "CHQ");
            return status(OK, "Your deposit slip has been received and is being processed.");
        }
        JsonObject offer = null;
        for (JsonElement e : seed.getAsJsonArray("offers")) {
            if (p("offer_id").equals(str(e.getAsJsonObject(), "offer_id"))) {
                offer = e.getAsJsonObject();
            }
        }
        if (offer == null || !"Open".equals(str(offer, "status"))) {
            throw fail(CLOSED, "This offer is not open for investment.");
        }
        String offerCurrency = str(offer, "currency"), title = str(offer, "offer_title");
        BigDecimal value = convert(amount, cur, offerCurrency), raised = num(offer, "raised_amount"), left = num(offer, "target_amount").subtract(raised);
        if (value.compareTo(num(offer, "min_amount")) < 0) {
            throw fail(BAD_INPUT, "The minimum investment is " + str(offer, "min_amount") + " " + offerCurrency + ".");
        }
        if (value.compareTo(left) > 0) {
            throw fail(CLOSED, "Only " + money(left) + " " + offerCurrency + " is left in this offer.");
        }
        if (!slip) {
            move(u, cur, amount.negate());
            offer.addProperty("raised_amount", money(raised.add(value)));
        }
        record(u, "iv", "INV", cur, slip ? amount : amount.negate(), title, "Investment", "", slip ? IN_PROCESS : COMPLETED, slip ? "CHQ" : "BAL");
        investments.add(obj("user", str(u, "username"), "offer_id", str(offer, "offer_id"), "product_name", title, "lock_up",
                str(offer, "lock_up"), "inv_amt", money(amount), "currency", cur, "date", TIME.format(now()), "status",
                slip ? "Pending" : "Active", "rate", str(offer, "interest_percent")));
        return status(OK, "Your investment in " + title + " has been placed.");
    }

    private JsonObject investmentList(JsonObject u) {
        JsonArray list = new JsonArray();
        for (int i = investments.size() - 1; i >= 0; i--) {
            JsonObject v = investments.get(i);
            if (!mine(u, v)) {
                continue;
            }
            JsonObject o = pick(v, "status", "lock_up", "inv_amt", "currency", "date", "offer_id", "product_name");
            long days = ChronoUnit.DAYS.between(LocalDateTime.parse(str(v, "date"), TIME), now());
            BigDecimal earned = "Active".equals(str(v, "status")) ? num(v, "inv_amt").multiply(num(v, "rate"))
                    .multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(36500), 2, RoundingMode.DOWN) : BigDecimal.ZERO;
            o.addProperty("interest_earne", money(earned));
            list.add(o);
        }
        return ok("", list);
    }

    private JsonObject rates() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> from : seed.getAsJsonObject("rates").entrySet()) {
            for (Map.Entry<String, JsonElement> to : from.getValue().getAsJsonObject().entrySet()) {
                list.add(obj("from_currency", from.getKey(), "to_currency", to.getKey(), "rate", to.getValue()));
            }
        }
        return ok("", list);
    }

    /** With from_amount: an exchange between the user's own balances. Without: a transfer of to_amount to to_username. */
    private JsonObject exchangeOrTransfer(JsonObject u) {
        String from = currency("from_currency"), to = currency("to_currency");
        if (!p("from_amount").isEmpty()) {
            BigDecimal amount = amount("from_amount");
            if (from.equals(to)) {
                throw fail(BAD_INPUT, "Please choose two different currencies.");
            }
            BigDecimal got = convert(amount, from, to);
            move(u, from, amount.negate());
            move(u, to, got);
            String detail = money(amount) + " " + from + " = " + money(got) + " " + to;
            record(u, "ex", "EX", from, amount.negate(), from + " to " + to, "Exchange", detail, COMPLETED, "BAL")
                    .add("rate", obj("from_currency", from, "to_currency", to, "rate", rate(from, to).toPlainString()));
            record(u, "ex", "EX", to, got, from + " to " + to, "Exchange", detail, COMPLETED, "BAL");
            return status(OK, "Exchanged " + detail + ".");
        }
        BigDecimal amount = amount("to_amount");
        JsonObject payee = find(p("to_username"));
        if (payee == null) {
            throw fail(UNKNOWN, "No account is registered under " + p("to_username") + ".");
        }
        if (payee == u) {
            throw fail(BAD_INPUT, "You cannot transfer to yourself.");
        }
        if (!from.equals(to)) {
            throw fail(BAD_INPUT, "A transfer is made in one currency.");
        }
        move(u, from, amount.negate());
        move(payee, from, amount);
        record(u, "tr", "TR", from, amount.negate(), "To " + name(payee), "Transfer", p("remark"), COMPLETED, "BAL")
                .addProperty("counterparty", str(payee, "username"));
        record(payee, "tr", "TR", from, amount, "From " + name(u), "Transfer", p("remark"), COMPLETED, "BAL");
        return status(OK, "Transferred " + money(amount) + " " + from + " to " + name(payee) + ".");
    }

    private JsonObject exchangeTransferList(JsonObject u) {
        List<JsonObject> exchanges = new ArrayList<>(), transfers = new ArrayList<>();
        for (JsonObject t : entries(u)) {
            if (t.has("rate")) {
                exchanges.add(t);
            }
            if (t.has("counterparty")) {
                transfers.add(t);
            }
        }
        JsonArray exchangeList = new JsonArray(), transferList = new JsonArray();
        for (JsonObject t : page(exchanges, 10)) {
            exchangeList.add(obj("status", str(t, "status"), "date", str(t, "date"), "rate", t.get("rate"), "detail", str(t, "remark")));
        }
        for (JsonObject t : page(transfers, 10)) {
            String to = str(t, "counterparty");
            JsonObject o = pick(t, "date", "currency", "remark", "status");
            o.addProperty("to_user", to);
            o.addProperty("acc_no", to);
            o.addProperty("detail", name(users.get(to)));
            o.addProperty("type", "Transfer");
            o.addProperty("amount", money(num(t, "amount").negate()));
            transferList.add(o);
        }
        return ok("", obj("exchange_list", exchangeList, "transfer_list", transferList));
    }

    private JsonObject fee(String cur, BigDecimal amount) {
        BigDecimal fee = num(seed.getAsJsonObject("withdrawal_fees"), cur);
        if (amount.compareTo(fee) <= 0) {
            throw fail(BAD_INPUT, "The amount must be more than the fee of " + money(fee) + " " + cur + ".");
        }
        JsonArray payees = new JsonArray();
        payees.add(obj("recipient_acct", "PIGGIEBANK-FEES", "amt", money(fee), "currency", cur, "description", "Withdrawal fee"));
        return obj("currency", cur, "amt_after_fees", money(amount.subtract(fee)), "original_amt", money(amount), "total_fee",
                money(fee), "payee_list", payees);
    }

    /** The amount leaves the balance at once and stays in process until the bank transfer is handled. */
    private JsonObject withdraw(JsonObject u) {
        String cur = currency("currency");
        BigDecimal amount = amount("amount");
        if (p("bank_acc_no").isEmpty() || p("bank_acc_holder_name").isEmpty() || p("bank_name").isEmpty()) {
            throw fail(BAD_INPUT, "Please fill in the bank details.");
        }
        String fee = fee(cur, amount).get("total_fee").getAsString();
        move(u, cur, amount.negate());
        record(u, "ex", "WD", cur, amount.negate(), p("bank_name") + " " + p("bank_acc_no"), "Withdrawal", p("withdrawal_remark"),
                IN_PROCESS, "BANK");
        return status(OK, "Your withdrawal of " + money(amount) + " " + cur + " (fee " + fee + " " + cur + ") is being processed.");
    }

    private JsonObject pendingWithdrawals(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonObject t : entries(u)) {
            if ("WD".equals(str(t, "item_code")) && IN_PROCESS.equals(str(t, "status"))) {
                list.add(obj("date", str(t, "date"), "status", "Processing", "currency", str(t, "currency"), "amount",
                        money(num(t, "amount").negate())));
            }
        }
        return ok("", obj("pending_withdrawal_list", list));
    }

    private JsonObject transactionList(JsonObject u) {
        JsonArray pending = new JsonArray(), completed = new JsonArray();
        for (JsonObject t : page(transactions(u), 20)) {
            (IN_PROCESS.equals(str(t, "status")) ? pending : completed).add(pick(t, TRANSACTION));
        }
        return ok("", obj("in_progress_transaction_list", new JsonArray(), "pending_transaction_list", pending,
                "completed_transaction_list", completed));
    }

    private JsonObject mailTransactions(JsonObject u) {
        String to = p("mailto_email");
        if (!to.contains("@")) {
            throw fail(BAD_INPUT, "Please enter a valid email.");
        }
        List<JsonObject> list = transactions(u);
        JsonArray mail = new JsonArray();
        for (JsonObject t : list) {
            mail.add(pick(t, TRANSACTION));
        }
        // The transaction list is only printed to the console here, and no email is sent, although
        // the answer reports it as sent.
        log("mail to " + to + ": transactions of " + str(u, "username") + " " + mail);
        return status(OK, "The e-copy of " + list.size() + " transactions has been sent to " + to + ".");
    }

    /** trans_set "all" (or none), "ex" (exchanges, top-ups, withdrawals) or "tr" (transfers, QR payments), newest first. */
    private List<JsonObject> transactions(JsonObject u) {
        String set = p("trans_set"), from = p("datefr"), to = p("dateto");
        if (from.isEmpty() || to.isEmpty()) {
            from = DAY.format(now().minusDays(number("daterange", 60)));
            to = DAY.format(now());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : entries(u)) {
            String day = str(t, "date").substring(0, 10);
            if ((set.isEmpty() || "all".equals(set) || set.equals(str(t, "set"))) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject ico(JsonObject p, boolean details) {
        JsonObject o = pick(p, "asset_symbol", "start_date", "end_date", "product_code", "product_name", "product_unique_code");
        LocalDate today = now().toLocalDate(), end = LocalDate.parse(str(p, "end_date"));
        long lockup = p.get("lockup_days_after_end").getAsLong(), sold = p.get("sold").getAsLong();
        LocalDate release = end.plusDays(lockup);
        boolean locked = today.isAfter(end) && today.isBefore(release);
        o.add("pricing", count(p.get("pricing").getAsLong(), details));
        o.add("max_qty", count(p.get("max_qty").getAsLong(), details));
        o.add("min_qty", count(p.get("min_qty").getAsLong(), details));
        o.add("days_left", count(Math.max(0, ChronoUnit.DAYS.between(today, end)), details));
        o.add("currency", p.get("currency"));
        o.add("qty_status", obj("total_paid", count(sold, details), "total_pending", count(0, details), "total_remaining",
                count(p.get("total_supply").getAsLong() - sold, details)));
        o.add("lockup_status", obj("lockup_release_date", DAY.format(release), "current_lockup_days",
                count(locked ? ChronoUnit.DAYS.between(end, today) : 0, details), "days_lockup_after_end_date", count(lockup, details),
                "is_under_lockup", locked));
        if (details) {
            o.add("product_description", p.get("product_description"));
            o.add("product_background", p.get("product_background"));
        }
        return o;
    }

    /** The list gives counts as JSON integers, the details as strings. */
    private static JsonPrimitive count(long value, boolean text) {
        return text ? new JsonPrimitive(String.valueOf(value)) : new JsonPrimitive(value);
    }

    private JsonObject project(String code) {
        for (JsonElement e : seed.getAsJsonArray("ico_projects")) {
            if (code.equals(str(e.getAsJsonObject(), "product_unique_code"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The price is set in the project's first currency; the user pays in any of its currencies. */
    private JsonObject buyTokens(JsonObject u) {
        JsonObject project = project(p("product_unique_code"));
        if (project == null) {
            throw fail(UNKNOWN, "This project does not exist.");
        }
        LocalDate today = now().toLocalDate();
        if (today.isBefore(LocalDate.parse(str(project, "start_date"))) || today.isAfter(LocalDate.parse(str(project, "end_date")))) {
            throw fail(CLOSED, "This project is not open for subscription.");
        }
        String symbol = str(project, "asset_symbol");
        long qty = number("asset_qty", 0), min = project.get("min_qty").getAsLong(), max = project.get("max_qty").getAsLong();
        long sold = project.get("sold").getAsLong(), left = project.get("total_supply").getAsLong() - sold;
        if (qty < min || qty > max) {
            throw fail(BAD_INPUT, "Please buy between " + min + " and " + max + " " + symbol + ".");
        }
        if (qty > left) {
            throw fail(CLOSED, "Only " + left + " " + symbol + " are left.");
        }
        String cur = currency("investment_currency");
        JsonArray accepted = project.getAsJsonArray("currency");
        if (!accepted.contains(new JsonPrimitive(cur))) {
            throw fail(BAD_INPUT, "This project is paid in " + accepted.get(0).getAsString() + ".");
        }
        BigDecimal unit = convert(BigDecimal.valueOf(project.get("pricing").getAsLong()), accepted.get(0).getAsString(), cur);
        BigDecimal cost = unit.multiply(BigDecimal.valueOf(qty));
        move(u, cur, cost.negate());
        project.addProperty("sold", sold + qty);
        JsonObject asset = u.getAsJsonObject("assets").getAsJsonObject(symbol);
        if (asset == null) {
            asset = obj("asset_name", str(project, "asset_name"), "asset_class", "Token", "asset_symbol", symbol, "qty", "0");
            u.getAsJsonObject("assets").add(symbol, asset);
        }
        asset.addProperty("qty", String.valueOf(num(asset, "qty").longValue() + qty));
        asset.addProperty("updated", TIME.format(now()));
        record(u, "iv", "ICO", cur, cost.negate(), str(project, "product_name"), "Token purchase", qty + " " + symbol, COMPLETED, "BAL");
        icoInvestments.add(obj("user", str(u, "username"), "asset_symbol", symbol, "asset_name", str(project, "asset_name"),
                "product_unique_code", str(project, "product_unique_code"), "product_product_code", str(project, "product_code"),
                "product_name", str(project, "product_name"), "investment_date", TIME.format(now()), "investment_qty", String.valueOf(qty),
                "investment_unit_price", money(unit), "investment_amt", money(cost), "investment_currency", cur,
                "investment_id", "I" + ++serial));
        return status(OK, "You have bought " + qty + " " + symbol + ".");
    }

    /** The user's token purchases grouped by asset symbol, valued at the project's price now. */
    private JsonObject tokenInvestments(JsonObject u) {
        JsonObject data = new JsonObject();
        for (JsonObject v : icoInvestments) {
            if (!mine(u, v)) {
                continue;
            }
            JsonObject project = project(str(v, "product_unique_code")), o = v.deepCopy();
            o.remove("user");
            BigDecimal unit = convert(BigDecimal.valueOf(project.get("pricing").getAsLong()),
                    project.getAsJsonArray("currency").get(0).getAsString(), str(v, "investment_currency"));
            o.addProperty("current_unit_price", money(unit));
            o.addProperty("current_total_price", money(unit.multiply(num(v, "investment_qty"))));
            if (!data.has(str(v, "asset_symbol"))) {
                data.add(str(v, "asset_symbol"), new JsonArray());
            }
            data.getAsJsonArray(str(v, "asset_symbol")).add(o);
        }
        return ok("", data);
    }

    private JsonObject withdrawTokens(JsonObject u) {
        String address = p("wallet_address"), symbol = p("token_symbol");
        if (address.isEmpty()) {
            throw fail(BAD_INPUT, "Please enter a wallet address.");
        }
        BigDecimal qty = amount("token_amt");
        JsonObject asset = u.getAsJsonObject("assets").getAsJsonObject(symbol);
        BigDecimal held = asset == null ? BigDecimal.ZERO : num(asset, "qty");
        if (held.compareTo(qty) < 0) {
            throw fail(NO_FUNDS, "Insufficient " + symbol + " balance.");
        }
        asset.addProperty("qty", held.subtract(qty).stripTrailingZeros().toPlainString());
        asset.addProperty("updated", TIME.format(now()));
        String sent = qty.stripTrailingZeros().toPlainString();
        tokenWithdrawals.add(obj("user", str(u, "username"), "wallet_address", address, "token_symbol", symbol, "token_amt", sent,
                "date", TIME.format(now()), "status", "Processing"));
        return status(OK, "Your withdrawal of " + sent + " " + symbol + " to " + address + " is being processed.");
    }

    private JsonObject createWallet(JsonObject u) {
        if (!"create".equals(p("action_type"))) {
            throw fail(BAD_INPUT, "Unsupported wallet action.");
        }
        JsonArray wallets = u.getAsJsonArray("wallets");
        String name = p("wallet_name").isEmpty() ? "Wallet " + (wallets.size() + 1) : p("wallet_name");
        wallets.add(obj("wallet_name", name, "wallet_address", "0x" + hex(20), "is_verified", false));
        return status(OK, "Your wallet " + name + " has been created.");
    }

    /**
     * A collect code with an amount is paid once (status I, then P); without one it takes any amount
     * (R). A quick-pay code is the payer's own (QI, then QP): whoever scans it is paid.
     */
    private JsonObject createCode(JsonObject u, boolean quick) {
        String symbolKey = quick ? "user_data" : "payment_symbol";
        String symbol = p(symbolKey).isEmpty() ? "" : currency(symbolKey), amount = "";
        if (!quick && !p("payment_amt").isEmpty()) {
            amount = money(amount("payment_amt"));
            if (symbol.isEmpty()) {
                throw fail(BAD_INPUT, "Please choose a currency.");
            }
        }
        long minutes = 60 * number("expiry_hrs", 0) + (quick ? number("expire_mins", 0) : 0);
        if (minutes <= 0) {
            minutes = 60 * seed.get("qr_expiry_hours").getAsLong();
        }
        String id = hex(8), checksum = hex(8);
        qrCodes.put(id, obj("owner", str(u, "username"), "pay_type", quick ? "Q" : p("payment_type"), "symbol", symbol, "amount", amount,
                "remark", quick ? "" : p("remark"), "status", quick ? "QI" : amount.isEmpty() ? "R" : "I", "checksum", checksum,
                "expires", System.currentTimeMillis() + minutes * 60000, "payments", new JsonArray()));
        return ok("", obj("payment_checksum", checksum, "qr_url", payUrl(id) + (quick ? "&type=capay" : ""), "pay_id", id));
    }

    private String payUrl(String id) {
        return host + "api/1.0/ico/SG/ca-pay-action/" + id + "/?pay_id=" + id + "&payment_checksum=" + str(qrCodes.get(id), "checksum");
    }

    private JsonObject code(String id, String checksum) {
        JsonObject c = qrCodes.get(id);
        if (c == null || !str(c, "checksum").equals(checksum)) {
            throw fail(UNKNOWN, "This QR code is not valid.");
        }
        boolean paid = "P".equals(str(c, "status")) || "QP".equals(str(c, "status"));
        if (!paid && c.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw fail(CLOSED, "This QR code has expired.");
        }
        return c;
    }

    /** pay_id is the scanned URL or the bare id; the checksum comes as its own field or inside the URL. */
    private JsonObject payInfo(JsonObject u) {
        String ref = p("pay_id"), checksum = p("payment_checksum");
        Matcher id = PAY_ID.matcher(ref), sum = CHECKSUM.matcher(ref);
        String payId = id.find() ? id.group(1) : ref;
        JsonObject c = code(payId, checksum.isEmpty() && sum.find() ? sum.group(1) : checksum);
        boolean quick = str(c, "status").startsWith("Q");
        JsonObject owner = users.get(str(c, "owner")), payer = quick ? owner : u, payee = quick ? u : owner;
        JsonObject data = obj("pay_type", str(c, "pay_type"), "payer", str(payer, "username"), "pay_symbol", str(c, "symbol"), "payee",
                str(payee, "username"), "pay_amt", str(c, "amount"), "pay_url", payUrl(payId), "pay_id", payId, "alias", name(payee),
                "payerRemark", "", "status", str(c, "status"), "remark", str(c, "remark"));
        for (JsonElement cur : quick ? new JsonArray() : seed.getAsJsonArray("currencies")) {
            data.addProperty("payer_balance_" + cur.getAsString().toLowerCase(), money(balance(payer, cur.getAsString())));
        }
        return ok("", data);
    }

    /** Status I pays the code's own amount; R and QI take payment_type C with payment_symbol and payment_amt. */
    private JsonObject pay(JsonObject u, String id) {
        JsonObject c = code(id, p("payment_checksum"));
        String status = str(c, "status"), cur = str(c, "symbol");
        if ("P".equals(status) || "QP".equals(status)) {
            throw fail(CLOSED, "This QR code has already been paid.");
        }
        boolean quick = "QI".equals(status);
        JsonObject owner = users.get(str(c, "owner")), payer = quick ? owner : u, payee = quick ? u : owner;
        if (payer == payee) {
            throw fail(BAD_INPUT, "You cannot pay yourself.");
        }
        BigDecimal amount;
        if ("I".equals(status)) {
            amount = num(c, "amount");
        } else {
            amount = amount("payment_amt");
            String chosen = currency("payment_symbol");
            if (!cur.isEmpty() && !cur.equals(chosen)) {
                throw fail(BAD_INPUT, "This QR code takes " + cur + " only.");
            }
            cur = chosen;
        }
        move(payer, cur, amount.negate());
        move(payee, cur, amount);
        // the remark comes from whoever sends this request: the payer, or the merchant for a quick-pay code
        String remark = p("remark");
        record(payer, "tr", "QRP", cur, amount.negate(), "Paid to " + name(payee), "QR payment", remark, COMPLETED, "BAL");
        record(payee, "tr", "QRP", cur, amount, "Received from " + name(payer), "QR collection", remark, COMPLETED, "CAP");
        if (!"R".equals(status)) {
            c.addProperty("status", quick ? "QP" : "P");
        }
        JsonObject result = obj("pay_type", str(c, "pay_type"), "merchant", name(payee), "pay_symbol", cur, "payee",
                str(payee, "username"), "pay_amt", money(amount), "alias", name(payee), "remark_payer", quick ? "" : remark,
                "remark_payee", quick ? remark : str(c, "remark"), "datetime", OffsetDateTime.now(ZONE).format(PAID_TIME));
        c.getAsJsonArray("payments").add(obj("payer", str(payer, "username"), "result", result));
        return ok("Payment successful.", result);
    }

    // ---- helpers

    private String p(String key) {
        String v = params.get(key);
        return v == null || "null".equals(v) ? "" : v.trim();
    }

    private long number(String key, long otherwise) {
        try {
            return Long.parseLong(p(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private BigDecimal amount(String key) {
        try {
            BigDecimal v = new BigDecimal(p(key)).setScale(2, RoundingMode.HALF_UP);
            if (v.signum() > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw fail(BAD_INPUT, "Please enter a valid amount.");
    }

    private String currency(String key) {
        String cur = p(key).toUpperCase();
        if (!seed.getAsJsonArray("currencies").contains(new JsonPrimitive(cur))) {
            throw fail(BAD_INPUT, "Unsupported currency: " + cur + ".");
        }
        return cur;
    }

    private String password(String key) {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw fail(BAD_INPUT, "Please enter a password.");
        }
        return v;
    }

    private BigDecimal rate(String from, String to) {
        JsonElement r = seed.getAsJsonObject("rates").getAsJsonObject(from).get(to);
        if (r == null) {
            throw fail(BAD_INPUT, "No exchange rate from " + from + " to " + to + ".");
        }
        return r.getAsBigDecimal();
    }

    private BigDecimal convert(BigDecimal amount, String from, String to) {
        return from.equals(to) ? amount : amount.multiply(rate(from, to)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal balance(JsonObject u, String cur) {
        JsonElement v = u.getAsJsonObject("balances").get(cur);
        return v == null ? BigDecimal.ZERO : v.getAsBigDecimal();
    }

    private static void move(JsonObject u, String cur, BigDecimal delta) {
        BigDecimal v = balance(u, cur).add(delta);
        if (v.signum() < 0) {
            throw fail(NO_FUNDS, "Insufficient " + cur + " balance.");
        }
        u.getAsJsonObject("balances").addProperty(cur, money(v));
    }

    /** One ledger entry: the transaction lists, transfer list, withdrawals and fund totals are all read from these. */
    private JsonObject record(JsonObject u, String set, String code, String cur, BigDecimal amount, String main, String sub,
                              String remark, String status, String method) {
        JsonObject t = obj("id", "T" + ++serial, "user", str(u, "username"), "set", set, "item_code", code, "currency", cur,
                "amount", money(amount), "main_detail", main, "sub_detail", sub, "remark", remark, "status", status,
                "payment_method", method, "date", TIME.format(now()));
        ledger.add(t);
        return t;
    }

    /** The user's ledger entries, newest first. */
    private List<JsonObject> entries(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            if (mine(u, ledger.get(i))) {
                list.add(ledger.get(i));
            }
        }
        return list;
    }

    private List<JsonObject> page(List<JsonObject> list, int size) {
        int from = (int) Math.min(list.size(), (Math.max(1, number("page_number", 1)) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** By username, email or country code and cellphone. */
    private JsonObject find(String key) {
        String k = key.trim().toLowerCase();
        for (JsonObject u : users.values()) {
            if (!k.isEmpty() && (k.equals(str(u, "username")) || k.equals(str(u, "email").toLowerCase())
                    || k.equals(str(u, "country_prefix") + str(u, "cellphone")))) {
                return u;
            }
        }
        return null;
    }

    private static boolean mine(JsonObject u, JsonObject record) {
        return str(u, "username").equals(str(record, "user"));
    }

    private static String name(JsonObject u) {
        String name = (str(u, "first_name") + " " + str(u, "last_name")).trim();
        return name.isEmpty() ? str(u, "username") : name;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal num(JsonObject o, String key) {
        return new BigDecimal(str(o, key));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(from, k));
        }
        return o;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject status(String code, String message) {
        return obj("status_code", code, "message", message, "error_message", "");
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = status(OK, message);
        o.add("data", data);
        return o;
    }

    private static Fail fail(String code, String message) {
        return new Fail(200, obj("status_code", code, "message", "", "error_message", message));
    }
}
