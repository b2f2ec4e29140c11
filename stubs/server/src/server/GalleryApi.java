package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Backend replacement, gallery and ID card area: the videos and images of the employee's country
 * (gallery.json, entries with a "geo" list only for those country codes), the digital ID card of
 * an employee (employees.json, with the corporate address of the employee's facility from
 * gallery.json), the picture host of the older gallery whose image URLs have no file name, and
 * plain pages for the web links the app opens in its document viewer.
 */
final class GalleryApi {
    private GalleryApi() {
    }

    static void register(StubServer s) {
        s.route("GetVideos", c -> videos(s, c));
        s.route("GetDigitalIdCard", c -> idCard(s, c));
        s.route("images", GalleryApi::picture);
        for (String page : new String[]{"", "Pages/default.aspx", "sp", "SitePages/Home.aspx"}) {
            s.route(page, GalleryApi::page);
        }
    }

    private static JSONObject gallery(StubServer s) {
        return (JSONObject) s.data("gallery.json");
    }

    /**
     * The videos and images for the plain GeoID sent, newest first as stored; an NT ID, when sent,
     * must be an employee's.
     */
    private static void videos(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        String geo = body.optString("GeoID");
        if (geo.isEmpty()) {
            c.reply(Call.status("0", "GeoID is required"));
        } else if (body.has("NTID") && s.employee("ntid", body.optString("NTID")) == null) {
            c.reply(Call.status("0", "Employee not found"));
        } else {
            c.reply(Call.status("1", "Success").put("result", new JSONObject()
                    .put("Videos", StubServer.forGeo(gallery(s).getJSONArray("Videos"), geo))
                    .put("image", StubServer.forGeo(gallery(s).getJSONArray("image"), geo))));
        }
    }

    /**
     * The ID card of the active employee whose plain NT ID is sent, issued on the joining date at
     * the corporate address of the employee's facility; none while the facility has no address.
     */
    private static void idCard(StubServer s, Call c) throws Exception {
        JSONObject e = s.knownEmployee(c, "ntid", c.json().optString("NTID"));
        if (e == null) {
            return;
        }
        String address = gallery(s).getJSONObject("offices").optString(e.getString("facility"));
        if (!LoginApi.active(e)) {
            c.reply(Call.status("0", "The Employee is inactive"));
        } else if (address.isEmpty()) {
            c.reply(Call.status("0", "Your digital ID card is not issued yet. Please contact HR."));
        } else {
            JSONObject card = new JSONObject().put("Initial", e.getString("initial"))
                    .put("FirstName", e.getString("firstName")).put("LastName", e.getString("lastName"))
                    .put("EmpId", e.getString("empid")).put("IssuedDate", e.getString("doj") + "T00:00:00")
                    .put("CorporateAddress", address).put("ImagePath", e.getString("imagePath"));
            c.reply(Call.status("1", "Success").put("result", new JSONObject().put("DigitalIdCardDetails", card)));
        }
    }

    /** A picture named only by its query (images?q=...): a solid PNG whose colour follows the query. */
    private static void picture(Call c) throws Exception {
        c.reply(200, "image/png", StubServer.png(c.param("q")));
    }

    /** A plain page naming the site and the page asked for. */
    private static void page(Call c) throws Exception {
        String host = c.exchange.getRequestHeaders().getFirst("Host");
        String html = "<html><head><title>" + host + "</title></head><body><h1>" + host + "</h1><p>"
                + c.path() + "</p></body></html>";
        c.reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
