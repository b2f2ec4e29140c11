package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;

/**
 * Backend replacement, start-login area: NT ID sign-in, the SSO page, the LOA employee checks
 * (security questions, PIN, e-mail OTP) and the device registration. Employees come from
 * employees.json; registered devices and sent OTPs are kept in memory, the OTP mails readable
 * through /mailbox?to=&lt;address&gt; as the employee's inbox.
 */
final class LoginApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginApi() {
    }

    static void register(StubServer s) {
        s.route("LoginAuthNew", c -> login(s, c));
        s.route("LOAUpdateUsers", c -> updateUsers(s, c));
        s.route("api/question", c -> securityDetails(s, c, true));
        s.route("api/pin", c -> securityDetails(s, c, false));
        s.route("SendOTPForLOAEmployee", c -> sendOtp(s, c));
        s.route("authenticationsucess", c -> ssoPage(s, c));
        s.route("mailbox", c -> mailbox(s, c));
    }

    /** Checks ntid and password (both encoded) and answers the employee's details, encoded. */
    private static void login(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.employee("ntid", c.decField(body, "ntid"));
        if (e == null || !e.getString("password").equals(c.decField(body, "password"))) {
            c.reply(Call.status("0", "Invalid NT ID or password"));
            return;
        }
        if (!active(e)) {
            c.reply(Call.status("0", "The Employee is inactive"));
            return;
        }
        registerDevice(s, body, e, "NT");
        JSONObject r = new JSONObject();
        for (String key : new String[]{"empid", "name", "facility", "country", "program", "emailID", "designation", "geoName"}) {
            r.put(key, Call.enc(e.getString(key)));
        }
        r.put("imagePath", e.getString("imagePath"));
        r.put("Level", e.optString("Level"));
        c.reply(Call.status("1", "Login successful").put("result", new JSONArray().put(r)));
    }

    /** Registers the device of an SSO or LOA employee whose NT ID and employee ID match. */
    private static void updateUsers(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.employee("ntid", c.decField(body, "NTID"));
        if (e == null || !e.getString("empid").equals(c.decField(body, "EMPID"))) {
            c.reply(Call.status("0", "Employee details do not match"));
        } else if (!active(e)) {
            c.reply(Call.status("0", "The Employee is inactive"));
        } else {
            registerDevice(s, body, e, c.decField(body, "TypeOfUser"));
            c.reply(Call.status("1", "User registered"));
        }
    }

    /** Keeps the device of a signed-in employee, one entry per device ID. */
    private static void registerDevice(StubServer s, JSONObject body, JSONObject e, String type) {
        String deviceId = Call.dec(body.optString("DeviceID"));
        JSONArray devices = s.store("devices");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.getJSONObject(i).getString("DeviceID").equals(deviceId)) {
                devices.remove(i);
            }
        }
        devices.put(new JSONObject().put("DeviceID", deviceId).put("DeviceType", body.optString("DeviceType"))
                .put("FirebaseID", body.optString("FirebaseID")).put("ntid", e.getString("ntid"))
                .put("empid", e.getString("empid")).put("TypeOfUser", type).put("time", LocalDateTime.now().toString()));
    }

    /**
     * Answers the security questions (or PIN) of the employee whose NT ID is the raw body, with
     * the details the app registers; errors are plain text that the app looks for.
     */
    private static void securityDetails(StubServer s, Call c, boolean questions) throws Exception {
        JSONObject e = s.employee("ntid", c.text().trim().replace("\"", ""));
        if (e == null || !active(e)) {
            c.replyText("The Employee is inactive");
        } else if (questions && e.optJSONObject("securityQuestions", new JSONObject()).length() < 6) {
            c.replyText("Security Question not available");
        } else if (!questions && e.optString("securityPin").isEmpty()) {
            c.replyText("Security Pin not available");
        } else {
            JSONObject r = details(e);
            if (questions) {
                r.put("question", e.getJSONObject("securityQuestions"));
            } else {
                r.put("securitypin", e.getString("securityPin"));
            }
            c.replyText(r.toString());
        }
    }

    /** Makes a 4-digit OTP for the employee, keeps it as mailed to the personal e-mail, and answers it encoded. */
    private static void sendOtp(StubServer s, Call c) throws Exception {
        JSONObject e = s.employee("ntid", c.decField(new JSONObject(c.text()), "NTID"));
        if (e == null || !active(e)) {
            c.replyText(Call.status("0", "The Employee is inactive").toString());
            return;
        }
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        String email = e.optString("personalEmail");
        if (!email.isEmpty()) {
            s.store("otps").put(new JSONObject().put("ntid", e.getString("ntid")).put("email", email).put("otp", otp)
                    .put("time", LocalDateTime.now().toString()));
            System.out.println("StubServer: OTP " + otp + " mailed to " + email);
        }
        JSONObject r = details(e).put("encryptedOTP", Call.enc(otp)).put("personalEmail", email);
        c.replyText(Call.status("1", email.isEmpty() ? "No personal e-mail" : "OTP sent").put("result", r).toString());
    }

    /** The e-mail inbox of the address in ?to= (the mails the OTP step sent), newest last, as its owner reads it. */
    private static void mailbox(StubServer s, Call c) throws Exception {
        JSONArray sent = s.store("otps");
        JSONArray inbox = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject m = sent.getJSONObject(i);
            if (m.getString("email").equalsIgnoreCase(c.param("to"))) {
                inbox.put(new JSONObject().put("to", m.getString("email")).put("subject", "Your sign-in OTP")
                        .put("text", "Your one-time password is " + m.getString("otp")).put("time", m.getString("time")));
            }
        }
        c.reply(inbox);
    }

    /** The plain fields that the LOA screen hands to LOAUpdateUsers and stores. */
    private static JSONObject details(JSONObject e) {
        return new JSONObject().put("ntid", e.getString("ntid")).put("empno", e.getString("empid"))
                .put("country", e.getString("country")).put("facility", e.getString("facility"))
                .put("program", e.getString("program")).put("empName", e.getString("name"))
                .put("mobile", e.optString("mobile"));
    }

    /**
     * The SSO sign-in page: a form for NT ID and password that posts back here; the answer page's
     * script hands the signed-in employee's details (or the error) to the app's Android.showToast.
     */
    private static void ssoPage(StubServer s, Call c) throws Exception {
        String ntid = c.param("ntid");
        String html;
        if (ntid.isEmpty()) {
            html = "<h3>Sign in</h3><form method=\"post\"><p><input name=\"ntid\" placeholder=\"NT ID\"></p>"
                    + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                    + "<p><button type=\"submit\">Sign in</button></p></form>";
        } else {
            JSONObject e = s.employee("ntid", ntid);
            JSONObject answer;
            if (e == null || !e.getString("password").equals(c.param("password"))) {
                answer = Call.status("0", "Invalid NT ID or password");
            } else if (!active(e)) {
                answer = Call.status("0", "The Employee is inactive");
            } else {
                JSONObject d = new JSONObject().put("NTID", e.getString("ntid")).put("EMPLID", e.getString("empid"))
                        .put("BusinessUnit", e.getString("country")).put("Facility", e.getString("facility"))
                        .put("Program", e.getString("program")).put("Country", e.getString("geoName"))
                        .put("FirstName", e.optString("firstName")).put("LastName", e.optString("lastName"))
                        .put("Mobile", e.optString("mobile")).put("Email", e.optString("emailID"));
                answer = Call.status("1", "Authenticated").put("result", new JSONObject().put("Details", d));
            }
            html = "<p>Signing in...</p><script>Android.showToast(" + JSONObject.quote(answer.toString()) + ");</script>";
        }
        c.reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta name=\"viewport\" "
                + "content=\"width=device-width\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static boolean active(JSONObject e) {
        return e.optString("status").equalsIgnoreCase("active");
    }
}
