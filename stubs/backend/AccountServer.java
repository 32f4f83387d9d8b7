/*
 * Stand-in for the user center's passport server: accounts by email or by mobile number with the
 * password as the SDK sends it, verification codes it makes up and prints ("backend code <email or
 * mobile> <code>") instead of mailing or texting them, and the sessions it issues and checks.
 * Mobile numbers arrive AES-encrypted with the game's app key (as the SDK encrypts them) or plain.
 * A logged-in account binds an email or a mobile number by code, changes or resets its password,
 * and verifies its email through a link it mails ("backend mail <email> <link>"; GET it to verify).
 * Third parties: a Facebook token or Google auth code (identifytype "fb" / "gg") is read back into
 * the platform's user the sign-in stand-ins made it from; that user logs in to its account (an
 * unknown one gets a new account), registers one or is bound to the account of userid. A partner
 * channel login (identifytype "channel", channel code "cc" and the channel's user "cu") logs in
 * that channel user's account; without a known "cu" it makes a new channel user and account.
 * Binds and email verifications need a security password token while it is on (SecurityPwdServer).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {
    /** A code may be asked for again after this long. */
    static final long CODE_INTERVAL_MS = 60_000;
    /** A code is good for this long. */
    static final long CODE_LIFETIME_MS = 10 * 60_000;

    public static class Account {
        public String userId;
        public String email = "";
        public String mobile = "";
        public String areaCode = "";
        public String regionCode = "";
        public String password;
        public boolean emailVerified;
        /** Bound third parties: the platform's user id and name ("fb" / "gg" at 0 / 1). */
        public final String[] platformIds = new String[2];
        public final String[] platformNames = new String[2];
    }

    static class Code {
        final String code;
        final String optType;
        final long sentAt = System.currentTimeMillis();

        Code(String code, String optType) {
            this.code = code;
            this.optType = optType;
        }
    }

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    /** Accounts by user id; emails and mobile numbers (digits, without area code) point at them. */
    public final Map<String, Account> byUserId = new ConcurrentHashMap<>();
    final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    final Map<String, Account> byMobile = new ConcurrentHashMap<>();
    /** "fb:<id>" / "gg:<id>" and "<cc>\n<cu>" (channel users) point at accounts. */
    final Map<String, Account> byPlatform = new ConcurrentHashMap<>();
    /** The last code sent to each email or mobile number. */
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** Session id to user id. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The last code printed, as the person reading their mail or SMS would type it. */
    public volatile String lastCode;
    /** Email verification links' tokens to the user id and the email they verify. */
    final Map<String, String[]> mailTokens = new ConcurrentHashMap<>();
    /** The link of the last verification mail printed. */
    public volatile String lastMailLink;
    private final String linkBase;
    /** Asks for the security password's token where the SDK sends it (bind, email verification). */
    SecurityPwdServer securityPwd;

    AccountServer(Backend backend, String appKey, HttpServer server) {
        this.appKey = appKey;
        linkBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/passport/verifyEmailLink?token=";
        server.createContext("/passport/verifyEmailLink", this::openMailLink);
        backend.signed("/passport/bind", (f, r) -> bind(r));
        backend.signed("/passport/modifyPassword", (f, r) -> modifyPassword(r));
        backend.signed("/passport/resetPassword", (f, r) -> resetPassword(r));
        backend.signed("/passport/emailBind", (f, r) -> mailVerification(r));
        backend.signed("/passport/getEmailVc", (f, r) -> sendCode(str(r, "identifyid"), str(r, "opttype")));
        backend.signed("/passport/getMobileVc", (f, r) -> sendCode(mobile(str(r, "identifyid")), str(r, "opttype")));
        backend.signed("/passport/checkVerifycode", (f, r) -> {
            checkCode(mobile(str(r, "identifyid")), str(r, "vcode"), str(r, "opttype"), false);
            return new HashMap<>();
        });
        backend.signed("/passport/checkIdentifyId", (f, r) -> checkIdentifyId(r));
        backend.signed("/passport/register", (f, r) -> register(r));
        backend.signed("/passport/login", (f, r) -> login(r));
        backend.signed("/passport/verifySession", (f, r) -> verifySession(r));
    }

    static String str(Map<String, Object> reqdata, String key) {
        Object value = reqdata.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    Object sendCode(String to, String optType) {
        if (to.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PARAM_ERROR", "No email or mobile number");
        }
        Code last = codes.get(to);
        if (last != null && System.currentTimeMillis() - last.sentAt < CODE_INTERVAL_MS) {
            throw new Backend.Refused("BUSINESS_VC_TOO_OFTEN", "A code was sent a moment ago, please wait before asking again");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(to, new Code(code, optType));
        lastCode = code;
        Backend.log("code " + to + " " + code);
        return new HashMap<>();
    }

    /** Refuses a code that is not the last one sent to that address for that purpose, or too old. */
    void checkCode(String to, String code, String optType, boolean consume) {
        Code sent = codes.get(to);
        if (sent == null || !sent.code.equals(code) || !sent.optType.equals(optType)
                || System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS) {
            throw new Backend.Refused("BUSINESS_VC_ERROR", "The verification code is wrong or has expired");
        }
        if (consume) {
            codes.remove(to);
        }
    }

    /**
     * Whether an email or number has an account (passportcreated, projectexisted); validflag: a
     * new one is proved by a code before it is bound, an existing one is proved (mobile or
     * verified email); bindflag: it belongs to another account than the asking one.
     */
    private Object checkIdentifyId(Map<String, Object> r) {
        Account account = r.containsKey("email") ? byEmail.get(str(r, "email")) : byMobile.get(mobile(str(r, "mobile")));
        Map<String, Object> answer = new HashMap<>();
        answer.put("passportcreated", account != null);
        answer.put("projectexisted", account != null);
        answer.put("validflag", account == null || !account.mobile.isEmpty() || account.emailVerified);
        answer.put("bindflag", account != null && !account.userId.equals(str(r, "userid")));
        return answer;
    }

    private Object register(Map<String, Object> r) {
        if (PLATFORMS.contains(str(r, "identifytype"))) {
            String[] user = platformUser(r);
            if (byPlatform.containsKey(user[0])) {
                throw new Backend.Refused("BUSINESS_ACCOUNT_EXISTED", "This " + user[2] + " account is already registered");
            }
            return answer(newPlatformAccount(user), null);
        }
        Account account = new Account();
        if ("mobile".equals(str(r, "identifytype"))) {
            account.mobile = mobile(str(r, "name"));
            account.areaCode = str(r, "areacode");
            account.regionCode = str(r, "regioncode");
            if (account.mobile.isEmpty() || byMobile.containsKey(account.mobile)) {
                throw new Backend.Refused("BUSINESS_ACCOUNT_EXISTED", "This mobile number is already registered");
            }
            checkCode(account.mobile, str(r, "vcode"), "passport_reg", true);
        } else {
            account.email = str(r, "name");
            if (account.email.isEmpty() || byEmail.containsKey(account.email)) {
                throw new Backend.Refused("BUSINESS_ACCOUNT_EXISTED", "This email is already registered");
            }
            checkCode(account.email, str(r, "emailvc"), "passport_user_reg", true);
        }
        account.password = str(r, "password");
        if (account.password.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PASSWORD_ERROR", "A password is needed");
        }
        account.userId = String.valueOf(nextUserId++);
        add(account);
        Backend.log("account registered " + account.userId + " " + account.email + account.mobile);
        return answer(account, newSession(account));
    }

    public void add(Account account) {
        byUserId.put(account.userId, account);
        if (!account.email.isEmpty()) {
            byEmail.put(account.email, account);
        }
        if (!account.mobile.isEmpty()) {
            byMobile.put(account.mobile, account);
        }
    }

    private Object login(Map<String, Object> r) {
        if (PLATFORMS.contains(str(r, "identifytype"))) {
            String[] user = platformUser(r);
            Account account = byPlatform.get(user[0]);
            return answer(account != null ? account : newPlatformAccount(user), null);
        }
        if ("channel".equals(str(r, "identifytype"))) {
            return channelLogin(r);
        }
        Account account = "mobile".equals(str(r, "identifytype")) ? byMobile.get(mobile(str(r, "name")))
                : byEmail.get(str(r, "name"));
        if (account == null || !account.password.equals(str(r, "password"))) {
            throw new Backend.Refused("BUSINESS_PASSWORD_ERROR", "The account or password is wrong");
        }
        return answer(account, newSession(account));
    }

    private Object verifySession(Map<String, Object> r) {
        String sessionId = str(r, "sessionid");
        Account account = byUserId.get(str(r, "userid"));
        if (account == null || !account.userId.equals(sessions.get(sessionId))) {
            throw new Backend.Refused("BUSINESS_SESSION_INVALID", "Your session has expired, please log in again");
        }
        return answer(account, sessionId);
    }

    Account user(Map<String, Object> r) {
        Account account = byUserId.get(str(r, "userid"));
        if (account == null) {
            throw new Backend.Refused("BUSINESS_USER_NOT_EXIST", "Your account was not found, please log in again");
        }
        return account;
    }

    /**
     * Binds an email ("emailvc") or a mobile number ("vcode") that no account has yet to the
     * asking account. A password sent becomes the account's password; without one the account
     * keeps its own, and an account without any must send one.
     */
    private Object bind(Map<String, Object> r) {
        securityPwd.checkToken(user(r), r);
        if (PLATFORMS.contains(str(r, "identifytype"))) {
            return bindPlatform(r);
        }
        Account account = user(r);
        if ("mobile".equals(str(r, "identifytype"))) {
            String mobile = mobile(str(r, "name"));
            if (mobile.isEmpty() || byMobile.containsKey(mobile) || !account.mobile.isEmpty()) {
                throw new Backend.Refused("BUSINESS_MOBILE_BINDED", "This mobile number cannot be bound to your account");
            }
            checkCode(mobile, str(r, "vcode"), "passport_bind", true);
            account.mobile = mobile;
            account.areaCode = str(r, "areacode");
            account.regionCode = str(r, "regioncode");
        } else {
            String email = str(r, "name");
            if (email.isEmpty() || byEmail.containsKey(email) || !account.email.isEmpty()) {
                throw new Backend.Refused("BUSINESS_EMAIL_BINDED", "This email cannot be bound to your account");
            }
            checkCode(email, str(r, "emailvc"), "passport_user_bind", true);
            account.email = email;
        }
        if (!str(r, "password").isEmpty()) {
            account.password = str(r, "password");
        } else if (account.password == null || account.password.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PASSWORD_ERROR", "A password is needed");
        }
        add(account);
        Backend.log("account bound " + account.userId + " " + str(r, "identifytype"));
        return answer(account, newSession(account));
    }

    /** Changes the password when the old one is right; the account's other sessions end. */
    private Object modifyPassword(Map<String, Object> r) {
        Account account = user(r);
        if (!account.password.equals(str(r, "oldpassword"))) {
            throw new Backend.Refused("BUSINESS_PASSWORD_ERROR", "The old password is wrong");
        }
        return newPassword(account, str(r, "password"));
    }

    /** Sets a new password for an email ("emailvc") or a mobile number ("vcode") with the code sent to it. */
    private Object resetPassword(Map<String, Object> r) {
        Account account;
        if (r.containsKey("email")) {
            account = byEmail.get(str(r, "email"));
            checkCode(str(r, "email"), str(r, "emailvc"), "reset_pwd", true);
        } else {
            String mobile = mobile(str(r, "mobile"));
            account = byMobile.get(mobile);
            checkCode(mobile, str(r, "vcode"), "reset_pwd", true);
        }
        if (account == null) {
            throw new Backend.Refused("BUSINESS_USER_NOT_EXIST", "No account has this email or mobile number");
        }
        return newPassword(account, str(r, "password"));
    }

    private Object newPassword(Account account, String password) {
        if (password.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PASSWORD_ERROR", "A password is needed");
        }
        account.password = password;
        sessions.values().removeIf(account.userId::equals);
        Backend.log("password changed " + account.userId);
        return answer(account, newSession(account));
    }

    /** Mails (prints) a link that verifies the account's email when it is opened. */
    private Object mailVerification(Map<String, Object> r) {
        Account account = user(r);
        securityPwd.checkToken(account, r);
        String email = str(r, "email");
        if (!account.email.equals(email) || email.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PARAM_ERROR", "This email is not your account's");
        }
        if (account.emailVerified) {
            throw new Backend.Refused("BUSINESS_EMAIL_BINDED", "This email is already verified");
        }
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        mailTokens.put(token, new String[]{account.userId, email});
        lastMailLink = linkBase + token;
        Backend.log("mail " + email + " " + lastMailLink);
        return new HashMap<>();
    }

    private void openMailLink(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String[] target = query == null || !query.startsWith("token=") ? null : mailTokens.remove(query.substring(6));
        Account account = target == null ? null : byUserId.get(target[0]);
        String page;
        if (account != null && account.email.equals(target[1])) {
            account.emailVerified = true;
            page = "Your email " + account.email + " is verified.";
        } else {
            page = "This link is not valid.";
        }
        Backend.log("GET /passport/verifyEmailLink -> " + page);
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(account != null ? 200 : 404, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static final List<String> PLATFORMS = Arrays.asList("fb", "gg");

    /**
     * The platform user a request's Facebook token or Google auth code stands for: its key in
     * byPlatform, id, platform name and user name. Refused when the stand-ins did not make it.
     */
    private String[] platformUser(Map<String, Object> r) {
        String type = str(r, "identifytype");
        String sent = str(r, "fb".equals(type) ? "fbaccesstoken" : "ggauthcode");
        String[] parts;
        try {
            if (!sent.startsWith(type + ".")) {
                throw new IllegalArgumentException(sent);
            }
            parts = new String(Base64.getUrlDecoder().decode(sent.substring(3)), StandardCharsets.UTF_8).split("\n", -1);
        } catch (IllegalArgumentException e) {
            parts = new String[0];
        }
        // a token: user id, name; an auth code: client id, user id, email, name
        int id = "fb".equals(type) ? 0 : 1;
        if (parts.length != ("fb".equals(type) ? 2 : 4) || parts[id].isEmpty()) {
            throw new Backend.Refused("BUSINESS_THIRD_AUTH_FAILED", "The sign-in could not be verified, please try again");
        }
        return new String[]{type + ":" + parts[id], parts[id], "fb".equals(type) ? "Facebook" : "Google", parts[parts.length - 1]};
    }

    private Account newPlatformAccount(String[] user) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        add(account);
        setPlatform(account, user);
        Backend.log("account registered " + account.userId + " " + user[0]);
        return account;
    }

    private void setPlatform(Account account, String[] user) {
        int at = user[0].startsWith("fb:") ? 0 : 1;
        account.platformIds[at] = user[1];
        account.platformNames[at] = user[3];
        byPlatform.put(user[0], account);
    }

    /** Binds the request's third party to the account of userid (email and mobile are not bound here). */
    private Object bindPlatform(Map<String, Object> r) {
        if (!PLATFORMS.contains(str(r, "identifytype"))) {
            throw new Backend.Refused("BUSINESS_PARAM_ERROR", "Binding by " + str(r, "identifytype") + " is not supported");
        }
        Account account = byUserId.get(str(r, "userid"));
        if (account == null) {
            throw new Backend.Refused("BUSINESS_ACCOUNT_NOT_EXIST", "This account does not exist");
        }
        String[] user = platformUser(r);
        Account owner = byPlatform.get(user[0]);
        if (owner != null && owner != account) {
            throw new Backend.Refused("BUSINESS_THIRD_BOUND", "This " + user[2] + " account is bound to another account");
        }
        if (owner == null && account.platformIds[user[0].startsWith("fb:") ? 0 : 1] != null) {
            throw new Backend.Refused("BUSINESS_ACCOUNT_BOUND", "This account is already bound to " + user[2]);
        }
        setPlatform(account, user);
        Backend.log("account bound " + account.userId + " " + user[0] + " (server " + str(r, "serverid") + ")");
        return answer(account, null);
    }

    /** A partner channel's user (cc, cu) logs in to its account; no known cu: a new user and account. */
    private Object channelLogin(Map<String, Object> r) {
        String cc = str(r, "cc");
        if (cc.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PARAM_ERROR", "No channel");
        }
        String cu = str(r, "cu");
        Account account = byPlatform.get(cc + "\n" + cu);
        if (cu.isEmpty() || account == null) {
            cu = cc + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            account = new Account();
            account.userId = String.valueOf(nextUserId++);
            add(account);
            byPlatform.put(cc + "\n" + cu, account);
            Backend.log("account registered " + account.userId + " channel " + cc + " " + cu);
        }
        Backend.log("channel login " + cc + " " + cu + " server " + str(r, "serverid"));
        Map<String, Object> answer = answer(account, null);
        answer.put("cc", cc);
        answer.put("cu", cu);
        return answer;
    }

    String newSession(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String sessionId = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(sessionId, account.userId);
        return sessionId;
    }

    /** The account as the SDK reads it (AccountInfo): the mobile number masked and encrypted. */
    Map<String, Object> answer(Account account, String sessionId) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("userid", account.userId);
        answer.put("sessionid", sessionId == null ? newSession(account) : sessionId);
        answer.put("facebookname", account.platformNames[0] == null ? "" : account.platformNames[0]);
        answer.put("googlename", account.platformNames[1] == null ? "" : account.platformNames[1]);
        answer.put("usertype", "02");
        answer.put("passportid", "p" + account.userId);
        answer.put("name", account.email);
        answer.put("email", account.emailVerified ? account.email : "");
        answer.put("emailverified", account.emailVerified);
        boolean hasMobile = !account.mobile.isEmpty();
        answer.put("mobile", hasMobile ? mask(account.mobile) : "");
        answer.put("encryptmobile", hasMobile ? crypt(Cipher.ENCRYPT_MODE, account.mobile) : "");
        answer.put("areacode", account.areaCode);
        answer.put("regioncode", account.regionCode);
        return answer;
    }

    static String mask(String mobile) {
        return mobile.length() <= 6 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 3);
    }

    /** The number the SDK sent: decrypted with the app key, or as it is when it is plain digits. */
    String mobile(String sent) {
        if (sent.isEmpty() || sent.chars().allMatch(Character::isDigit)) {
            return sent;
        }
        try {
            return crypt(Cipher.DECRYPT_MODE, sent);
        } catch (RuntimeException e) {
            throw new Backend.Refused("BUSINESS_PARAM_ERROR", "Bad mobile number");
        }
    }

    /** AES/CBC with the app key's first 16 characters as key and last 16 as IV, Base64. */
    private String crypt(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(appKey.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(appKey.substring(appKey.length() - 16).getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
