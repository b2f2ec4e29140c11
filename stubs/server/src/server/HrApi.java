package server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Backend replacement, HR area: employee self-service (address, phone, personal e-mail, with
 * countries, states and address labels), the internal job search (a SOAP find service and the
 * job-code levels), payslips, performance incentives, HCM letters, the own-transport agreement
 * and content submission. Reference data comes from hr.json, employees from employees.json;
 * what the app changes or submits is kept in memory (the ESS records, transport answers,
 * uploads and submissions), so employees.json itself stays as it is for the other areas.
 */
final class HrApi {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM-yy", Locale.US);
    private static final DateTimeFormatter MONTH_YEAR = DateTimeFormatter.ofPattern("MMM yyyy", Locale.US);
    private static final String HCM = "/hcmRestApi/resources/11.13.18.05/documentRecords";

    private HrApi() {
    }

    static void register(StubServer s) {
        s.route("ViewEmployee", c -> viewEmployee(s, c));
        s.route("GetCountry", c -> c.reply(ok().put("result", new JSONObject().put("CountryDetails", hr(s).getJSONArray("countries")))));
        s.route("GetState", c -> c.reply(ok().put("result", new JSONObject().put("StateDetails",
                hr(s).getJSONObject("states").optJSONArray(c.json().optString("Code").toUpperCase(), new JSONArray())))));
        s.route("GetLabelForEss", c -> c.reply(ok().put("result", new JSONObject().put("LabelForEss",
                labels(s, c.json().optString("CountryCode"))))));
        s.route("UpdateEmailAddress", c -> updateEss(s, c, "email"));
        s.route("UpdatePhoneNO", c -> updateEss(s, c, "phone"));
        s.route("UpdateAddressDetails", c -> updateEss(s, c, "address"));
        s.route("icp_job_code.txt", c -> c.replyText(new JSONObject().put("result", hr(s).getJSONArray("jobLevels")).toString()));
        s.route("enterprise/soap", c -> findJobs(s, c));
        s.route("jobdetail.ftl", c -> jobPage(s, c));
        s.route("GetPaySlipForThreeMonths", c -> payslips(s, c, "IND"));
        s.route("GetPaySlip", c -> payslips(s, c, "PHL"));
        s.route("GetPI", c -> pi(s, c, s.employee("ntid", c.json().optString("NtId")), "IND", "PIDetails"));
        s.route("GetPIForJamaica", c -> pi(s, c, s.employee("ntid", c.decField(c.json(), "NtId")), "JAM", "PIDetailsForJamaica"));
        s.route("GetPIForPHL", c -> pi(s, c, s.employee("ntid", c.decField(c.json(), "NtId")), "PHL", "PIDetailsForPHL"));
        s.route("documentRecords", c -> letters(s, c));
        s.route("child/attachments", c -> attachments(s, c));
        s.route("enclosure/FileContents", c -> letterFile(s, c));
        s.route("SendContentToOwnTransport", c -> transportContent(s, c));
        s.route("SaveContentToOwnTransport", c -> transportAnswer(s, c));
        s.route("GetEventTag", c -> events(s, c));
        s.route("UploadImage", c -> upload(s, c, "image/"));
        s.route("UploadVideo", c -> upload(s, c, "video/"));
        s.route("SaveContentSubmission", c -> saveSubmission(s, c));
    }

    private static JSONObject hr(StubServer s) {
        return (JSONObject) s.data("hr.json");
    }

    private static JSONObject ok() {
        return Call.status("1", "Success");
    }

    private static JSONObject labels(StubServer s, String country) {
        return hr(s).getJSONObject("labels").optJSONObject(country.toUpperCase(), new JSONObject());
    }

    // ---- employee self-service

    /**
     * The employee's ESS record, made on first use from employees.json (address, personal e-mail
     * and mobile) and then changed by the updates.
     */
    private static JSONObject essRecord(StubServer s, JSONObject e) {
        JSONObject records = hr(s).optJSONObject("essRecords");
        if (records == null) {
            records = new JSONObject();
            hr(s).put("essRecords", records);
        }
        JSONObject r = records.optJSONObject(e.getString("empid"));
        if (r == null) {
            r = new JSONObject(e.getJSONObject("address").toString())
                    .put("EmailAddress", e.optString("personalEmail")).put("PhoneNumber", e.optString("mobile"));
            records.put(e.getString("empid"), r);
        }
        return r;
    }

