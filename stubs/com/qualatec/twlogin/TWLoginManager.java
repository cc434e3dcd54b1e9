// Stand-in for the sign-in SDK: asks the backend stand-in over plain HTTP.
package com.qualatec.twlogin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qualatec.cloudcampus.net.NetConfig;
import com.qualatec.twlogin.listener.CommonListener;
import com.qualatec.twlogin.listener.LoginListener;
import com.qualatec.twlogin.listener.RefreshValidateCodeListener;
import com.qualatec.twlogin.listener.RegisterListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/*
 * Contract with the backend stand-in, base URL = NetConfig.getServerUrl():
 *   POST <base>/twlogin/<op>, form-encoded UTF-8:
 *     login(user, pwd, code)  register(phone, pwd, nick, smsCode)  changePwd(account, oldPwd, newPwd, code)
 *     resetPwd(phone, newPwd, smsCode)  sms(phone)
 *   GET <base>/twlogin/captcha answers a PNG.
 *   Reply (UTF-8) lines: 1 = result code (0 ok, else error), 2 = message, then key=value lines:
 *     login: token= (the app sends it as LoginReq.sdk_token), userId=, userName=; register: userId=.
 *   Codes the app reads: 10 = wrong password, 1 or 2 = captcha needed (then fetched here).
 *   No answer: code -1. Listeners are called on the main thread.
 */
public class TWLoginManager {
    private static Bitmap validatePic;
    private static boolean testUrl;

    private interface Reply {
        void done(int code, String message, Map<String, String> values);
    }

    public static void setTestUrl(boolean test) {
        testUrl = test;
    }

    public static Bitmap getValidatePic() {
        return validatePic;
    }

    public static void logout() {
    }

    public static void login(final LoginListener listener, String user, String pwd, String code) {
        call("login", (c, m, v) -> {
            if (c != 0) {
                listener.onFailure(c, m);
                return;
            }
            LoginInfo info = new LoginInfo();
            info.onceToken = v.get("token");
            listener.onSuccess(info);
        }, "user", user, "pwd", pwd, "code", code);
    }

    public static void registerByPhone(final RegisterListener listener, String phone, String pwd, String nick, String smsCode) {
        call("register", (c, m, v) -> {
            if (c != 0) {
                listener.onFailure(c, m);
            } else {
                listener.onSuccess(Long.parseLong(v.get("userId")));
            }
        }, "phone", phone, "pwd", pwd, "nick", nick, "smsCode", smsCode);
    }

    public static void changePwd(CommonListener listener, String account, String oldPwd, String newPwd, String code) {
        call("changePwd", common(listener), "account", account, "oldPwd", oldPwd, "newPwd", newPwd, "code", code);
    }

    public static void resetPwd(CommonListener listener, String phone, String newPwd, String smsCode) {
        call("resetPwd", common(listener), "phone", phone, "newPwd", newPwd, "smsCode", smsCode);
    }

    public static void getSMSValidateCode(CommonListener listener, String phone) {
        call("sms", common(listener), "phone", phone);
    }

    public static void refreshValidateCode(final RefreshValidateCodeListener listener) {
        final String base = NetConfig.getServerUrl();
        new Thread(() -> {
            String error = null;
            try {
                validatePic = fetchCaptcha(base);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final String message = error;
            onMain(() -> {
                if (message == null) {
                    listener.onSuccess(validatePic);
                } else {
                    listener.onFailure(-1, message);
                }
            });
        }).start();
    }

    private static Reply common(final CommonListener listener) {
        return (c, m, v) -> {
            if (c != 0) {
                listener.onFailure(c, m);
            } else {
                listener.onSuccess();
            }
        };
    }

    private static void call(final String op, final Reply reply, final String... form) {
        final String base = NetConfig.getServerUrl();
        new Thread(() -> {
            int code;
            String message;
            final Map<String, String> values = new HashMap<>();
            try {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                            .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(base + "/twlogin/" + op).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                String[] lines = new String(read(conn.getInputStream()), "UTF-8").split("\r?\n");
                code = Integer.parseInt(lines[0].trim());
                message = lines.length > 1 ? lines[1] : "";
                for (int i = 2; i < lines.length; i++) {
                    int eq = lines[i].indexOf('=');
                    if (eq > 0) {
                        values.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
                    }
                }
                if (code == 1 || code == 2) {
                    validatePic = fetchCaptcha(base);
                }
            } catch (Exception e) {
                code = -1;
                message = String.valueOf(e.getMessage());
            }
            final int c = code;
            final String m = message;
            onMain(() -> reply.done(c, m, values));
        }).start();
    }

    private static Bitmap fetchCaptcha(String base) throws Exception {
        byte[] png = read(new URL(base + "/twlogin/captcha").openStream());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
