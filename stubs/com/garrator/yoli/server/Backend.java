// Part of the stand-in for the vendor's backend (api.vendor.example, a host that can't be had): the in-memory
// state and one handler per endpoint path. Not part of the app.
package com.garrator.yoli.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers every endpoint with {"code","msg","data"}: code 0 is success (the value the app compares with),
 * -200 an unknown or replaced token (the app signs out), -300 a refusal whose msg the app shows.
 * Mobile numbers and passwords arrive AES/CBC/PKCS5 encrypted (IV of the app's AesCipher, key -Dyoli.aes.key);
 * a request carrying "sign" is checked the way the app signs it (RequestSigner with appid and -Dyoli.sign.secret
 * for the signed forms, SignatureInterceptor's sorted key=value text with the raw token for the rest).
 */
final class Backend {
    static final int OK = 0, EXPIRED = -200, MESSAGE = -300;
    private static final String AES_IV = "1234567812345678"; // AesCipher's IV (the key is the setting yoli.aes.key)

    static final class Blob {
        final String contentType;
        final byte[] bytes;
        final String name;

        Blob(String contentType, byte[] bytes, String name) {
            this.contentType = contentType;
            this.bytes = bytes;
            this.name = name;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One endpoint: returns the answer's data (null for none) or throws Fail. */
    interface Handler {
        JsonElement handle(YoliServer.Call c);
    }

    static final class User {
        String id, mobile, passwordHash, salt, thirdKey, token, cid, associateCode, barcode;
        String nickname = "", avatar = "", gender = "", birthday = "", province = "", city = "";
        final Map<String, String> links = new LinkedHashMap<>(); // associated users this user may view -> remark
        final Map<String, JsonObject> alarms = new HashMap<>();   // type "1"/"2"
        final Map<String, JsonObject> warnings = new HashMap<>(); // off_bed, r_rate, h_rate
        JsonObject musicSetting;
        final List<String[]> contacts = new ArrayList<>();       // {id, name, mobile}
        final List<Feedback> feedback = new ArrayList<>();
        final List<long[]> marks = new ArrayList<>();             // {historyId, endMs}
        final Set<String> createdDays = new HashSet<>();
        int helpSleepCount;
    }

    static final class Device {
        String barcode, deviceId, deviceType, btMac, softwareVersion, ownerId, startTime, endTime;
        double minInstance, maxInstance;
    }

    static final class Feedback {
        String id, content, os, appVersion, replyId, reply;
        long at, replyAt;
    }

    static final class Notice {
        String id, title, content, url, bgImg;
        int type;
        boolean forced;
        long at;
    }

    private final String baseUrl;
    private final JsonObject content;
    private final JsonObject releases;
    private final SleepData sleep;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // mobile|type -> {code, expiry ms}
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Integer> reportIds = new HashMap<>();
    private final Map<String, Blob> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 10001, nextDevice = 1001, nextId = 1, nextReport = 1;

    Backend(String baseUrl) {
        this.baseUrl = baseUrl;
        content = new JsonParser().parse(YoliServer.readData("content.json")).getAsJsonObject();
        releases = content.getAsJsonObject("releases").deepCopy();
        sleep = new SleepData(content);

        routes.put("/v1/verify/sms", this::smsSend);
        routes.put("/v1/user/register/mobile", this::register);
        routes.put("/v1/user/login/mobile", this::login);
        routes.put("/v1/user/login/mobile/reset", this::passwordReset);
        routes.put("/v1/user/login/third", this::loginThird);
        routes.put("/open/api/sleep/user/logout/mobile", this::logout);
        routes.put("/v1/user/cancellation", this::cancellation);
        routes.put("/v1/user/info", this::userInfo);
        routes.put("/v1/user/info/update", this::userInfoUpdate);
        routes.put("/v1/user/upload/avatar", this::uploadAvatar);
        routes.put("/v1/user/info/cid/bind", this::bindClientId);
        routes.put("/v1/user/associate/code", this::associateCode);
        routes.put("/v1/user/associate/add", this::linkAdd);
        routes.put("/v1/user/associate/remove", this::linkRemove);
        routes.put("/v1/user/associate/remark/update", this::linkRemark);
        routes.put("/v1/user/associate/info", this::associateInfo);
        routes.put("/v1/user/alarm/add", this::alarmSet);
        routes.put("/v1/user/alarm/info", this::alarmGet);
        routes.put("/v1/user/device/music/setting", this::musicSettingGet);
        routes.put("/v1/user/device/music/setting/update", this::musicSettingUpdate);
        routes.put("/v1/user/warn/setting/list/get", this::bedWarningGet);
        routes.put("/v1/user/warn/setting/update", this::bedWarningUpdate);
        routes.put("/v1/user/warn/setting/list/get/rrhr", this::rrhrWarningGet);
        routes.put("/v1/user/warn/setting/update/rrhr", this::rrhrWarningUpdate);
        routes.put("/v1/user/warn/setting/knowledge/rrhr", this::rrhrKnowledge);
        routes.put("/v1/user/warn/contact/add", this::contactAdd);
        routes.put("/v1/user/warn/contact/update", this::contactUpdate);
        routes.put("/v1/user/warn/contact/remove", this::contactRemove);
        routes.put("/v1/user/warn/contact/list/get", this::contactList);
        routes.put("/v1/user/feedback/add", this::feedbackAdd);
        routes.put("/open/api/sleep/user/feedbacks/detail/get", this::feedbackDetail);
        routes.put("/v1/user/msg/list/get", this::messageList);
        routes.put("/v1/user/push/force/last/get", this::forcedPush);
        routes.put("/open/api/sleep/user/push/detail/get", this::noticeDetail);
        routes.put("/v1/user/report/glossary", this::glossary);
        routes.put("/v1/soft/info", this::softInfo);
        routes.put("/v1/user/device/bind", this::deviceBind);
        routes.put("/v1/user/device/unbind", this::deviceUnbind);
        routes.put("/v1/user/device/bind/info", this::deviceInfo);
        routes.put("/v1/user/device/soft/update/send", this::deviceUpdate);
        routes.put("/v1/user/device/distance/set", this::distanceSet);
        routes.put("/open/api/sleep/user/detection/range/get", this::distanceGet);
        routes.put("/v1/user/info/sleep/range/update", this::sleepRangeUpdate);
        routes.put("/v1/user/report/create", this::reportCreate);
        routes.put("/v1/user/report/create/check", this::reportCreateCheck);
        routes.put("/v1/user/report", this::reportGet);
        routes.put("/v1/user/report/recently", this::reportRecently);
        routes.put("/v1/user/report/scores", this::reportScores);
        routes.put("/v1/user/report/statistic", this::statistics);
        routes.put("/open/api/sleep/app/report/word", this::reportWords);
        routes.put("/open/api/sleep/app/statistics/note", this::statisticsNote);
        routes.put("/open/api/sleep/music/get", this::music);
        routes.put("/open/api/sleep/user/help/sleep", this::helpSleep);
        routes.put("/v1/user/history/recently", this::historyRecently);
        routes.put("/v1/user/history/save", this::historySave);
        routes.put("/v1/user/history/list", this::historyList);
        routes.put("/v1/user/history/detail", this::historyDetail);
    }

    /** The answer to a POST, or null when no endpoint has this path. */
    JsonObject answer(YoliServer.Call c) {
        Handler handler = routes.get(c.path);
        if (handler == null) return null;
        JsonObject answer = new JsonObject();
        synchronized (this) {
            try {
                verifySign(c);
                JsonElement data = handler.handle(c);
                answer.addProperty("code", OK);
                answer.addProperty("msg", "success");
                if (data != null) answer.add("data", data);
            } catch (Fail f) {
                answer.addProperty("code", f.code);
                answer.addProperty("msg", f.getMessage());
            }
        }
        return answer;
    }

    // ---- test hooks and operator actions ----

    synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    synchronized String seedUser(String mobile, String password, String barcode) {
        if (byMobile(mobile) != null) throw new IllegalStateException(mobile + " is already registered");
        User u = newUser(mobile, password);
        if (barcode != null) {
            // a seeded user takes the sensor over, so that tests can share one sensor
            if (devices.containsKey(barcode)) devices.get(barcode).ownerId = null;
            bind(u, barcode);
        }
        return u.id;
    }

    synchronized String publishNotice(int type, String title, String content, String url, String bgImg, boolean forced) {
        Notice n = new Notice();
        n.id = String.valueOf(nextId++);
        n.type = type;
        n.title = title;
        n.content = content;
        n.url = url;
        n.bgImg = bgImg;
        n.forced = forced;
        n.at = now();
        notices.add(n);
        YoliServer.log("notice " + n.id + " published: " + title);
        return n.id;
    }

    synchronized void withdrawNotice(String id) {
        notices.removeIf(n -> n.id.equals(id));
    }

    synchronized String replyFeedback(String mobile, String reply) {
        User u = byMobile(mobile);
        if (u == null || u.feedback.isEmpty()) return null;
        Feedback f = u.feedback.get(u.feedback.size() - 1);
        if (f.replyId == null) f.replyId = String.valueOf(nextId++);
        f.reply = reply;
        f.replyAt = now();
        return f.replyId;
    }

    synchronized void publishRelease(String target, String version, String note, int mode) {
        JsonObject r = new JsonObject();
        r.addProperty("version", version);
        r.addProperty("note", note);
        r.addProperty("mode", mode);
        releases.add(target, r);
    }

    // ---- security ----

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a field the app encrypted with AesCipher (Base64 with spaces every 60 characters). */
    private static String decrypt(String field, String value) {
        String key = System.getProperty("yoli.aes.key", "");
        if (key.isEmpty()) throw new Fail(MESSAGE, "cannot read " + field + ": the AES key (yoli.aes.key) is not set");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(value.replaceAll("\\s", "")));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(MESSAGE, "cannot read " + field + ": not encrypted with the AES key");
        }
    }

    private static String encrypted(YoliServer.Call c, String field) {
        String value = required(c, field);
        String plain = decrypt(field, value).trim();
        if (plain.isEmpty()) throw new Fail(MESSAGE, field + " is empty");
        return plain;
    }

    /**
     * Checks "sign" when the request has one. Signed forms (they carry appid): md5 of the fields sorted by
     * key as k=v& (empty ones, sign and fileImage left out) followed by appkey=secret. JSON posts and the
     * avatar's authJson: md5 of the sorted k=v pairs without separators, the token pair in its raw form.
     */
    private void verifySign(YoliServer.Call c) {
        String sign = c.p("sign");
        if (sign == null) return;
        TreeMap<String, String> sorted = new TreeMap<>(c.params);
        StringBuilder sb = new StringBuilder();
        if (sorted.containsKey("appid")) {
            if (!sorted.get("appid").equals(System.getProperty("yoli.sign.appid", "YOUR_APP_ID"))) {
                throw new Fail(MESSAGE, "unknown appid");
            }
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                if (v != null && !v.isEmpty() && !"sign".equals(k) && !"fileImage".equals(k)) sb.append(k).append('=').append(v).append('&');
            }
            sb.append("appkey=").append(System.getProperty("yoli.sign.secret", "YOUR_APP_SECRET"));
        } else {
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                if ("token".equals(k)) {
                    User u = session(v);
                    if (u == null) throw new Fail(EXPIRED, "session expired, please sign in again");
                    sb.append("token=").append(u.token);
                } else if (v != null && !v.isEmpty() && !"sign".equals(k) && !"fileImage".equals(k)) {
                    sb.append(k).append('=').append(v);
                }
            }
        }
        if (!md5(sb.toString()).equalsIgnoreCase(sign)) throw new Fail(MESSAGE, "signature mismatch");
    }

    /** The user of a token as the app sends it: md5 of the token (JSON posts) or the token itself (forms). */
    private User session(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (u.token != null && (token.equals(u.token) || token.equalsIgnoreCase(md5(u.token)))) return u;
        }
        return null;
    }

    private User user(YoliServer.Call c) {
        User u = session(c.p("token"));
        String userId = c.p("userId");
        if (u == null || (userId != null && !userId.isEmpty() && !userId.equals(u.id))) {
            throw new Fail(EXPIRED, "session expired, please sign in again");
        }
        return u;
    }

    /** The user whose data is asked for: associateUserId when this user may view that user, else this user. */
    private User target(YoliServer.Call c, User u) {
        String other = c.p("associateUserId");
        if (other == null || other.isEmpty() || other.equals(u.id)) return u;
        User t = users.get(other);
        if (t == null || !u.links.containsKey(other)) throw new Fail(MESSAGE, "you are not associated with this user");
        return t;
    }

    private static String required(YoliServer.Call c, String field) {
        String v = c.p(field);
        if (v == null || v.trim().isEmpty()) throw new Fail(MESSAGE, field + " is required");
        return v.trim();
    }

    private static int intParam(YoliServer.Call c, String field) {
        try {
            return (int) Math.round(Double.parseDouble(required(c, field)));
        } catch (NumberFormatException e) {
            throw new Fail(MESSAGE, field + " must be a number");
        }
    }

    /** The server's clock; "today" is taken from the same reading, in the machine's time zone. */
    private static long now() {
        return System.currentTimeMillis();
    }

    private static LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- users, sessions, SMS ----

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.mobile = mobile;
        if (password != null) setPassword(u, password);
        u.nickname = mobile != null && mobile.length() >= 4 ? "Yoli" + mobile.substring(mobile.length() - 4) : "Yoli" + u.id;
        users.put(u.id, u);
        return u;
    }

    private void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = sha256(u.salt + password);
    }

    private String signIn(User u) {
        u.token = randomHex(16); // one session per user: a new sign-in ends the old one (-200 there)
        return u.token;
    }

    private JsonObject account(User u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("id", u.id);
        if (withToken) o.addProperty("token", u.token);
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        o.addProperty("nickName", u.nickname);
        o.addProperty("photo", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("province", u.province);
        o.addProperty("city", u.city);
        o.addProperty("address", (u.province + " " + u.city).trim());
        o.addProperty("expire", "0");
        Device d = deviceOf(u);
        o.addProperty("deviceId", d == null ? "" : d.deviceId);
        return o;
    }

    private void checkSmsCode(String mobile, String type, String code) {
        String[] entry = smsCodes.get(mobile + "|" + type);
        if (entry == null || Long.parseLong(entry[1]) < now() || !entry[0].equals(code)) {
            throw new Fail(MESSAGE, "wrong or expired verification code");
        }
        smsCodes.remove(mobile + "|" + type);
    }

    private JsonElement smsSend(YoliServer.Call c) {
        String mobile = encrypted(c, "mobile");
        String type = required(c, "type");
        boolean known = byMobile(mobile) != null;
        if ("register".equals(type) && known) throw new Fail(MESSAGE, "this number is already registered");
        if ("find_pwd".equals(type) && !known) throw new Fail(MESSAGE, "this number is not registered");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + type, new String[]{code, String.valueOf(now() + 10 * 60000L)});
        lastSms.put(mobile, code);
        YoliServer.log("SMS to " + mobile + " (" + type + "): your verification code is " + code);
        return null;
    }

    private JsonElement register(YoliServer.Call c) {
        String mobile = encrypted(c, "mobile");
        String password = encrypted(c, "password");
        if (byMobile(mobile) != null) throw new Fail(MESSAGE, "this number is already registered");
        checkSmsCode(mobile, "register", required(c, "verifyCode"));
        User u = newUser(mobile, password);
        signIn(u);
        return account(u, true);
    }

    private JsonElement login(YoliServer.Call c) {
        String mobile = encrypted(c, "mobile");
        String password = encrypted(c, "password");
        User u = byMobile(mobile);
        if (u == null) throw new Fail(MESSAGE, "this number is not registered");
        if (u.passwordHash == null || !u.passwordHash.equals(sha256(u.salt + password))) throw new Fail(MESSAGE, "wrong password");
        signIn(u);
        return account(u, true);
    }

    private JsonElement passwordReset(YoliServer.Call c) {
        String mobile = encrypted(c, "mobile");
        String password = encrypted(c, "password");
        User u = byMobile(mobile);
        if (u == null) throw new Fail(MESSAGE, "this number is not registered");
        checkSmsCode(mobile, "find_pwd", required(c, "verifyCode"));
        setPassword(u, password);
        u.token = null;
        return null;
    }

    private JsonElement loginThird(YoliServer.Call c) {
        String type = c.p("thirdType") != null ? c.p("thirdType") : required(c, "type");
        String openid = c.p("openid") != null && !c.p("openid").isEmpty() ? c.p("openid") : required(c, "thirdId");
        String key = type + ":" + openid;
        User u = null;
        for (User x : users.values()) if (key.equals(x.thirdKey)) u = x;
        if (u == null) {
            u = newUser(null, null);
            u.thirdKey = key;
            if (c.p("name") != null) u.nickname = c.p("name");
            if (c.p("photo") != null) u.avatar = c.p("photo");
            if (c.p("gender") != null) u.gender = c.p("gender");
        }
        signIn(u);
        return account(u, true);
    }

    private JsonElement logout(YoliServer.Call c) {
        user(c).token = null;
        return null;
    }

    private JsonElement cancellation(YoliServer.Call c) {
        User u = user(c);
        Device d = deviceOf(u);
        if (d != null) d.ownerId = null;
        for (User other : users.values()) other.links.remove(u.id);
        users.remove(u.id);
        YoliServer.log("account " + u.id + " cancelled");
        return null;
    }

    private JsonElement userInfo(YoliServer.Call c) {
        User u = user(c);
        return account(target(c, u), false);
    }

    private JsonElement userInfoUpdate(YoliServer.Call c) {
        User u = user(c);
        boolean any = false;
        if (c.p("nickname") != null) {
            if (c.p("nickname").trim().isEmpty()) throw new Fail(MESSAGE, "nickname is empty");
            u.nickname = c.p("nickname").trim();
            any = true;
        }
        // the app sends the code ("1" male, "2" female) and reads the gender back as the text it shows
        if (c.p("gender") != null) { u.gender = "1".equals(c.p("gender")) ? "男" : "2".equals(c.p("gender")) ? "女" : c.p("gender"); any = true; }
        if (c.p("birthday") != null) { u.birthday = c.p("birthday"); any = true; }
        if (c.p("province") != null) { u.province = c.p("province"); any = true; }
        if (c.p("city") != null) { u.city = c.p("city"); any = true; }
        if (!any) throw new Fail(MESSAGE, "nothing to update");
        return null;
    }

    private JsonElement uploadAvatar(YoliServer.Call c) {
        User u = user(c);
        Blob file = c.files.get("avatar");
        if (file == null || file.bytes.length == 0) throw new Fail(MESSAGE, "avatar file is required");
        String name = file.name == null ? "" : file.name;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".png";
        String path = "/files/avatar/" + u.id + "-" + newId() + ext;
        uploads.put(path, file);
        u.avatar = baseUrl + path;
        return new JsonPrimitive(u.avatar);
    }

    private JsonElement bindClientId(YoliServer.Call c) {
        user(c).cid = required(c, "cid");
        return null;
    }

    // ---- family links ----

    private JsonElement associateCode(YoliServer.Call c) {
        User u = user(c);
        if (u.associateCode == null) {
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
                code = sb.toString();
            } while (byCode(code) != null);
            u.associateCode = code;
        }
        JsonObject o = new JsonObject();
        o.addProperty("associateCode", u.associateCode);
        return o;
    }

    private User byCode(String code) {
        for (User u : users.values()) if (code.equalsIgnoreCase(u.associateCode)) return u;
        return null;
    }

    private JsonElement linkAdd(YoliServer.Call c) {
        User u = user(c);
        User owner = byCode(required(c, "associateCode"));
        if (owner == null) throw new Fail(MESSAGE, "invalid invitation code");
        if (owner == u) throw new Fail(MESSAGE, "this is your own invitation code");
        if (!u.links.containsKey(owner.id)) u.links.put(owner.id, "");
        return associates(u);
    }

    private JsonElement linkRemove(YoliServer.Call c) {
        User u = user(c);
        String other = required(c, "associateUserId");
        if (u.links.remove(other) == null) throw new Fail(MESSAGE, "you are not associated with this user");
        return null;
    }

    private JsonElement linkRemark(YoliServer.Call c) {
        User u = user(c);
        String other = required(c, "associateUserId");
        if (!u.links.containsKey(other)) throw new Fail(MESSAGE, "you are not associated with this user");
        u.links.put(other, c.p("remarkName") == null ? "" : c.p("remarkName").trim());
        return null;
    }

    private JsonElement associateInfo(YoliServer.Call c) {
        return associates(user(c));
    }

    /** LinkAddBean: {associate: [RegionUser]}, the users this user may view. */
    private JsonObject associates(User u) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : u.links.entrySet()) {
            User t = users.get(e.getKey());
            if (t == null) continue;
            Device d = deviceOf(t);
            JsonObject o = new JsonObject();
            o.addProperty("userId", t.id);
            o.addProperty("nickname", t.nickname);
            o.addProperty("avatar", t.avatar);
            o.addProperty("gender", t.gender);
            o.addProperty("remarkName", e.getValue());
            o.addProperty("deviceId", d == null ? 0 : Integer.parseInt(d.deviceId));
            o.addProperty("barcode", d == null ? "" : d.barcode);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("associate", list);
        return o;
    }

    // ---- settings ----

    private JsonElement alarmSet(YoliServer.Call c) {
        User u = user(c);
        String type = required(c, "type");
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail(MESSAGE, "alarm type must be 1 or 2");
        int at = intParam(c, "alarmAt");
        if (at < 0 || at >= 24 * 60) throw new Fail(MESSAGE, "alarmAt must be minutes since midnight");
        long now = now() / 1000;
        JsonObject a = u.alarms.get(type);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", newId());
            a.addProperty("user_id", u.id);
            a.addProperty("createAt", now);
            a.addProperty("delFlag", false);
            a.addProperty("alarmDuration", 0);
            u.alarms.put(type, a);
        }
        a.addProperty("alarmAt", String.valueOf(at));
        if (c.p("alarmDuration") != null) a.addProperty("alarmDuration", intParam(c, "alarmDuration"));
        a.addProperty("disabled", Boolean.parseBoolean(c.p("disabled")));
        a.addProperty("opBy", u.id);
        a.addProperty("opAt", now);
        return null;
    }

    private JsonElement alarmGet(YoliServer.Call c) {
        User u = user(c);
        JsonArray list = new JsonArray();
        JsonObject a = u.alarms.get(required(c, "type"));
        if (a != null) list.add(a.deepCopy());
        JsonObject o = new JsonObject();
        o.add("alarmList", list);
        return o;
    }

    private JsonObject musicSetting(User u) {
        if (u.musicSetting == null) u.musicSetting = content.getAsJsonObject("musicSettingDefaults").deepCopy();
        return u.musicSetting;
    }

    private JsonElement musicSettingGet(YoliServer.Call c) {
        return musicSetting(user(c)).deepCopy();
    }

    private JsonElement musicSettingUpdate(YoliServer.Call c) {
        JsonObject s = musicSetting(user(c));
        for (String k : new String[]{"autoPlay", "startOffset", "musicId", "duration", "volume"}) {
            if (c.p(k) != null) s.addProperty(k, intParam(c, k));
        }
        return null;
    }

    private JsonObject warning(User u, String type) {
        JsonObject w = u.warnings.get(type);
        if (w == null) {
            w = content.getAsJsonObject("warningDefaults").getAsJsonObject(type).deepCopy();
            w.addProperty("id", newId());
            w.addProperty("type", type);
            u.warnings.put(type, w);
        }
        return w;
    }

    private JsonElement bedWarningGet(YoliServer.Call c) {
        User u = user(c);
        JsonArray list = new JsonArray();
        list.add(warning(u, "off_bed").deepCopy());
        JsonObject o = new JsonObject();
        o.add("warnSettingList", list);
        return o;
    }

    private JsonElement bedWarningUpdate(YoliServer.Call c) {
        User u = user(c);
        String type = c.p("type") == null ? "off_bed" : c.p("type");
        if (!"off_bed".equals(type)) throw new Fail(MESSAGE, "unknown warning type " + type);
        JsonObject w = warning(u, type);
        if (c.p("state") != null) w.addProperty("state", intParam(c, "state") == 1 ? 1 : 0);
        if (c.p("startTime") != null) w.addProperty("startTime", String.valueOf(minuteOfDay(c, "startTime")));
        if (c.p("endTime") != null) w.addProperty("endTime", String.valueOf(minuteOfDay(c, "endTime")));
        if (c.p("threshold") != null) {
            int t = intParam(c, "threshold");
            if (t <= 0) throw new Fail(MESSAGE, "threshold must be positive");
            w.addProperty("threshold", t);
        }
        return null;
    }

    private static int minuteOfDay(YoliServer.Call c, String field) {
        int m = intParam(c, field);
        if (m < 0 || m >= 24 * 60) throw new Fail(MESSAGE, field + " must be minutes since midnight");
        return m;
    }

    private JsonElement rrhrWarningGet(YoliServer.Call c) {
        User u = user(c);
        JsonArray list = new JsonArray();
        list.add(warning(u, "r_rate").deepCopy());
        list.add(warning(u, "h_rate").deepCopy());
        JsonObject o = new JsonObject();
        o.add("warnSettingRrHrList", list);
        return o;
    }

    private JsonElement rrhrWarningUpdate(YoliServer.Call c) {
        User u = user(c);
        String type = required(c, "type");
        if (!"r_rate".equals(type) && !"h_rate".equals(type)) throw new Fail(MESSAGE, "unknown warning type " + type);
        JsonObject w = warning(u, type);
        int start = c.p("rangeStart") != null ? intParam(c, "rangeStart") : w.get("rangeStart").getAsInt();
        int end = c.p("rangeEnd") != null ? intParam(c, "rangeEnd") : w.get("rangeEnd").getAsInt();
        if (start < 0 || start >= end) throw new Fail(MESSAGE, "the lower limit must be below the upper limit");
        w.addProperty("rangeStart", start);
        w.addProperty("rangeEnd", end);
        if (c.p("state") != null) w.addProperty("state", intParam(c, "state") == 1 ? 1 : 0);
        return null;
    }

    private JsonElement rrhrKnowledge(YoliServer.Call c) {
        user(c);
        String type = c.p("type") == null ? "r_rate" : c.p("type");
        JsonObject k = content.getAsJsonObject("rrhrKnowledge").getAsJsonObject(type);
        if (k == null) throw new Fail(MESSAGE, "unknown warning type " + type);
        return k.deepCopy();
    }

    // ---- emergency contacts ----

    private static JsonObject contact(String[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("uId", c[0]);
        o.addProperty("username", c[1]);
        o.addProperty("mobile", c[2]);
        return o;
    }

    private String[] contactOf(User u, YoliServer.Call c) {
        String id = required(c, "notifyId");
        for (String[] x : u.contacts) if (x[0].equals(id)) return x;
        throw new Fail(MESSAGE, "no such contact");
    }

    private JsonElement contactAdd(YoliServer.Call c) {
        User u = user(c);
        String[] x = {newId(), required(c, "notifyName"), encrypted(c, "notifyMobile")};
        u.contacts.add(x);
        return contact(x);
    }

    private JsonElement contactUpdate(YoliServer.Call c) {
        User u = user(c);
        String[] x = contactOf(u, c);
        if (c.p("notifyName") != null) x[1] = required(c, "notifyName");
        if (c.p("notifyMobile") != null) x[2] = encrypted(c, "notifyMobile");
        return contact(x);
    }

    private JsonElement contactRemove(YoliServer.Call c) {
        User u = user(c);
        u.contacts.remove(contactOf(u, c));
        return null;
    }

    private JsonElement contactList(YoliServer.Call c) {
        JsonArray list = new JsonArray();
        for (String[] x : user(c).contacts) list.add(contact(x));
        JsonObject o = new JsonObject();
        o.add("warnSettingList", list);
        return o;
    }

    // ---- feedback, messages, notices, glossary, versions ----

    private JsonElement feedbackAdd(YoliServer.Call c) {
        User u = user(c);
        Feedback f = new Feedback();
        f.id = newId();
        f.content = required(c, "content");
        f.os = c.p("os");
        f.appVersion = c.p("appVersion");
        f.at = now();
        u.feedback.add(f);
        YoliServer.log("feedback " + f.id + " from " + u.id + ": " + f.content);
        return null;
    }

    private JsonElement feedbackDetail(YoliServer.Call c) {
        User u = user(c);
        String id = c.p("pushId") != null ? c.p("pushId") : required(c, "id");
        for (Feedback f : u.feedback) {
            if (id.equals(f.id) || id.equals(f.replyId)) {
                JsonArray list = new JsonArray();
                JsonObject q = new JsonObject();
                q.addProperty("content", f.content);
                list.add(q);
                if (f.reply != null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("content", f.reply);
                    list.add(r);
                }
                return list;
            }
        }
        throw new Fail(MESSAGE, "no such feedback");
    }

    private JsonElement messageList(YoliServer.Call c) {
        User u = user(c);
        JsonArray pushes = new JsonArray();
        for (Notice n : notices) {
            JsonObject o = new JsonObject();
            o.addProperty("pushId", n.id);
            o.addProperty("type", "push");
            o.addProperty("title", n.title);
            o.addProperty("content", n.content);
            o.addProperty("url", n.url);
            o.addProperty("create_at", n.at / 1000);
            pushes.add(o);
        }
        JsonArray replies = new JsonArray();
        for (Feedback f : u.feedback) {
            if (f.reply == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("pushId", f.replyId);
            o.addProperty("type", "reply");
            o.addProperty("title", f.content);
            o.addProperty("content", f.reply);
            o.addProperty("create_at", f.replyAt / 1000);
            replies.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("contactList", pushes);
        o.add("feedbackList", replies);
        return o;
    }

    private JsonElement forcedPush(YoliServer.Call c) {
        user(c);
        Notice last = null;
        for (Notice n : notices) if (n.forced) last = n;
        if (last == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("nId", last.id);
        o.addProperty("type", last.type);
        o.addProperty("title", last.title);
        o.addProperty("content", last.content);
        o.addProperty("url", last.url);
        o.addProperty("bg_img", last.bgImg);
        return o;
    }

    private JsonElement noticeDetail(YoliServer.Call c) {
        user(c);
        String id = c.p("id") != null ? c.p("id") : c.p("pushId");
        Notice found = null;
        for (Notice n : notices) if (id == null || id.equals(n.id)) found = n;
        if (found == null) {
            if (id != null) throw new Fail(MESSAGE, "no such notice");
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", found.id);
        o.addProperty("type", found.type);
        o.addProperty("status", 1);
        o.addProperty("content", found.content);
        o.addProperty("url", found.url);
        o.addProperty("bg_img", found.bgImg);
        o.addProperty("create_at", found.at / 1000);
        o.addProperty("opAt", found.at / 1000);
        o.addProperty("opBy", "system");
        o.addProperty("delFlag", false);
        return o;
    }

    private JsonElement glossary(YoliServer.Call c) {
        user(c);
        JsonObject o = new JsonObject();
        o.add("glossaryList", content.getAsJsonArray("glossary").deepCopy());
        return o;
    }

    private JsonElement softInfo(YoliServer.Call c) {
        user(c);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : releases.entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject().deepCopy();
            String v = r.get("version").getAsString();
            String url = "android".equals(e.getKey()) ? "/files/app/yoli-" + v + ".apk"
                    : "device".equals(e.getKey()) ? "/files/firmware/sensor-" + v + ".bin" : null;
            r.addProperty("url", url == null ? "" : baseUrl + url);
            o.add(e.getKey(), r);
        }
        return o;
    }

    // ---- the sensor ----

    private Device deviceOf(User u) {
        Device d = u.barcode == null ? null : devices.get(u.barcode);
        return d != null && u.id.equals(d.ownerId) ? d : null;
    }

    private Device requireDevice(User u) {
        Device d = deviceOf(u);
        if (d == null) throw new Fail(MESSAGE, "no sensor is bound to this account");
        return d;
    }

    private Device bind(User u, String barcode) {
        Device d = devices.get(barcode);
        if (d == null) {
            d = new Device();
            d.barcode = barcode;
            d.deviceId = String.valueOf(nextDevice++);
            JsonObject model = null;
            for (JsonElement e : content.getAsJsonArray("deviceModels")) {
                if (barcode.startsWith(e.getAsJsonObject().get("prefix").getAsString())) {
                    model = e.getAsJsonObject();
                    break;
                }
            }
            d.deviceType = model.get("deviceType").getAsString();
            if (model.get("ble").getAsBoolean()) {
                String h = md5(barcode).toUpperCase(Locale.ROOT);
                d.btMac = "C8:" + h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":" + h.substring(6, 8) + ":" + h.substring(8, 10);
            }
            d.softwareVersion = releases.getAsJsonObject("device").get("version").getAsString();
            JsonObject def = content.getAsJsonObject("deviceDefaults");
            d.minInstance = def.get("minInstance").getAsDouble();
            d.maxInstance = def.get("maxInstance").getAsDouble();
            d.startTime = def.get("startTime").getAsString();
            d.endTime = def.get("endTime").getAsString();
            devices.put(barcode, d);
        }
        if (d.ownerId != null && !d.ownerId.equals(u.id) && users.containsKey(d.ownerId)) {
            throw new Fail(MESSAGE, "this sensor is already bound to another account");
        }
        Device old = deviceOf(u);
        if (old != null && old != d) old.ownerId = null;
        d.ownerId = u.id;
        u.barcode = barcode;
        return d;
    }

    private static JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        if (d == null) {
            o.addProperty("bindStatus", 0);
            return o;
        }
        o.addProperty("bindStatus", 1);
        o.addProperty("deviceId", d.deviceId);
        o.addProperty("barcode", d.barcode);
        o.addProperty("deviceType", d.deviceType);
        o.addProperty("softwareVersion", d.softwareVersion);
        o.addProperty("minInstance", d.minInstance);
        o.addProperty("maxInstance", d.maxInstance);
        o.addProperty("startTime", d.startTime);
        o.addProperty("endTime", d.endTime);
        if (d.btMac != null) o.addProperty("btMac", d.btMac);
        return o;
    }

    private JsonElement deviceBind(YoliServer.Call c) {
        return deviceJson(bind(user(c), required(c, "barcode")));
    }

    private JsonElement deviceUnbind(YoliServer.Call c) {
        User u = user(c);
        requireDevice(u).ownerId = null;
        u.barcode = null;
        return null;
    }

    private JsonElement deviceInfo(YoliServer.Call c) {
        User u = user(c);
        return deviceJson(deviceOf(target(c, u)));
    }

    private JsonElement deviceUpdate(YoliServer.Call c) {
        Device d = requireDevice(user(c));
        String latest = releases.getAsJsonObject("device").get("version").getAsString();
        YoliServer.log("firmware " + latest + " sent to sensor " + d.barcode + " (was " + d.softwareVersion + ")");
        d.softwareVersion = latest;
        return null;
    }

    private JsonElement distanceSet(YoliServer.Call c) {
        Device d = requireDevice(user(c));
        double min, max;
        try {
            min = Double.parseDouble(required(c, "minDistance"));
            max = Double.parseDouble(required(c, "maxDistance"));
        } catch (NumberFormatException e) {
            throw new Fail(MESSAGE, "the distances must be numbers");
        }
        if (min < 0 || min >= max) throw new Fail(MESSAGE, "the near limit must be below the far limit");
        d.minInstance = Math.round(min * 100) / 100.0;
        d.maxInstance = Math.round(max * 100) / 100.0;
        return null;
    }

    private JsonElement distanceGet(YoliServer.Call c) {
        User u = user(c);
        Device d = requireDevice(target(c, u));
        JsonObject o = new JsonObject();
        o.addProperty("min_instance", d.minInstance);
        o.addProperty("max_instance", d.maxInstance);
        return o;
    }

    private JsonElement sleepRangeUpdate(YoliServer.Call c) {
        Device d = requireDevice(user(c));
        String start = required(c, "startTime"), end = required(c, "endTime");
        if (!start.matches("([01]\\d|2[0-3]):[0-5]\\d") || !end.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            throw new Fail(MESSAGE, "times must be HH:mm");
        }
        d.startTime = start;
        d.endTime = end;
        return null;
    }

    // ---- sleep reports ----

    /** The reports of this user by day (yyyyMMdd): the ended nights of the bound sensor, last night's once created. */
    private TreeMap<String, SleepData.Summary> reports(User t) {
        TreeMap<String, SleepData.Summary> map = new TreeMap<>();
        if (deviceOf(t) == null) return map;
        LocalDate today = today();
        long now = now();
        for (int back = 0; back <= 62; back++) {
            LocalDate day = today.minusDays(back);
            SleepData.Night n = sleep.nightOf(day, today, now);
            if (n != null && (back >= 1 || t.createdDays.contains(day.format(SleepData.DAY)))) {
                map.put(day.format(SleepData.DAY), sleep.summarize(n, today));
            }
        }
        return map;
    }

    private int reportId(User t, String day) {
        String key = t.id + "/" + day;
        Integer id = reportIds.get(key);
        if (id == null) reportIds.put(key, id = nextReport++);
        return id;
    }

    private JsonObject reportJson(User t, SleepData.Summary s) {
        Device d = deviceOf(t);
        return sleep.report(s, reportId(t, s.day), t.id, d == null ? 0 : Integer.parseInt(d.deviceId));
    }

    private JsonElement reportCreate(YoliServer.Call c) {
        User u = user(c);
        User t = target(c, u);
        requireDevice(t);
        LocalDate today = today();
        SleepData.Night n = sleep.nightOf(today, today, now());
        if (n == null) throw new Fail(MESSAGE, "the sensor has not recorded a complete night yet");
        t.createdDays.add(today.format(SleepData.DAY));
        return reportJson(t, sleep.summarize(n, today));
    }

    private JsonElement reportCreateCheck(YoliServer.Call c) {
        User u = user(c);
        JsonObject o = new JsonObject();
        o.addProperty("exists", reports(target(c, u)).containsKey(today().format(SleepData.DAY)) ? 1 : 0);
        return o;
    }

    private JsonElement reportGet(YoliServer.Call c) {
        User u = user(c);
        User t = target(c, u);
        SleepData.Summary s = reports(t).get(required(c, "day"));
        return s == null ? null : reportJson(t, s);
    }

    private JsonElement reportRecently(YoliServer.Call c) {
        User u = user(c);
        User t = target(c, u);
        TreeMap<String, SleepData.Summary> all = reports(t);
        return all.isEmpty() ? null : reportJson(t, all.lastEntry().getValue());
    }

    private static LocalDate day(YoliServer.Call c, String field) {
        try {
            return LocalDate.parse(required(c, field), SleepData.DAY);
        } catch (DateTimeParseException e) {
            throw new Fail(MESSAGE, field + " must be yyyyMMdd");
        }
    }

    /** The days from startDay to endDay (at most maxDays). */
    private static List<LocalDate> range(YoliServer.Call c, int maxDays) {
        LocalDate from = day(c, "startDay"), to = day(c, "endDay");
        if (to.isBefore(from)) throw new Fail(MESSAGE, "endDay is before startDay");
        if (ChronoUnit.DAYS.between(from, to) >= maxDays) throw new Fail(MESSAGE, "at most " + maxDays + " days at a time");
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(d);
        return days;
    }

    private JsonElement reportScores(YoliServer.Call c) {
        User u = user(c);
        User t = target(c, u);
        TreeMap<String, SleepData.Summary> all = reports(t);
        JsonArray list = new JsonArray();
        for (LocalDate d : range(c, 370)) {
            String day = d.format(SleepData.DAY);
            SleepData.Summary s = all.get(day);
            JsonObject o = new JsonObject();
            o.addProperty("id", s == null ? -1 : reportId(t, day));
            o.addProperty("day", day);
            o.addProperty("slepScore", s == null ? 0 : s.score);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("scoreList", list);
        return o;
    }

    private JsonElement statistics(YoliServer.Call c) {
        User u = user(c);
        TreeMap<String, SleepData.Summary> all = reports(target(c, u));
        List<LocalDate> days = range(c, 62);
        SleepData.Summary[] summaries = new SleepData.Summary[days.size()];
        boolean any = false;
        for (int i = 0; i < summaries.length; i++) {
            summaries[i] = all.get(days.get(i).format(SleepData.DAY));
            any |= summaries[i] != null;
        }
        if (!any) throw new Fail(MESSAGE, "no sleep reports in this period");
        return sleep.statistics(summaries);
    }

    private JsonElement reportWords(YoliServer.Call c) {
        User u = user(c);
        User t = target(c, u);
        TreeMap<String, SleepData.Summary> all = reports(t);
        String id = c.p("reportId") != null ? c.p("reportId") : c.p("id");
        SleepData.Summary found = c.p("day") != null ? all.get(c.p("day")) : null;
        for (SleepData.Summary s : all.values()) {
            if (id != null && id.equals(String.valueOf(reportId(t, s.day)))) found = s;
        }
        if (found == null && id == null && c.p("day") == null && !all.isEmpty()) found = all.lastEntry().getValue();
        if (found == null) throw new Fail(MESSAGE, "no such report");
        JsonObject o = sleep.reportWords(found);
        o.addProperty("reportID", String.valueOf(reportId(t, found.day)));
        return o;
    }

    private JsonElement statisticsNote(YoliServer.Call c) {
        User u = user(c);
        TreeMap<String, SleepData.Summary> all = reports(target(c, u));
        List<SleepData.Summary> inRange = new ArrayList<>();
        for (LocalDate d : range(c, 62)) {
            SleepData.Summary s = all.get(d.format(SleepData.DAY));
            if (s != null) inRange.add(s);
        }
        if (inRange.isEmpty()) throw new Fail(MESSAGE, "no sleep reports in this period");
        return sleep.rangeWords(inRange);
    }

    // ---- music ----

    private JsonElement music(YoliServer.Call c) {
        user(c);
        JsonArray list = new JsonArray();
        for (JsonElement e : content.getAsJsonArray("musicCategories")) {
            JsonObject cat = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", cat.get("id").getAsString());
            o.addProperty("name", cat.get("name").getAsString());
            o.addProperty("type", cat.get("type").getAsString());
            JsonArray tracks = new JsonArray();
            for (JsonElement m : cat.getAsJsonArray("music")) {
                JsonObject t = m.getAsJsonObject();
                JsonObject track = new JsonObject();
                track.addProperty("musicId", t.get("musicId").getAsString());
                track.addProperty("name", t.get("name").getAsString());
                track.addProperty("type", cat.get("type").getAsString());
                track.addProperty("duration", t.get("seconds").getAsInt());
                track.addProperty("file", baseUrl + "/files/music/" + t.get("musicId").getAsString() + ".wav");
                tracks.add(track);
            }
            o.add("musicList", tracks);
            list.add(o);
        }
        return list;
    }

    private JsonElement helpSleep(YoliServer.Call c) {
        User u = user(c);
        u.helpSleepCount++;
        JsonObject o = new JsonObject();
        o.addProperty("count", u.helpSleepCount);
        return o;
    }

    // ---- data marks (stretches of raw sensor data) ----

    private static final int MARK_MINUTES = 60;

    private JsonObject markData(long endMs) {
        JsonObject o = new JsonObject();
        o.add("historyData", sleep.stretch(endMs, MARK_MINUTES, today()));
        o.addProperty("endTime", endMs);
        return o;
    }

    private JsonElement historyRecently(YoliServer.Call c) {
        User u = user(c);
        requireDevice(target(c, u));
        LocalDate today = today();
        SleepData.Night n = sleep.latestNight(today, now());
        if (n == null) throw new Fail(MESSAGE, "the sensor has not recorded anything yet");
        return markData(n.endMs(today) - 60000L);
    }

    private JsonElement historySave(YoliServer.Call c) {
        User u = user(c);
        long end;
        try {
            end = Long.parseLong(required(c, "endTime"));
        } catch (NumberFormatException e) {
            throw new Fail(MESSAGE, "endTime must be epoch milliseconds");
        }
        long id = nextId++;
        u.marks.add(new long[]{id, end});
        JsonObject o = new JsonObject();
        o.addProperty("historyId", String.valueOf(id));
        return o;
    }

    private JsonElement historyList(YoliServer.Call c) {
        User u = user(c);
        TreeMap<String, JsonArray> byMonth = new TreeMap<>((a, b) -> b.compareTo(a));
        List<long[]> marks = new ArrayList<>(u.marks);
        marks.sort((a, b) -> Long.compare(b[1], a[1]));
        for (long[] m : marks) {
            LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(m[1]), ZoneId.systemDefault());
            LocalDateTime start = end.minusMinutes(MARK_MINUTES - 1);
            JsonObject data = sleep.stretch(m[1], MARK_MINUTES, today());
            double hr = 0, rr = 0;
            int n = 0;
            for (int i = 0; i < MARK_MINUTES; i++) {
                if (data.getAsJsonArray("existPerson").get(i).getAsInt() == 1) {
                    hr += data.getAsJsonArray("hRate").get(i).getAsDouble();
                    rr += data.getAsJsonArray("rRate").get(i).getAsDouble();
                    n++;
                }
            }
            String month = end.format(DateTimeFormatter.ofPattern("yyyy-MM"));
            JsonObject o = new JsonObject();
            o.addProperty("historyId", String.valueOf(m[0]));
            o.addProperty("month", month);
            o.addProperty("day", end.format(DateTimeFormatter.ofPattern("MM-dd")));
            o.addProperty("week", end.format(DateTimeFormatter.ofPattern("EEE", Locale.US)));
            o.addProperty("start", start.format(DateTimeFormatter.ofPattern("HH:mm")));
            o.addProperty("end", end.format(DateTimeFormatter.ofPattern("HH:mm")));
            o.addProperty("hRate", n == 0 ? "--" : String.format(Locale.US, "%.0f", hr / n));
            o.addProperty("rRate", n == 0 ? "--" : String.format(Locale.US, "%.1f", rr / n));
            JsonArray list = byMonth.get(month);
            if (list == null) byMonth.put(month, list = new JsonArray());
            list.add(o);
        }
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byMonth.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("month", e.getKey());
            o.add("list", e.getValue());
            answer.add(o);
        }
        return answer;
    }

    private JsonElement historyDetail(YoliServer.Call c) {
        User u = user(c);
        String id = required(c, "historyId");
        for (long[] m : u.marks) if (id.equals(String.valueOf(m[0]))) return markData(m[1]);
        throw new Fail(MESSAGE, "no such data mark");
    }

    // ---- files ----

    /** A file the answers link to, or null. */
    synchronized Blob file(String path) {
        if (uploads.containsKey(path)) return uploads.get(path);
        if (path.startsWith("/files/app/yoli-") && path.endsWith(".apk")) {
            String v = path.substring("/files/app/yoli-".length(), path.length() - 4);
            JsonObject r = releases.getAsJsonObject("android");
            if (r == null || !v.equals(r.get("version").getAsString())) return null;
            return new Blob("application/vnd.android.package-archive",
                    ("Yoli for Android " + v + " (stand-in package)\n" + r.get("note").getAsString() + "\n").getBytes(StandardCharsets.UTF_8), null);
        }
        if (path.startsWith("/files/firmware/sensor-") && path.endsWith(".bin")) {
            String v = path.substring("/files/firmware/sensor-".length(), path.length() - 4);
            JsonObject r = releases.getAsJsonObject("device");
            if (r == null || !v.equals(r.get("version").getAsString())) return null;
            return new Blob("application/octet-stream", ("sensor firmware " + v + "\n").getBytes(StandardCharsets.UTF_8), null);
        }
        if (path.startsWith("/files/music/") && path.endsWith(".wav")) {
            String id = path.substring("/files/music/".length(), path.length() - 4);
            for (JsonElement cat : content.getAsJsonArray("musicCategories")) {
                for (JsonElement m : cat.getAsJsonObject().getAsJsonArray("music")) {
                    JsonObject t = m.getAsJsonObject();
                    if (id.equals(t.get("musicId").getAsString())) {
                        return new Blob("audio/wav", wav(t.get("seconds").getAsInt(), t.get("tone").getAsInt(), id.hashCode()), null);
                    }
                }
            }
        }
        return null;
    }

    /** 8 kHz 8-bit mono PCM: a soft sine at tone Hz, or soft noise for tone 0. */
    private static byte[] wav(int seconds, int tone, long seed) {
        int rate = 8000, n = rate * seconds;
        Random noise = new Random(seed);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        writeAscii(out, "RIFF");
        writeLe(out, 36 + n, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        writeAscii(out, "data");
        writeLe(out, n, 4);
        for (int i = 0; i < n; i++) {
            double v = tone > 0 ? Math.sin(2 * Math.PI * tone * i / rate) * 0.3 : (noise.nextDouble() * 2 - 1) * 0.2;
            out.write(128 + (int) Math.round(v * 127));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }
}