    /** The active employee of the EmpID field, whose NT ID matches when one is sent; else null. */
    private static JSONObject essEmployee(StubServer s, JSONObject body) {
        JSONObject e = s.employee("empid", body.optString("EmpID"));
        String ntid = body.optString("NTID");
        if (e == null || !LoginApi.active(e) || (!ntid.isEmpty() && !ntid.equalsIgnoreCase(e.getString("ntid")))) {
            return null;
        }
        return e;
    }

    private static void viewEmployee(StubServer s, Call c) throws Exception {
        JSONObject e = essEmployee(s, c.json());
        if (e == null) {
            c.reply(Call.status("0", "Employee details not found"));
            return;
        }
        JSONObject details = essRecord(s, e);
        c.reply(ok().put("result", new JSONObject().put("Details", details)
                .put("Label", labels(s, details.optString("Country")))));
    }

    /** Checks and stores one kind of change (email, phone or address) in the employee's ESS record. */
    private static void updateEss(StubServer s, Call c, String kind) throws Exception {
        JSONObject body = c.json();
        JSONObject e = essEmployee(s, body);
        if (e == null) {
            c.reply(Call.status("0", "Employee details not found"));
            return;
        }
        JSONObject r = essRecord(s, e);
        if (kind.equals("email")) {
            String email = body.optString("Email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                c.reply(Call.status("0", "Invalid email address"));
                return;
            }
            r.put("EmailAddress", email);
            c.reply(Call.status("1", "Email address updated successfully"));
        } else if (kind.equals("phone")) {
            String code = body.optString("CountryCode").trim();
            String number = body.optString("PhoneNumber").trim();
            if (!code.matches("\\+?\\d{1,4}") || !number.matches("\\d{6,15}")) {
                c.reply(Call.status("0", "Invalid phone number"));
                return;
            }
            r.put("PhoneNumber", (code.startsWith("+") ? code : "+" + code) + " " + number);
            c.reply(Call.status("1", "Phone number updated successfully"));
        } else {
            String country = body.optString("Country").toUpperCase();
            JSONObject label = labels(s, country);
            JSONArray states = hr(s).getJSONObject("states").optJSONArray(country, new JSONArray());
            String state = body.optString("State");
            boolean stateOk = label.optString("State").isEmpty();
            for (int i = 0; i < states.length(); i++) {
                stateOk |= states.getJSONObject(i).getString("StateCode").equals(state);
            }
            String missing = null;
            for (String field : new String[]{"Address1", "City", "County", "Postal"}) {
                if (missing == null && !label.optString(field).isEmpty() && body.optString(field).trim().isEmpty()) {
                    missing = label.optString(field);
                }
            }
            if (label.isEmpty()) {
                c.reply(Call.status("0", "Unknown country"));
            } else if (!stateOk) {
                c.reply(Call.status("0", "Invalid state for " + country));
            } else if (missing != null) {
                c.reply(Call.status("0", missing + " is required"));
            } else {
                for (String field : new String[]{"Address1", "Address2", "Address3", "Address4", "City", "County", "Postal"}) {
                    r.put(field, label.optString(field).isEmpty() ? "" : body.optString(field).trim());
                }
                r.put("Country", country).put("State", label.optString("State").isEmpty() ? "NA" : state);
                c.reply(Call.status("1", "Address updated successfully"));
            }
        }
    }

    // ---- internal careers

