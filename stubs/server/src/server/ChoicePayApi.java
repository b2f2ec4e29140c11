package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Backend replacement, choice pay (flexible pay) area: the declaration of components for a
 * financial year with the car details, the bill entry (status, declared components with the
 * amount still due, periods, submitted bills, new bills) and the LTA attendance check. The
 * component catalogue, seeded declarations, bills (placed in the current financial year),
 * holidays and leaves come from choicepay.json; the periods are the current financial year's
 * months; what the app submits is kept in memory. Choice pay is open to active employees whose
 * country code starts with "IND" and who are not listed as closed.
 */
final class ChoicePayApi {
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH);
    private static final String SERVER_TIME = "T00:00:00";

    private ChoicePayApi() {
    }

    static void register(StubServer s) {
        s.route("choicepay/bill_summary_period1.txt", c -> c.reply(new JSONObject().put("results", periods())));
        s.route("Component/DeclarationStatus", c -> status(s, c, "declaration"));
        s.route("BillEntry/BillEntryStatus", c -> status(s, c, "billEntry"));
        s.route("Component/DeclaredComponents", c -> declaredComponents(s, c));
        s.route("Component/CarDetail", c -> carDetail(s, c));
        s.route("Component/SubmitDeclaration", c -> submitDeclaration(s, c));
        s.route("BillEntry/BillEntryComponent", c -> billEntryComponents(s, c));
        s.route("BillEntry/SubmittedBillDetail", c -> submittedBills(s, c));
        s.route("BillEntry/SubmitBillEntry", c -> submitBill(s, c));
        s.route("BillEntry/LTAAttendance", c -> attendance(s, c));
    }

    private static JSONObject data(StubServer s) {
        return (JSONObject) s.data("choicepay.json");
    }

    /** The employee of the encoded EmpId field, or null. */
    private static JSONObject employee(StubServer s, Call c, JSONObject body) {
        return s.employee("empid", c.decField(body, "EmpId").trim());
    }

    private static boolean open(StubServer s, JSONObject e, String what) {
        return e != null && LoginApi.active(e) && e.optString("country").startsWith("IND")
                && !data(s).getJSONObject("closed").getJSONArray(what).toList().contains(e.getString("empid"));
    }

    /** [{"Status": "Open"|"Closed"}] for the employee's declaration or bill entry; [] for an unknown one. */
    private static void status(StubServer s, Call c, String what) throws Exception {
        JSONObject e = employee(s, c, c.json());
        JSONArray out = new JSONArray();
        if (e != null) {
            out.put(new JSONObject().put("Status", open(s, e, what) ? "Open" : "Closed"));
        }
        c.reply(out);
    }

    /** The financial year of today, April to March, as the app writes it ("2026-2027"). */
    private static String currentFinancialYear() {
        int start = financialYearStart();
        return start + "-" + (start + 1);
    }

    /** The calendar year in which today's financial year starts (in April). */
    private static int financialYearStart() {
        LocalDate now = LocalDate.now();
        return now.getMonthValue() >= 4 ? now.getYear() : now.getYear() - 1;
    }

    /** The twelve months of the current financial year, April to March, as the period list gives them. */
    private static JSONArray periods() {
        int start = financialYearStart();
        JSONArray out = new JSONArray();
        for (int i = 0; i < 12; i++) {
            YearMonth month = YearMonth.of(start, 4).plusMonths(i);
            out.put(new JSONObject().put("year", String.valueOf(month.getYear()))
                    .put("month", month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                    .put("month_in_number", String.format(Locale.ROOT, "%02d", month.getMonthValue())));
        }
        return out;
    }

    /**
     * A seeded bill of choicepay.json, whose dates are month and day ("--04-12"), placed once in
     * the current financial year: its Year and full dates are filled in.
     */
    private static JSONObject placed(JSONObject bill) {
        if (!bill.has("Year")) {
            int start = financialYearStart();
            int year = Integer.parseInt(bill.getString("Month")) >= 4 ? start : start + 1;
            bill.put("Year", String.valueOf(year));
            for (String field : new String[]{"Billdate", "ProcessedOn"}) {
                if (!bill.getString(field).isEmpty()) {
                    bill.put(field, MonthDay.parse(bill.getString(field)).atYear(year) + SERVER_TIME);
                }
            }
        }
        return bill;
    }

    /**
     * The employee's declaration for the financial year: the last one submitted, else the seeded
     * one for the current year; {"components": {code: childrenCount}, "car": {...}|absent} or null.
     */
    private static JSONObject declaration(StubServer s, String empId, String fy) {
        JSONArray stored = s.store("declarations");
        for (int i = stored.length() - 1; i >= 0; i--) {
            JSONObject d = stored.getJSONObject(i);
            if (d.getString("EmpId").equals(empId) && d.getString("FinancialYear").equals(fy)) {
                return d;
            }
        }
        return fy.equals(currentFinancialYear()) ? data(s).getJSONObject("declarations").optJSONObject(empId) : null;
    }

    /** Every component of the catalogue with whether the employee opted it for the year. */
    private static void declaredComponents(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = employee(s, c, body);
        JSONArray out = new JSONArray();
        if (e != null) {
            JSONObject d = declaration(s, e.getString("empid"), c.decField(body, "FinancialYear"));
            JSONObject opted = d == null ? new JSONObject() : d.getJSONObject("components");
            JSONArray catalogue = data(s).getJSONArray("components");
            for (int i = 0; i < catalogue.length(); i++) {
                String code = catalogue.getJSONObject(i).getString("ComponentCode");
                out.put(new JSONObject().put("ComponentCode", code)
                        .put("ComponentName", catalogue.getJSONObject(i).getString("ComponentName"))
                        .put("IsOpted", String.valueOf(opted.has(code))).put("ChildrenCount", opted.optString(code, "0")));
            }
        }
        c.reply(out);
    }

    /** The car declared for the year, one element, or [] when none is. */
    private static void carDetail(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = employee(s, c, body);
        JSONObject d = e == null ? null : declaration(s, e.getString("empid"), c.decField(body, "FinancialYear"));
        JSONArray out = new JSONArray();
        if (d != null && d.optJSONObject("car") != null) {
            out.put(new JSONObject(d.getJSONObject("car").toString()).put("EmpId", e.getString("empid")).put("ComponentCode", "3"));
        }
        c.reply(out);
    }

    private static JSONObject answer(String status, String message, int rows) {
        return new JSONObject().put("NoOfRows", String.valueOf(rows)).put("Status", status).put("strMessage", message);
    }

    /** Checks and keeps the opted components (children counts of 14 and 15, the car of 3) for the year. */
    private static void submitDeclaration(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = employee(s, c, body);
        if (e == null) {
            c.reply(answer("0", "Employee not found", 0));
            return;
        }
        if (!open(s, e, "declaration")) {
            c.reply(answer("0", "The declaration is closed", 0));
            return;
        }
        JSONObject names = new JSONObject();
        JSONArray catalogue = data(s).getJSONArray("components");
        for (int i = 0; i < catalogue.length(); i++) {
            names.put(catalogue.getJSONObject(i).getString("ComponentCode"), catalogue.getJSONObject(i).getString("ComponentName"));
        }
        JSONObject opted = new JSONObject();
        JSONArray list = body.optJSONArray("ComponenList");
        for (int i = 0; list != null && i < list.length(); i++) {
            String code = c.decField(list.getJSONObject(i), "ComponentCode");
            String children = c.decField(list.getJSONObject(i), "ChildrenCount");
            if (!names.has(code)) {
                c.reply(answer("0", "Unknown component " + code, 0));
                return;
            }
            if ((code.equals("14") || code.equals("15")) && !children.matches("[123]")) {
                c.reply(answer("0", "Please select the children count for " + names.getString(code), 0));
                return;
            }
            opted.put(code, code.equals("14") || code.equals("15") ? children : "0");
        }
        JSONObject d = new JSONObject().put("EmpId", e.getString("empid"))
                .put("FinancialYear", c.decField(body, "FinancialYear")).put("components", opted);
        if (opted.has("3")) {
            JSONObject car = new JSONObject();
            String[][] fields = {{"Maker", "Maker"}, {"CarModel", "Model"}, {"RegistrationNo", "RegistrationNo"},
                    {"PurchasedDate", "PurchasedDate"}, {"OwnerName", "OwnerName"}, {"EngineCC", "EngineCC"}};
            for (String[] f : fields) {
                car.put(f[1], c.decField(body, f[0]).trim());
            }
            car.put("RCCopy", body.optString("RCCopy")).put("FileExtension", c.decField(body, "FileExtension"));
            if (car.toMap().containsValue("") || !car.getString("EngineCC").matches("[12]")) {
                c.reply(answer("0", "Please give the car details and the RC copy for " + names.getString("3"), 0));
                return;
            }
            d.put("car", car);
        }
        s.store("declarations").put(d);
        c.reply(answer("1", "Declaration saved", opted.length()));
    }

    /** The amount of a bill that counts: none when rejected, else the approved amount or the billed one. */
    private static double claimed(JSONObject bill) {
        if (bill.getString("ProcessStatus").equalsIgnoreCase("rejected")) {
            return 0;
        }
        String approved = bill.optString("ApprovedAmount");
        return Double.parseDouble(approved.isEmpty() || approved.equals("0.00") ? bill.getString("Amount") : approved);
    }

    /** The seeded bills and those submitted in this run. */
    private static JSONArray allBills(StubServer s) {
        JSONArray all = new JSONArray();
        data(s).getJSONArray("bills").forEach(bill -> all.put(placed((JSONObject) bill)));
        s.store("bills").forEach(all::put);
        return all;
    }

    /**
     * A "Select" row, then each component the employee declared for the current year with its
     * eligible amount (per child for 14 and 15) and what is still due after the bills that count.
     */
    private static void billEntryComponents(StubServer s, Call c) throws Exception {
        JSONObject e = employee(s, c, c.json());
        JSONArray out = new JSONArray();
        if (e == null) {
            c.reply(out);
            return;
        }
        out.put(new JSONObject().put("ComponentCode", "0").put("ComponentName", "Select").put("EligibleAmount", "0").put("DueAmount", "0"));
        JSONObject d = declaration(s, e.getString("empid"), currentFinancialYear());
        JSONObject opted = d == null ? new JSONObject() : d.getJSONObject("components");
        JSONArray catalogue = data(s).getJSONArray("components");
        JSONArray bills = allBills(s);
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject component = catalogue.getJSONObject(i);
            String code = component.getString("ComponentCode");
            if (!opted.has(code)) {
                continue;
            }
            int children = Integer.parseInt(opted.getString(code));
            double eligible = component.getDouble("EligibleAmount") * (children > 0 ? children : 1);
            double due = eligible;
            for (int b = 0; b < bills.length(); b++) {
                JSONObject bill = bills.getJSONObject(b);
                if (bill.getString("EmpId").equals(e.getString("empid")) && bill.getString("ComponentCode").equals(code)) {
                    due -= claimed(bill);
                }
            }
            out.put(new JSONObject().put("ComponentCode", code).put("ComponentName", component.getString("ComponentName"))
                    .put("EligibleAmount", String.format(Locale.ROOT, "%.2f", eligible))
                    .put("DueAmount", String.format(Locale.ROOT, "%.2f", Math.max(due, 0))));
        }
        c.reply(out);
    }

    /** The employee's bills of the month and year, for one component or, with code "0", all. */
    private static void submittedBills(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        String empId = c.decField(body, "EmpId").trim();
        String code = c.decField(body, "ComponentCode");
        String month = c.decField(body, "Month");
        String year = c.decField(body, "Year");
        JSONArray bills = allBills(s);
        JSONArray out = new JSONArray();
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getString("EmpId").equals(empId) && (code.equals("0") || bill.getString("ComponentCode").equals(code))
                    && bill.getString("Month").equals(month) && bill.getString("Year").equals(year)) {
                out.put(bill);
            }
        }
        c.reply(out);
    }

    /** Checks and keeps a new bill of a declared component as pending; a bill number is taken once per component. */
    private static void submitBill(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = employee(s, c, body);
        String code = c.decField(body, "ComponentCode");
        String billNo = c.decField(body, "BillNo").trim();
        String amount = c.decField(body, "BillAmount").trim();
        String message = null;
        LocalDate date = null;
        try {
            date = LocalDate.parse(c.decField(body, "BillDate").trim(), APP_DATE);
        } catch (Exception ignored) {
            // no date, reported below
        }
        if (e == null) {
            message = "Employee not found";
        } else if (!open(s, e, "billEntry")) {
            message = "The bill entry is closed";
        } else if (!"Insert".equals(c.decField(body, "Mode"))) {
            message = "Only new bills can be entered";
        } else if (declaration(s, e.getString("empid"), currentFinancialYear()) == null
                || !declaration(s, e.getString("empid"), currentFinancialYear()).getJSONObject("components").has(code)) {
            message = "The component is not declared";
        } else if (billNo.isEmpty()) {
            message = "Please enter the bill number";
        } else if (date == null) {
            message = "Please enter the bill date";
        } else if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            message = "Please enter a valid bill amount";
        } else if (body.optString("BillCopy").trim().isEmpty()) {
            message = "Please attach the bill copy";
        } else {
            JSONArray bills = allBills(s);
            for (int i = 0; i < bills.length(); i++) {
                JSONObject bill = bills.getJSONObject(i);
                if (bill.getString("EmpId").equals(e.getString("empid")) && bill.getString("ComponentCode").equals(code)
                        && bill.getString("BillNo").equalsIgnoreCase(billNo)) {
                    message = "Bill number " + billNo + " is already submitted";
                }
            }
        }
        if (message != null) {
            c.reply(new JSONObject().put("Status", "0").put("strMessage", message));
            return;
        }
        JSONObject bill = new JSONObject().put("SlNo", String.valueOf(1000 + s.store("bills").length()))
                .put("EmpId", e.getString("empid")).put("ComponentCode", code).put("ComponentName", c.decField(body, "ComponentName"))
                .put("Month", c.decField(body, "Month")).put("Year", c.decField(body, "Year")).put("BillNo", billNo)
                .put("Billdate", date + SERVER_TIME).put("Amount", String.format(Locale.ROOT, "%.2f", Double.parseDouble(amount)))
                .put("ApprovedAmount", "").put("ProcessStatus", "Pending").put("ProcessedOn", "").put("Remarks", "")
                .put("FileName", "").put("FileType", c.decField(body, "FileExtension")).put("EntryFrom", c.decField(body, "EntryFrom"))
                .put("ScannedBillCopyULPath", "").put("BillCopy", body.getString("BillCopy"));
        s.store("bills").put(bill);
        c.reply(new JSONObject().put("Status", "1").put("strMessage", "Bill submitted"));
    }

    /**
     * One row a day from StartDate to EndDate ("dd-MMM-yyyy"): Leave on the employee's leave days,
     * Holiday, WeekOff on Saturdays and Sundays, else Present; [] when the range is not one.
     */
    private static void attendance(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = employee(s, c, body);
        JSONArray out = new JSONArray();
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(c.decField(body, "StartDate").trim(), APP_DATE);
            end = LocalDate.parse(c.decField(body, "EndDate").trim(), APP_DATE);
        } catch (Exception none) {
            c.reply(out);
            return;
        }
        if (e != null) {
            JSONArray leaves = data(s).getJSONObject("leaves").optJSONArray(e.getString("empid"));
            JSONArray holidays = data(s).getJSONArray("holidays");
            for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                String status = "Present";
                if (leaves != null && leaves.toList().contains(day.toString())) {
                    status = "Leave";
                } else if (holidays.toList().contains(day.toString())) {
                    status = "Holiday";
                } else if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                    status = "WeekOff";
                }
                out.put(new JSONObject().put("EmpId", e.getString("empid")).put("AttendanceDate", day + SERVER_TIME).put("Status", status));
            }
        }
        c.reply(out);
    }
}
