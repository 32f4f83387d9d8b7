/*
 * Part of the backend stand-in (see Backend): the user center's security password ("safepass")
 * endpoints, for the accounts of AccountServer. It keeps each account's security password as the
 * SDK sends it, sends the codes that turn it off or reset it to the account's verified email or
 * mobile number (printed as AccountServer prints its codes), answers a right password with a token
 * ("sptoken") and asks AccountServer's bind and email verification for a token while the account's
 * security password is on for the player's game server and VIP level.
 */
package backend;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityPwdServer {
    /** A token is good for this long. */
    static final long TOKEN_LIFETIME_MS = 10 * 60_000;

    private final AccountServer accounts;
    private final ServerConfigState config;
    private final SecureRandom random = new SecureRandom();
    /** User id to the security password; none while it is off. */
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Tokens to the user id they were given to and when. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();

    SecurityPwdServer(Backend backend, AccountServer accounts) {
        this.accounts = accounts;
        this.config = backend.serverConfig;
        accounts.securityPwd = this;
        backend.signed("/safepass/getUserSafePassStatus", (f, r) -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", passwords.containsKey(accounts.user(r).userId) ? "enable" : "disable");
            return answer;
        });
        backend.signed("/safepass/setUserSafePass", (f, r) -> {
            AccountServer.Account account = accounts.user(r);
            if (passwords.containsKey(account.userId)) {
                throw new Backend.Refused("BUSINESS_SAFE_PASSWORD_ENABLED", "Your security password is already on");
            }
            return newPassword(account, AccountServer.str(r, "safepassword"));
        });
        backend.signed("/safepass/checkSafePassword", (f, r) -> {
            AccountServer.Account account = checkPassword(r, "safepassword");
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            tokens.put(token, new Object[]{account.userId, System.currentTimeMillis()});
            Map<String, Object> answer = new HashMap<>();
            answer.put("sptoken", token);
            return answer;
        });
        backend.signed("/safepass/modifySafePassword", (f, r) ->
                newPassword(checkPassword(r, "oldpassword"), AccountServer.str(r, "newpassword")));
        backend.signed("/safepass/closeBySafePass", (f, r) -> close(checkPassword(r, "safepassword")));
        backend.signed("/safepass/getSafePassVc", (f, r) ->
                accounts.sendCode(addressOf(enabledUser(r), AccountServer.str(r, "identifytype")), AccountServer.str(r, "opttype")));
        backend.signed("/safepass/closeBySafePassVc", (f, r) -> {
            AccountServer.Account account = enabledUser(r);
            accounts.checkCode(addressOf(account, AccountServer.str(r, "identifytype")), AccountServer.str(r, "vcode"), "safepass_close", true);
            return close(account);
        });
        backend.signed("/safepass/resetSafePassword", (f, r) -> {
            AccountServer.Account account = enabledUser(r);
            accounts.checkCode(addressOf(account, AccountServer.str(r, "identifytype")), AccountServer.str(r, "vcode"), "safepass_reset", true);
            return newPassword(account, AccountServer.str(r, "password"));
        });
    }

    /**
     * Refuses a bind or an email verification of an account whose security password is on for the
     * player's server and VIP level without a token it was given in the last ten minutes.
     */
    void checkToken(AccountServer.Account account, Map<String, Object> r) {
        if (!passwords.containsKey(account.userId)
                || !config.safePassFor(AccountServer.str(r, "serverid"), AccountServer.str(r, "paylevel"))) {
            return;
        }
        Object[] token = tokens.get(AccountServer.str(r, "sptoken"));
        if (token == null || !account.userId.equals(token[0])
                || System.currentTimeMillis() - (Long) token[1] > TOKEN_LIFETIME_MS) {
            throw new Backend.Refused("BUSINESS_SAFE_PASSWORD_TOKEN_ERROR", "Please verify your security password first");
        }
    }

    /** The asking account, refused when its security password is off. */
    private AccountServer.Account enabledUser(Map<String, Object> r) {
        AccountServer.Account account = accounts.user(r);
        if (!passwords.containsKey(account.userId)) {
            throw new Backend.Refused("BUSINESS_SAFE_PASSWORD_DISABLED", "Your security password is off");
        }
        return account;
    }

    private AccountServer.Account checkPassword(Map<String, Object> r, String key) {
        AccountServer.Account account = enabledUser(r);
        if (!passwords.get(account.userId).equals(AccountServer.str(r, key))) {
            throw new Backend.Refused("BUSINESS_SAFE_PASSWORD_ERROR", "The security password is wrong");
        }
        return account;
    }

    /** The account's verified email or its mobile number, where a code of that type goes. */
    private String addressOf(AccountServer.Account account, String identifyType) {
        String address = "mobile".equals(identifyType) ? account.mobile
                : "email".equals(identifyType) && account.emailVerified ? account.email : "";
        if (address.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PARAM_ERROR", "Your account has no verified " + identifyType);
        }
        return address;
    }

    private Object newPassword(AccountServer.Account account, String password) {
        if (password.isEmpty()) {
            throw new Backend.Refused("BUSINESS_PASSWORD_ERROR", "A security password is needed");
        }
        passwords.put(account.userId, password);
        tokens.values().removeIf(token -> account.userId.equals(token[0]));
        Backend.log("security password set " + account.userId);
        return new HashMap<>();
    }

    private Object close(AccountServer.Account account) {
        passwords.remove(account.userId);
        tokens.values().removeIf(token -> account.userId.equals(token[0]));
        Backend.log("security password off " + account.userId);
        return new HashMap<>();
    }
}