    /**
     * The find service: the requisitions whose job board is in the query's JobBoard list and
     * whose status equals the query's status, one page (pageindex, pagingsize) at a time, as
     * compact XML with each job's requisition and its projected runtime fields.
     */
    private static void findJobs(StubServer s, Call c) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document q = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(c.text().getBytes(StandardCharsets.UTF_8)));
        int page = 1;
        int size = 200;
        NodeList entries = q.getElementsByTagNameNS("*", "entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            String key = text(entry, "key");
            if (key.equalsIgnoreCase("pageindex")) {
                page = Integer.parseInt(text(entry, "value"));
            } else if (key.equalsIgnoreCase("pagingsize")) {
                size = Integer.parseInt(text(entry, "value"));
            }
        }
        List<String> boards = new ArrayList<>();
        NodeList included = q.getElementsByTagNameNS("*", "includedIn");
        for (int i = 0; i < included.getLength(); i++) {
            Element in = (Element) included.item(i);
            if (fieldPath(in).equals("JobBoard,RecruitmentSource,Identifier") && !in.getParentNode().getLocalName().equals("not")) {
                NodeList strings = in.getElementsByTagNameNS("*", "string");
                for (int j = 0; j < strings.getLength(); j++) {
                    boards.add(strings.item(j).getTextContent().trim());
                }
            }
        }
        String status = null;
        NodeList equals = q.getElementsByTagNameNS("*", "equal");
        for (int i = 0; i < equals.getLength() && status == null; i++) {
            Element eq = (Element) equals.item(i);
            if (fieldPath(eq).equals("SourcingRequestStatus,Description")) {
                status = text(eq, "string");
            }
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray jobs = hr(s).getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            boolean onBoard = boards.isEmpty();
            for (Object board : job.getJSONArray("JobBoards")) {
                onBoard |= boards.contains(board.toString());
            }
            if (onBoard && (status == null || status.equalsIgnoreCase(job.getString("Status")))) {
                found.add(job);
            }
        }
        int from = Math.min(found.size(), Math.max(0, (page - 1) * size));
        List<JSONObject> shown = found.subList(from, Math.min(found.size(), from + size));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns1:findPartialEntitiesResponse xmlns:ns1=\"http://www.taleo.com/ws/integration/toolkit/2005/07\">"
                + "<ns1:Entities xmlns:e=\"http://www.taleo.com/ws/tee800/2009/01\" pageIndex=\"" + page
                + "\" entityCount=\"" + shown.size() + "\">");
        for (JSONObject job : shown) {
            String contest = job.getString("ContestNumber");
            x.append("<e:SourcingRequest><e:Requisition><e:Requisition><e:ContestNumber>").append(contest)
                    .append("</e:ContestNumber><e:JobInformation><e:JobInformation>")
                    .append("<e:DescriptionInternalHTML><e:value>").append(xml(job.getString("Description")))
                    .append("</e:value></e:DescriptionInternalHTML><e:Title><e:value>").append(xml(job.getString("Title")))
                    .append("</e:value></e:Title><e:STH_5fHRMS_5fJobCode><e:STH_5fHRMS_5fJobCode><e:Code><e:value>")
                    .append(xml(job.getString("JobCode")))
                    .append("</e:value></e:Code></e:STH_5fHRMS_5fJobCode></e:STH_5fHRMS_5fJobCode>")
                    .append("</e:JobInformation></e:JobInformation></e:Requisition></e:Requisition><e:RuntimeFields>");
            String[][] fields = {{"ApplyLink", "https://careers.example/careersection/1/jobdetail.ftl?job=" + contest},
                    {"City", job.getString("City")}, {"Country", job.getString("LocationCode").substring(0, 3)},
                    {"State", job.getString("State")}, {"WorkLocation", job.getString("WorkLocation")}};
            for (String[] f : fields) {
                x.append("<e:RuntimeField name=\"").append(f[0]).append("\">").append(xml(f[1])).append("</e:RuntimeField>");
            }
            x.append("</e:RuntimeFields></e:SourcingRequest>");
        }
        x.append("</ns1:Entities></ns1:findPartialEntitiesResponse></soap:Body></soap:Envelope>");
        c.reply(200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The careers page of the job in ?job=, which the apply link opens. */
    private static void jobPage(StubServer s, Call c) throws Exception {
        JSONArray jobs = hr(s).getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            if (job.getString("ContestNumber").equals(c.param("job"))) {
                String html = "<html><body><h2>" + xml(job.getString("Title")) + "</h2><p>" + xml(job.getString("City")) + ", "
                        + xml(job.getString("State")) + " - Job ID " + xml(c.param("job")) + "</p>" + job.getString("Description")
                        + "<p><button>Apply</button></p></body></html>";
                c.reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        c.reply(404, "text/html; charset=utf-8", "<html><body>This job is no longer open.</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String fieldPath(Element parent) {
        NodeList fields = parent.getElementsByTagNameNS("*", "field");
        return fields.getLength() == 0 ? "" : ((Element) fields.item(0)).getAttribute("path");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- payslips

    /**
     * The payslips of the employee (EmployeeID, encoded) when they work in the country: this
     * month's, still in process (Status "0"), and the last three months' since joining, each a PDF
     * worked out from the employee's salary in hr.json.
     */
    private static void payslips(StubServer s, Call c, String country) throws Exception {
        JSONObject e = s.employee("empid", c.decField(c.json(), "EmployeeID"));
        if (e == null) {
            c.reply(Call.status("0", "Employee not found").put("result", new JSONObject()));
            return;
        }
        JSONArray slips = new JSONArray();
        JSONObject salary = hr(s).getJSONObject("salary").optJSONObject(e.getString("empid"));
        YearMonth joined = YearMonth.from(LocalDate.parse(e.getString("doj")));
        YearMonth now = YearMonth.now();
        for (int back = 0; back <= 3 && salary != null && e.getString("country").startsWith(country); back++) {
            YearMonth month = now.minusMonths(back);
            if (month.isBefore(joined)) {
                break;
            }
            String name = "Payslip_" + e.getString("empid") + "_" + month + ".pdf";
            JSONObject slip = new JSONObject().put("DisplayText", "Payslip - " + month.format(MONTH_YEAR))
                    .put("FileName", Call.enc(name)).put("Status", back == 0 ? "0" : "1").put("FileData", "");
            if (back > 0) {
                slip.put("FileData", Base64.getEncoder().encodeToString(pdf(payslipLines(e, salary, month))));
            }
            slips.put(slip);
        }
        c.reply(ok().put("result", new JSONObject().put("PaySlipResult", slips)));
    }

    private static List<String> payslipLines(JSONObject e, JSONObject salary, YearMonth month) {
        List<String> lines = new ArrayList<>();
        lines.add("Payslip for " + month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)));
        lines.add(e.getString("name") + " (" + e.getString("empid") + "), " + e.getString("designation"));
        String currency = salary.getString("currency");
        long net = 0;
        for (String part : new String[]{"earnings", "deductions"}) {
            JSONObject amounts = salary.getJSONObject(part);
            long total = 0;
            lines.add(part.equals("earnings") ? "Earnings" : "Deductions");
            for (String key : amounts.keySet()) {
                lines.add("  " + key + ": " + currency + " " + amounts.getLong(key));
                total += amounts.getLong(key);
            }
            lines.add("  Total: " + currency + " " + total);
            net += part.equals("earnings") ? total : -total;
        }
        lines.add("Net pay: " + currency + " " + net);
        return lines;
    }

    // ---- performance incentives

    /**
     * The incentive of the employee when they work in the country: for each of the last months
     * (3 for India, 6 elsewhere), a score of at least 80 per cent of target is eligible and pays
     * that share of the monthly target the month after; India adds the special, spiff and other
     * incentive groups with their totals.
     */
    private static void pi(StubServer s, Call c, JSONObject e, String country, String key) throws Exception {
        JSONObject data = e == null ? null : hr(s).getJSONObject("pi").optJSONObject(e.getString("empid"));
        if (data == null || !e.getString("country").startsWith(country)) {
            c.reply(Call.status("0", "No PI details found").put("result", new JSONObject()));
            return;
        }
        long target = data.getLong("Target");
        JSONObject d = new JSONObject().put("EmpId", e.getString("empid")).put("Name", e.getString("name"))
                .put("Level", e.optString("Level")).put("ProjectId", data.getString("ProjectId"))
                .put("Program", e.getString("program")).put("DOJ", e.getString("doj") + "T00:00:00")
                .put("Monthly", String.valueOf(target));
        JSONArray scores = data.getJSONArray("Scores");
        YearMonth now = YearMonth.now();
        for (int i = 1; i <= scores.length(); i++) {
            int score = scores.getInt(i - 1);
            d.put("EligibleStatus" + i, score >= 80 ? "Eligible" : "Not Eligible")
                    .put("PiPayOut" + i, score >= 80 ? String.valueOf(Math.round(target * score / 100.0)) : "-")
                    .put("PerformanceMonth" + i, now.minusMonths(i).format(MONTH))
                    .put("PayoutMonth" + i, now.minusMonths(i - 1).format(MONTH))
                    .put("TargetAmount" + i, String.valueOf(target));
        }
        JSONObject result = new JSONObject().put(key, d);
        if (data.has("Special")) {
            result.put("Incentive", new JSONObject().put("Special", group(data, "Special", "TotalSplInc"))
                    .put("Spiff", group(data, "Spiff", "TotalSpiffInc")).put("Others", group(data, "Others", "TotalOtherInc")));
        }
        c.reply(ok().put("result", result));
    }

    private static JSONObject group(JSONObject data, String name, String totalKey) {
        JSONArray items = data.getJSONArray(name);
        long total = 0;
        for (int i = 0; i < items.length(); i++) {
            total += Long.parseLong(items.getJSONObject(i).getString("Amount"));
        }
        return new JSONObject().put("Items", items).put(totalKey, items.isEmpty() ? "" : String.valueOf(total));
    }

    // ---- HCM letters

    /** The document records of the person in q=PersonNumber='...', each linking its attachments. */
    private static void letters(StubServer s, Call c) throws Exception {
        String person = c.param("q").replaceAll("(?i)^PersonNumber='?([^']*)'?$", "$1");
        JSONObject e = s.employee("empid", person);
        JSONArray items = new JSONArray();
        JSONArray letters = hr(s).getJSONArray("letters");
        for (int i = 0; i < letters.length() && e != null; i++) {
            JSONObject l = letters.getJSONObject(i);
            if (l.getString("empid").equals(person)) {
                long id = l.getLong("DocumentsOfRecordId");
                items.put(new JSONObject().put("DocumentName", l.getString("DocumentName"))
                        .put("CreationDate", l.getString("CreationDate")).put("DocumentsOfRecordId", id)
                        .put("PersonNumber", person).put("DisplayName", e.getString("name"))
                        .put("links", new JSONArray().put(link(c, "self", HCM + "/" + id))
                                .put(link(c, "attachments", HCM + "/" + id + "/child/attachments"))));
            }
        }
        c.reply(new JSONObject().put("items", items).put("count", items.length()).put("hasMore", false));
    }

    private static JSONObject link(Call c, String name, String path) {
        return new JSONObject().put("rel", name.equals("self") ? "self" : "child").put("name", name)
                .put("href", "https://" + c.exchange.getRequestHeaders().getFirst("Host") + path);
    }

    /** The letter of the record id in the path, or null. */
    private static JSONObject letter(StubServer s, Call c) {
        String[] parts = c.path().split("/");
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equalsIgnoreCase("documentRecords")) {
                JSONArray letters = hr(s).getJSONArray("letters");
                for (int j = 0; j < letters.length(); j++) {
                    if (String.valueOf(letters.getJSONObject(j).getLong("DocumentsOfRecordId")).equals(parts[i + 1])) {
                        return letters.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    private static void attachments(StubServer s, Call c) throws Exception {
        JSONObject l = letter(s, c);
        if (l == null) {
            c.reply(404, "application/json", "{\"title\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long id = l.getLong("DocumentsOfRecordId");
        String path = HCM + "/" + id + "/child/attachments/" + (id + 1);
        c.reply(new JSONObject().put("items", new JSONArray().put(new JSONObject().put("AttachedDocumentId", id + 1)
                .put("FileName", l.getString("DocumentName").replace(' ', '_') + ".pdf")
                .put("links", new JSONArray().put(link(c, "self", path)).put(link(c, "FileContents", path + "/enclosure/FileContents"))))));
    }

    /** The letter's PDF, written from its lines; a record without content answers 404. */
    private static void letterFile(StubServer s, Call c) throws Exception {
        JSONObject l = letter(s, c);
        if (l == null || !l.has("lines")) {
            c.reply(404, "application/json", "{\"title\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add(l.getString("DocumentName"));
        lines.add("Date: " + l.getString("CreationDate").substring(0, 10));
        for (Object line : l.getJSONArray("lines")) {
            lines.add(line.toString());
        }
        c.reply(200, "application/pdf", pdf(lines));
    }

    // ---- own transport

    private static JSONObject transportAnswers(StubServer s) {
        if (!hr(s).has("transportAnswers")) {
            hr(s).put("transportAnswers", new JSONObject());
        }
        return hr(s).getJSONObject("transportAnswers");
    }

    private static void transportContent(StubServer s, Call c) throws Exception {
        JSONObject e = s.employee("empid", c.json().optString("EmployeeID"));
        if (e == null || !LoginApi.active(e)) {
            c.reply(Call.status("0", "Employee not found"));
            return;
        }
        c.reply(ok().put("result", new JSONObject().put("Content", hr(s).getString("ownTransport"))
                .put("Agreed", transportAnswers(s).optJSONObject(e.getString("empid"), new JSONObject()).optString("Agreed"))));
    }

    private static void transportAnswer(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.employee("empid", body.optString("EmpID"));
        String agreed = body.optString("Agreed");
        if (e == null || !LoginApi.active(e)) {
            c.reply(Call.status("0", "Employee not found"));
        } else if (!agreed.equals("Y") && !agreed.equals("N")) {
            c.reply(Call.status("0", "Agreed must be Y or N"));
        } else {
            transportAnswers(s).put(e.getString("empid"), new JSONObject().put("Agreed", agreed)
                    .put("Name", body.optString("Name")).put("time", java.time.LocalDateTime.now().toString()));
            c.reply(Call.status("1", "Saved"));
        }
    }

    // ---- content submission

    /** The events for the country (GeoID, encoded): those without a geo list and those listing its prefix. */
    private static JSONArray eventsFor(StubServer s, String geo) {
        JSONArray out = new JSONArray();
        JSONArray events = StubServer.forGeo(hr(s).getJSONArray("events"), geo);
        for (int i = 0; i < events.length(); i++) {
            JSONObject ev = events.getJSONObject(i);
            out.put(new JSONObject().put("EventID", ev.getString("EventID")).put("EventName", ev.getString("EventName")));
        }
        return out;
    }

    private static void events(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        if (s.knownEmployee(c, "ntid", c.decField(body, "NTID")) == null) {
            return;
        }
        c.reply(ok().put("result", new JSONObject().put("EventTag", eventsFor(s, c.decField(body, "GeoID")))));
    }

    /**
     * Reads the multipart part named "file"; keeps its name, type and size when its type is of the
     * kind the route takes, and answers the stored file name.
     */
    private static void upload(StubServer s, Call c, String kind) throws Exception {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(c.exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = type == null ? "" : type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String fileName = null;
        String partType = "";
        int size = 0;
        for (String part : boundary.isEmpty() ? new String[0] : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).matches("(?is).*content-disposition:[^\r\n]*name=\"file\".*")) {
                String head = part.substring(0, end);
                fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                partType = head.matches("(?is).*content-type:\\s*([^\r\n]+).*")
                        ? head.replaceAll("(?is).*content-type:\\s*([^\r\n]+).*", "$1").trim() : "";
                size = part.length() - end - 4 - 2;
            }
        }
        if (fileName == null || size <= 0) {
            c.reply(Call.status("0", "No file received"));
        } else if (!partType.toLowerCase().startsWith(kind)) {
            c.reply(Call.status("0", "Only " + kind.replace("/", "") + " files are accepted"));
        } else {
            String stored = System.currentTimeMillis() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            s.store("contentUploads").put(new JSONObject().put("FileName", stored).put("Type", partType).put("Size", size));
            c.reply(ok().put("result", new JSONObject().put("FileName", stored)));
        }
    }

    private static void saveSubmission(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.knownEmployee(c, "ntid", c.decField(body, "NTID"));
        if (e == null) {
            return;
        }
        boolean event = eventsFor(s, c.decField(body, "GeoID")).toString().contains("\"" + body.optString("EventID") + "\"");
        JSONObject file = null;
        JSONArray uploads = s.store("contentUploads");
        for (int i = 0; i < uploads.length(); i++) {
            if (uploads.getJSONObject(i).getString("FileName").equals(body.optString("FileName"))) {
                file = uploads.getJSONObject(i);
            }
        }
        if (!event || body.optString("EventID").isEmpty()) {
            c.reply(Call.status("0", "Unknown event"));
        } else if (body.optString("Title").trim().isEmpty()) {
            c.reply(Call.status("0", "Title is required"));
        } else if (file == null || !file.getString("Type").toLowerCase().startsWith(body.optString("FileType").toLowerCase())) {
            c.reply(Call.status("0", "The file was not uploaded"));
        } else {
            s.store("contentSubmissions").put(new JSONObject(body.toString()).put("NTID", e.getString("ntid"))
                    .put("time", java.time.LocalDateTime.now().toString()));
            c.reply(Call.status("1", "Content submitted"));
        }
    }

    // ---- documents

    /** A one-page PDF with the lines as text, top to bottom. */
    static byte[] pdf(List<String> lines) {
        StringBuilder stream = new StringBuilder("BT /F1 12 Tf 16 TL 56 760 Td");
        for (String line : lines) {
            stream.append(" (").append(line.replaceAll("[()\\\\]", "").replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*");
        }
        stream.append(" ET");
        return StubServer.pdfPage(stream.toString());
    }
}
