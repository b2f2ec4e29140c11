package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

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
                    .put("Videos", forGeo(gallery(s).getJSONArray("Videos"), geo))
                    .put("image", forGeo(gallery(s).getJSONArray("image"), geo))));
        }
    }

    /** The entries without a "geo" list, and those whose list holds a prefix of the country code. */
    private static JSONArray forGeo(JSONArray items, String geo) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            JSONArray codes = (JSONArray) item.remove("geo");
            boolean match = codes == null;
            for (int j = 0; codes != null && j < codes.length(); j++) {
                match |= geo.toUpperCase().startsWith(codes.getString(j));
            }
            if (match) {
                out.put(item);
            }
        }
        return out;
    }

    /**
     * The ID card of the active employee whose plain NT ID is sent, issued on the joining date at
     * the corporate address of the employee's facility; none while the facility has no address.
     */
    private static void idCard(StubServer s, Call c) throws Exception {
        JSONObject e = s.employee("ntid", c.json().optString("NTID"));
        String address = e == null ? "" : gallery(s).getJSONObject("offices").optString(e.getString("facility"));
        if (e == null) {
            c.reply(Call.status("0", "Employee not found"));
        } else if (!LoginApi.active(e)) {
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
        String name = c.param("q");
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        c.reply(200, "image/png", out.toByteArray());
    }

    /** A plain page naming the site and the page asked for. */
    private static void page(Call c) throws Exception {
        String host = c.exchange.getRequestHeaders().getFirst("Host");
        String html = "<html><head><title>" + host + "</title></head><body><h1>" + host + "</h1><p>"
                + c.path() + "</p></body></html>";
        c.reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
