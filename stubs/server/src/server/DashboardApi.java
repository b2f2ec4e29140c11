package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement, dashboard and notifications area: the dashboard's tiles, links and
 * banners for the employee's country (app-settings.json), notifications since a time
 * (notifications.json), the news feed (feed.json), feedback (kept in memory), the benefit hub
 * code and the profile codes of an employee (employees.json).
 */
final class DashboardApi {
    private DashboardApi() {
    }

    static void register(StubServer s) {
        s.route("AppSettings", c -> appSettings(s, c));
        s.route("banner/banner.txt", c -> c.replyText(Call.status("1", "Success")
                .put("result", new JSONObject().put("Banner", StubServer.forGeo(settings(s).getJSONArray("Banner"), ""))).toString()));
        s.route("GetNotification", c -> notifications(s, c));
        s.route("feed.json", c -> c.reply(s.data("feed.json")));
        s.route("SaveFeedBackDetails", c -> feedback(s, c));
        s.route("GetBenefitHub", c -> benefitHub(s, c));
        s.route("GetProfile", c -> profile(s, c));
    }

    private static JSONObject settings(StubServer s) {
        return (JSONObject) s.data("app-settings.json");
    }

    /** The employee's tiles, links and banners: entries with a "geo" list only for those country codes. */
    private static void appSettings(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.knownEmployee(c, "ntid", c.decField(body, "NTID"));
        if (e == null) {
            return;
        }
        String geo = c.decField(body, "GeoID");
        JSONObject settings = settings(s);
        JSONArray groups = new JSONArray()
                .put(new JSONObject().put("Text", "App").put("Items", StubServer.forGeo(settings.getJSONArray("App"), geo)))
                .put(new JSONObject().put("Text", "API").put("Items", StubServer.forGeo(settings.getJSONArray("API"), geo)))
                .put(new JSONObject().put("Text", "banner"));
        JSONObject result = new JSONObject().put("IsActive", LoginApi.active(e) ? 1 : 0)
                .put("Designation", e.optString("designation")).put("AvailableApp", groups)
                .put("Banner", StubServer.forGeo(settings.getJSONArray("Banner"), geo));
        c.reply(Call.status("1", "Success").put("result", result));
    }

    /** The notifications for the employee's country created after DateTime ("" for all), oldest first. */
    private static void notifications(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.knownEmployee(c, "empid", body.optString("EmployeeID"));
        if (e == null) {
            return;
        }
        String since = body.optString("DateTime");
        JSONArray all = StubServer.forGeo((JSONArray) s.data("notifications.json"), e.getString("country"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("createdTime").compareTo(since) > 0) {
                list.add(all.getJSONObject(i));
            }
        }
        list.sort((a, b) -> a.getString("createdTime").compareTo(b.getString("createdTime")));
        c.reply(Call.status("1", list.isEmpty() ? "No new notifications" : "Success").put("result", new JSONArray(list)));
    }

    /** Keeps the feedback of a known employee with a rating from 1 to 5. */
    private static void feedback(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        double rating;
        try {
            rating = Double.parseDouble(body.optString("rating"));
        } catch (NumberFormatException ex) {
            rating = 0;
        }
        if (s.knownEmployee(c, "empid", body.optString("emp_id")) == null) {
            return;
        }
        if (rating < 1 || rating > 5) {
            c.reply(Call.status("0", "Please give a rating"));
        } else {
            s.store("feedback").put(new JSONObject(body.toString()).put("time", LocalDateTime.now().toString()));
            c.reply(Call.status("1", "Thank you for your feedback"));
        }
    }

    /** The benefit hub code of the employee whose NT ID (plain) is sent. */
    private static void benefitHub(StubServer s, Call c) throws Exception {
        JSONObject e = s.employee("ntid", c.json().optString("NtId"));
        if (e == null || e.optString("benefitHub").isEmpty()) {
            c.reply(Call.status("0", "Benefit hub code not available"));
        } else {
            c.reply(Call.status("1", "Success").put("result",
                    new JSONObject().put("HnNumber", "Benefit Hub Code : " + e.getString("benefitHub"))));
        }
    }

    /** The profile codes (SSS, TIN, ...) of the employee whose encoded NT ID and country are sent. */
    private static void profile(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.employee("ntid", c.decField(body, "NtId"));
        JSONArray items = e == null || !e.getString("country").equalsIgnoreCase(c.decField(body, "Country"))
                ? new JSONArray() : e.optJSONArray("profileCodes", new JSONArray());
        if (items.isEmpty()) {
            c.reply(Call.status("0", "No profile details"));
        } else {
            c.reply(Call.status("1", "Success").put("result", new JSONObject()
                    .put("ProfileDetailsForPHL", new JSONObject().put("Items", items))));
        }
    }
}
