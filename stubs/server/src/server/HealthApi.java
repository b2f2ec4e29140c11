package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend replacement, health-and-safety area: the HSE files (COVID-19 pictures, helplines,
 * guidelines, security documents, telemedicine, SOS location codes) from hse.json, the employee's
 * mobile number, the two SOS calls (kept in memory), and the public vaccination-centre API
 * (cdn-api.co-vin.in): states, districts and a week of sessions by district or pincode, computed
 * from cowin.json for the requested date. A test can post the text that an HSE file answers once
 * instead (hse/next-file?file=key), to show how the app takes a broken file.
 */
final class HealthApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter TOKEN_TIME = DateTimeFormatter.ofPattern("ddMMyyyyHHmm");
    /** HSE file key to the text its next request answers instead of its entry. */
    private static final Map<String, String> NEXT_FILE = new ConcurrentHashMap<>();

    private HealthApi() {
    }

    static void register(StubServer s) {
        s.route("HSE/covid19.txt", c -> file(s, c, "CovidImages", "CovidImages"));
        s.route("hse/covid_websites.txt", c -> file(s, c, "Websites", "Websites"));
        s.route("HSE/guidelines.txt", c -> file(s, c, "Guidelines", "Documents"));
        s.route("hse/Doc_Json1.txt", c -> file(s, c, "Documents", "Documents"));
        s.route("HSE/telemedicine.txt", c -> file(s, c, "Telemedicine", null));
        s.route("hse/next-file", c -> {
            NEXT_FILE.put(c.param("file"), c.text());
            c.reply(Call.status("1", "Kept"));
        });
        s.route("HSE/geo_location_code.txt", c -> c.reply(hse(s).getJSONArray("GeoLocations")));
        s.route("api/mobile", c -> mobile(s, c));
        s.route("OneApp_SHASOS", c -> sos(s, c));
        s.route("api/sos", c -> healthAssistSos(s, c));
        s.route("location/states", c -> c.reply(new JSONObject().put("states", cowin(s).getJSONArray("states"))));
        JSONObject districts = cowin(s).getJSONObject("districts");
        for (String stateId : districts.keySet()) {
            s.route("location/districts/" + stateId, c -> c.reply(new JSONObject().put("districts", districts.getJSONArray(stateId))));
        }
        s.route("calendarByDistrict", c -> calendar(s, c, "district_id", c.param("district_id")));
        s.route("calendarByPin", c -> calendar(s, c, "pincode", c.param("pincode")));
    }

    private static JSONObject hse(StubServer s) {
        return (JSONObject) s.data("hse.json");
    }

    private static JSONObject cowin(StubServer s) {
        return (JSONObject) s.data("cowin.json");
    }

    /** One HSE file: the entry of hse.json under its key as the app's "result", or under resultKey in it. */
    private static void file(StubServer s, Call c, String key, String resultKey) throws Exception {
        String next = NEXT_FILE.remove(key);
        if (next != null) {
            c.replyText(next);
            return;
        }
        Object value = hse(s).get(key);
        JSONObject result = resultKey == null ? (JSONObject) value : new JSONObject().put(resultKey, value);
        c.replyText(Call.status("1", "Success").put("result", result).toString());
    }

    /** The registered mobile number of the employee whose NT login is the raw body. */
    private static void mobile(StubServer s, Call c) throws Exception {
        JSONObject e = s.employee("ntid", c.text().trim().replace("\"", ""));
        if (e == null || !LoginApi.active(e) || e.optString("mobile").isEmpty()) {
            c.reply(Call.status("0", "Mobile number not found"));
        } else {
            c.reply(new JSONObject().put("mobile", e.getString("mobile")));
        }
    }

    /**
     * Keeps an SOS of a known, active employee that names an emergency contact, and answers with
     * its ticket; anything else is refused with statusCode "0".
     */
    private static void sos(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.employee("ntid", c.decField(body, "NtID"));
        String contact = body.optString("EmergencyContact").replaceAll("[^0-9]", "");
        if (e == null || !LoginApi.active(e)) {
            c.reply(Call.status("0", "Employee not found"));
            return;
        }
        if (contact.isEmpty()) {
            c.reply(Call.status("0", "Save an emergency contact number first"));
            return;
        }
        JSONArray all = s.store("sos");
        String ticket = String.format("SOS-%04d", all.length() + 1);
        all.put(new JSONObject().put("ticket", ticket).put("ntid", e.getString("ntid")).put("empid", e.getString("empid"))
                .put("description", body.optString("Command")).put("location", c.decField(body, "Location"))
                .put("mobile", body.optString("EmpMobileNo")).put("emergencyContact", contact)
                .put("lat", body.optString("Lat")).put("long", body.optString("Long"))
                .put("covid", "Y".equalsIgnoreCase(body.optString("IsFromCovid19")))
                .put("time", LocalDateTime.now().toString()));
        String where = c.decField(body, "Location").isEmpty() ? "an unknown location" : c.decField(body, "Location");
        c.reply(Call.status("1", ticket + ": help is on the way to " + e.getString("name") + " at " + where));
    }

    /**
     * The health-assist SOS: checks the AuthToken (Base64 of "SmartHealthAssist_" and the minute it
     * was made, within two minutes of now) and the employee; an Indian employee's call needs the
     * location id of the facility. Answers plain text that the app shows as it is.
     */
    private static void healthAssistSos(StubServer s, Call c) throws Exception {
        if (!validToken(c.exchange.getRequestHeaders().getFirst("AuthToken"))) {
            c.reply(401, "text/plain; charset=utf-8", "Invalid or expired AuthToken".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject e = s.employee("empid", c.param("EmpId"));
        if (e == null || !e.getString("ntid").equalsIgnoreCase(c.param("CreatedBy"))) {
            c.reply(400, "text/plain; charset=utf-8", "Employee not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String location = c.param("Location");
        if (location.isEmpty() && e.getString("country").toUpperCase().startsWith("IND")) {
            c.reply(400, "text/plain; charset=utf-8", ("No SOS location is set up for " + e.getString("facility"))
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray all = s.store("sha-sos");
        String ticket = String.format("SHA-%04d", all.length() + 1);
        all.put(new JSONObject().put("ticket", ticket).put("empid", e.getString("empid"))
                .put("name", c.param("FirstName") + " " + c.param("LastName")).put("phone", c.param("Phone"))
                .put("location", location).put("email", c.param("EmailId")).put("comments", c.param("Comments"))
                .put("time", LocalDateTime.now().toString()));
        c.replyText("SOS " + ticket + " raised for " + c.param("FirstName") + " " + c.param("LastName")
                + (location.isEmpty() ? "" : " at location " + location)
                + (c.param("Comments").isEmpty() ? "" : ": \"" + c.param("Comments") + "\"") + ". We will call you on " + c.param("Phone") + ".");
    }

    private static boolean validToken(String token) {
        if (token == null) {
            return false;
        }
        String plain = Call.dec(token);
        if (!plain.startsWith("SmartHealthAssist_")) {
            return false;
        }
        try {
            LocalDateTime made = LocalDateTime.parse(plain.substring("SmartHealthAssist_".length()), TOKEN_TIME);
            return Math.abs(ChronoUnit.MINUTES.between(made, LocalDateTime.now())) <= 2;
        } catch (DateTimeParseException ex) {
            return false;
        }
    }

    /**
     * A week of sessions from the requested date for the centers whose field (district_id or
     * pincode) matches: one session a day for each of a center's vaccines, except on the days it is
     * closed, with that vaccine's dose counts.
     */
    private static void calendar(StubServer s, Call c, String field, String value) throws Exception {
        LocalDate from;
        try {
            from = LocalDate.parse(c.param("date"), DAY);
        } catch (DateTimeParseException ex) {
            c.reply(400, "application/json; charset=utf-8", new JSONObject().put("errorCode", "APPOIN0018")
                    .put("error", "Invalid date").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray centers = new JSONArray();
        JSONArray all = cowin(s).getJSONArray("centers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject data = all.getJSONObject(i);
            if (!data.optString(field).equals(value)) {
                continue;
            }
            JSONObject center = new JSONObject(data.toString());
            center.remove("closed");
            center.remove("sessions");
            center.remove("district_id");
            JSONObject[] place = place(s, data.getInt("district_id"));
            center.put("state_name", place[0].getString("state_name")).put("district_name", place[1].getString("district_name"));
            JSONArray sessions = new JSONArray();
            JSONArray kinds = data.getJSONArray("sessions");
            for (int d = 0; d < 7; d++) {
                LocalDate day = from.plusDays(d);
                if (data.getJSONArray("closed").toList().contains(day.getDayOfWeek().name())) {
                    continue;
                }
                for (int k = 0; k < kinds.length(); k++) {
                    JSONObject kind = kinds.getJSONObject(k);
                    String date = day.format(DAY);
                    sessions.put(new JSONObject()
                            .put("session_id", UUID.nameUUIDFromBytes((data.getInt("center_id") + date + kind.getString("vaccine"))
                                    .getBytes(StandardCharsets.UTF_8)).toString())
                            .put("date", date).put("available_capacity", kind.getInt("dose1") + kind.getInt("dose2"))
                            .put("min_age_limit", kind.getInt("min_age_limit")).put("vaccine", kind.getString("vaccine"))
                            .put("available_capacity_dose1", kind.getInt("dose1")).put("available_capacity_dose2", kind.getInt("dose2"))
                            .put("slots", kind.getJSONArray("slots")));
                }
            }
            centers.put(center.put("sessions", sessions));
        }
        c.reply(new JSONObject().put("centers", centers));
    }

    /** The state and the district of a district id. */
    private static JSONObject[] place(StubServer s, int districtId) {
        JSONObject districts = cowin(s).getJSONObject("districts");
        JSONArray states = cowin(s).getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            JSONArray list = districts.optJSONArray(states.getJSONObject(i).optString("state_id"), new JSONArray());
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getInt("district_id") == districtId) {
                    return new JSONObject[]{states.getJSONObject(i), list.getJSONObject(j)};
                }
            }
        }
        throw new IllegalStateException("district " + districtId + " has no state");
    }
}
