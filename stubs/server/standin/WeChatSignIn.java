// Stand-in for WeChat's sign-in server (api.weixin.qq.com/sns/...): a code from the WeChat app buys a token for the
// phone's one account (seed.json), and that token buys the account's profile.
package standin;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

final class WeChatSignIn {
    private final Db.WeChatAccount account;
    private final Set<String> tokens = new HashSet<>();   // issued, each for account.openid
    private final SecureRandom rnd = new SecureRandom();

    WeChatSignIn(Db.WeChatAccount account) { this.account = account; }

    /** Answers GET /sns/oauth2/access_token and /sns/userinfo in WeChat's JSON, errors as errcode and errmsg. */
    synchronized String handle(String path, Api.P p, String host) {
        if (path.equals("/sns/oauth2/access_token")) {
            // Any non-empty code is accepted and issued tokens never expire here, unlike WeChat,
            // where a code is used once and a token lasts expires_in seconds.
            if (p.s("code").isEmpty()) return error(40029, "invalid code");
            String token = Api.token(rnd);
            tokens.add(token);
            return Api.GSON.toJson(Api.map("access_token", token, "expires_in", 7200, "openid", account.openid,
                    "scope", "snsapi_userinfo"));
        }
        if (path.equals("/sns/userinfo")) {
            if (!account.openid.equals(p.s("openid")) || !tokens.contains(p.s("access_token"))) {
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            return Api.GSON.toJson(Api.map("openid", account.openid, "nickname", account.nickname, "sex", account.sex,
                    "headimgurl", "http://" + host + "/upload/" + account.photo));
        }
        return error(40066, "invalid url");
    }

    private static String error(int code, String msg) { return Api.GSON.toJson(Api.map("errcode", code, "errmsg", msg)); }
}
