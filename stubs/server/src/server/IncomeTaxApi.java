package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.TreeSet;

/**
 * Backend replacement, income-tax area: the declaration's lock status, the regime with PAN,
 * Aadhaar and link proof, the deduction amounts by component (80C, 80D and the others), the
 * rent receipts of the financial year's months, housing-loan interest and loss on house
 * property, and the two information pages. Declarations and components come from
 * incometax.json; what the app saves is kept on the declaration in memory. Request values
 * arrive encoded (Base64 of UTF-8), answers are plain.
 */
final class IncomeTaxApi {
    private static final String PAN = "[A-Z]{5}[0-9]{4}[A-Z]";

    private IncomeTaxApi() {
    }

    static void register(StubServer s) {
        s.route("TaxDeclaration/TaxDeclarationLockStatus", c -> lockStatus(s, c));
        s.route("TaxDeclaration/DeclarationOption", c -> declarationOption(s, c));
        s.route("TaxDeclaration/EmployeeDetail", c -> employeeDetail(s, c));
        s.route("TaxDeclaration/UpdateDeclarationOption", c -> updateDeclarationOption(s, c));
        s.route("TaxDeclaration/EightyCDetails", c -> eightyCDetails(s, c));
        s.route("TaxDeclaration/UpdateEightyC", c -> updateEightyC(s, c));
        s.route("TaxDeclaration/HRADetail", c -> hraDetail(s, c));
        s.route("TaxDeclaration/UpdateHRA", c -> updateHra(s, c));
        s.route("TaxDeclaration/HousingLoanDetail", c -> housingLoanDetail(s, c));
        s.route("TaxDeclaration/UpdateHousingLoan", c -> updateHousingLoan(s, c));
        s.route("TaxDeclaration/LossOnHousingDetail", c -> lossDetail(s, c));
        s.route("TaxDeclaration/UpdateLossOnProperty", c -> updateLoss(s, c));
        for (String page : new String[]{"txAdhaarFAQ.html", "txNewRegime.html"}) {
            s.route("incometax/" + page, c -> c.reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>"
                    + tax(s).getJSONObject("pages").getString(page) + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static JSONObject tax(StubServer s) {
        return (JSONObject) s.data("incometax.json");
    }

    /** The declaration of the active employee whose encoded EmpId the body carries, or null. */
    private static JSONObject declaration(StubServer s, Call c, JSONObject body) {
        String empId = c.decField(body, "EmpId");
        JSONObject e = s.employee("empid", empId);
        if (e == null || !LoginApi.active(e)) {
            return null;
        }
        JSONArray all = tax(s).getJSONArray("declarations");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("EmpId").equals(empId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** As declaration, and only when the body's DecSlCode is that declaration's. */
    private static JSONObject declaration(StubServer s, Call c, JSONObject body, String decSlCode) {
        JSONObject d = declaration(s, c, body);
        return d != null && d.getString("DecSlCode").equals(c.decField(body, decSlCode)) ? d : null;
    }

    private static JSONObject result(String status, String message) {
        return new JSONObject().put("Status", status).put("strMessage", message);
    }

    private static void lockStatus(StubServer s, Call c) throws Exception {
        JSONObject d = declaration(s, c, c.json());
        c.reply(new JSONArray().put(d == null ? new JSONObject().put("Status", "Closed").put("OptionSelection", "close")
                : new JSONObject().put("Status", d.getString("Status")).put("OptionSelection", d.getString("OptionSelection"))));
    }

    private static void declarationOption(StubServer s, Call c) throws Exception {
        JSONObject d = declaration(s, c, c.json());
        JSONArray out = new JSONArray();
        if (d != null) {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"PAN", "AdhaarNo", "ProofFile", "FileName", "FileType", "LinkDeclarationStatus",
                    "TaxOption", "DeclaredOn", "isImageUpload"}) {
                row.put(key, d.opt(key));
            }
            out.put(row.put("UploadedFile", d.opt("FileName")));
        }
        c.reply(out);
    }

    /** The employee's record with the PAN and Aadhaar last declared, else those of the employee file. */
    private static void employeeDetail(StubServer s, Call c) throws Exception {
        JSONObject d = declaration(s, c, c.json());
        JSONArray out = new JSONArray();
        if (d != null) {
            JSONObject e = s.employee("empid", d.getString("EmpId"));
            JSONObject a = e.getJSONObject("address");
            StringBuilder address = new StringBuilder();
            for (String key : new String[]{"Address1", "Address2", "City", "State", "Postal"}) {
                if (!a.optString(key).isEmpty()) {
                    address.append(address.length() > 0 ? ", " : "").append(a.getString(key));
                }
            }
            out.put(new JSONObject().put("Name", e.getString("name")).put("EmpId", e.getString("empid"))
                    .put("Gender", e.optString("gender")).put("DOJ", e.optString("doj")).put("DOB", e.optString("dob"))
                    .put("PANNo", orNull(d.isNull("PAN") ? e.optString("pan") : d.getString("PAN")))
                    .put("AdhaarNo", orNull(d.isNull("AdhaarNo") ? e.optString("aadhaar") : d.getString("AdhaarNo")))
                    .put("Address", address.toString()).put("Place", a.optString("City"))
                    .put("DecDate", d.getString("DecDate")).put("IsDecOpen", d.getString("Status").equalsIgnoreCase("open") ? "Y" : "N")
                    .put("OptionType", d.getString("TaxOption")).put("DecSlCode", d.getString("DecSlCode")));
        }
        c.reply(out);
    }

    private static Object orNull(String value) {
        return value.isEmpty() ? JSONObject.NULL : value;
    }

    /** Checks and keeps the regime, PAN, Aadhaar and the link proof (kept from before when none is sent). */
    private static void updateDeclarationOption(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body);
        String pan = c.decField(body, "PAN");
        String aadhaar = c.decField(body, "AdhaarNo");
        String option = c.decField(body, "TaxOption").toUpperCase(Locale.ROOT);
        String proof = body.optString("ProofFile").replaceAll("\\s", "");
        byte[] file = proof.isEmpty() || proof.equals("null") ? new byte[0] : Base64.getDecoder().decode(proof);
        String error = d == null ? "No open income tax declaration for this employee"
                : !d.getString("OptionSelection").equalsIgnoreCase("open") ? "The tax regime can no longer be changed"
                : !pan.matches(PAN) ? "Please enter valid Pan number"
                : !aadhaar.matches("[0-9]{12}") ? "Please enter valid Aadhaar number"
                : !option.equals("NEW") && !option.equals("EXISTING") ? "Please select Regime"
                : file.length == 0 && !d.optString("isImageUpload").equals("Y") ? "Please upload the Aadhaar PAN link proof"
                : file.length > 2 * 1024 * 1024 ? "The proof must be at most 2 MB" : null;
        if (error != null) {
            c.reply(result("0", error));
            return;
        }
        if (file.length > 0) {
            d.put("ProofFile", proof).put("FileName", c.decField(body, "FileName")).put("FileType", c.decField(body, "FileType"))
                    .put("isImageUpload", "Y");
        }
        d.put("PAN", pan).put("AdhaarNo", aadhaar).put("TaxOption", option).put("LinkDeclarationStatus", "Y")
                .put("DeclaredOn", LocalDateTime.now().withNano(0).toString());
        c.reply(result("1", "Saved: " + (option.equals("NEW") ? "new" : "existing") + " regime, PAN " + pan + " linked to Aadhaar ending "
                + aadhaar.substring(8)));
    }

    /** One row per stored amount of each component, or one row with amount 0 for a component without. */
    private static void eightyCDetails(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body, "DecSlCode");
        JSONArray out = new JSONArray();
        JSONArray components = tax(s).getJSONArray("components");
        for (int i = 0; d != null && i < components.length(); i++) {
            JSONObject k = components.getJSONObject(i);
            String code = k.getString("ComponentCode");
            JSONArray amounts = d.getJSONObject("amounts").optJSONArray(code, new JSONArray().put("0"));
            for (int j = 0; j < amounts.length(); j++) {
                out.put(new JSONObject().put("EmpId", d.getString("EmpId")).put("DecSlCode", d.getString("DecSlCode"))
                        .put("DecDetailSlCode", d.getString("DecSlCode") + String.format("%02d", Integer.parseInt(code)))
                        .put("ComponentCode", code).put("ComponentName", k.getString("ComponentName"))
                        .put("ReferenceNo", k.getString("Section")).put("Amount", amounts.getString(j)));
            }
        }
        c.reply(out);
    }

    /** Replaces the declared amounts with those sent and answers the totals by section. */
    private static void updateEightyC(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body, "DecSlCode");
        if (d == null || !d.getString("TaxOption").equals("EXISTING")) {
            c.reply(result("0", d == null ? "No open income tax declaration for this employee"
                    : "Deductions are declared under the existing regime only"));
            return;
        }
        JSONObject sections = new JSONObject();
        JSONObject amounts = new JSONObject();
        JSONArray rows = body.getJSONArray("UpdateEightyC");
        for (int i = 0; i < rows.length(); i++) {
            String code = c.decField(rows.getJSONObject(i), "ComponentCode");
            String amount = c.decField(rows.getJSONObject(i), "Amount");
            JSONObject k = component(s, code);
            BigDecimal value = number(amount);
            if (k == null || value == null || value.signum() < 0) {
                c.reply(result("0", k == null ? "Unknown component " + code : "Invalid amount " + amount + " for " + k.getString("ComponentName")));
                return;
            }
            if (value.signum() > 0) {
                amounts.append(code, amount);
                sections.put(k.getString("Section"), value.add(sections.has(k.getString("Section"))
                        ? (BigDecimal) sections.get(k.getString("Section")) : BigDecimal.ZERO));
            }
        }
        d.put("amounts", amounts);
        StringJoiner message = new StringJoiner(", ", "Declared ", "").setEmptyValue("Declared no deductions");
        for (String section : new TreeSet<>(sections.keySet())) {
            message.add(section + " Rs." + ((BigDecimal) sections.get(section)).stripTrailingZeros().toPlainString());
        }
        c.reply(result("1", message.toString()));
    }

    private static JSONObject component(StubServer s, String code) {
        JSONArray components = tax(s).getJSONArray("components");
        for (int i = 0; i < components.length(); i++) {
            if (components.getJSONObject(i).getString("ComponentCode").equals(code)) {
                return components.getJSONObject(i);
            }
        }
        return null;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The rent of each month of the current financial year (April to March), blank until saved. */
    private static void hraDetail(StubServer s, Call c) throws Exception {
        JSONObject d = declaration(s, c, c.json(), "DecSlCode");
        c.reply(d == null ? new JSONArray() : months(d));
    }

    private static JSONArray months(JSONObject d) {
        if (!d.has("hra")) {
            LocalDate month = LocalDate.now().withDayOfMonth(1);
            month = month.minusMonths((month.getMonthValue() + 8) % 12);
            JSONArray rows = new JSONArray();
            for (int i = 0; i < 12; i++, month = month.plusMonths(1)) {
                rows.put(new JSONObject().put("EmpId", d.getString("EmpId")).put("DecSlCode", d.getString("DecSlCode"))
                        .put("DecDetailSlCode", d.getString("DecSlCode") + "3" + String.format("%02d", i + 1))
                        .put("ComponentCode", "3").put("Period", month.format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH)))
                        .put("RentalAmount", JSONObject.NULL).put("ResidentialAddress", JSONObject.NULL)
                        .put("LandLordName", JSONObject.NULL).put("LandLordAddress", JSONObject.NULL).put("LandLordPAN", JSONObject.NULL));
            }
            d.put("hra", rows);
        }
        return d.getJSONArray("hra");
    }

    /** Checks every month sent (whole rent, landlord PAN above Rs.8333 a month) and keeps them. */
    private static void updateHra(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body, "DecSlCode");
        JSONObject e = d == null ? null : s.employee("empid", d.getString("EmpId"));
        if (d == null || !e.getString("ntid").equalsIgnoreCase(c.decField(body, "NTLoginId"))) {
            c.reply(result("0", d == null ? "No open income tax declaration for this employee" : "The NT login is not this employee's"));
            return;
        }
        JSONArray stored = months(d);
        JSONArray rows = body.getJSONArray("UpdateHRA");
        JSONObject[] targets = new JSONObject[rows.length()];
        long total = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            for (int j = 0; j < stored.length(); j++) {
                if (stored.getJSONObject(j).getString("DecDetailSlCode").equals(c.decField(row, "DecDetailSlCode"))) {
                    targets[i] = stored.getJSONObject(j);
                }
            }
            String rent = c.decField(row, "RentalAmount");
            String pan = c.decField(row, "LandLordPAN");
            String period = c.decField(row, "Period");
            String error = targets[i] == null ? "Unknown month " + period
                    : !rent.matches("[0-9]{1,9}") ? "Please enter the rent of " + period + " in whole rupees"
                    : Long.parseLong(rent) > 8333 && pan.isEmpty() ? "LandLord PAN is mandatory for " + period
                    : !pan.isEmpty() && !pan.matches(PAN) ? "Please enter valid LandLord PAN no for " + period : null;
            if (error != null) {
                c.reply(result("0", error));
                return;
            }
            total += Long.parseLong(rent);
        }
        for (int i = 0; i < rows.length(); i++) {
            for (String key : new String[]{"RentalAmount", "ResidentialAddress", "LandLordName", "LandLordAddress", "LandLordPAN"}) {
                targets[i].put(key, c.decField(rows.getJSONObject(i), key));
            }
        }
        c.reply(result("1", "Rent receipts saved: " + rows.length() + " months, total rent Rs." + total));
    }

    private static void housingLoanDetail(StubServer s, Call c) throws Exception {
        JSONObject d = declaration(s, c, c.json(), "DecSlCode");
        c.reply(d == null ? new JSONArray() : loans(d));
    }

    /** The saved loans, or one blank loan that carries the declaration's codes. */
    private static JSONArray loans(JSONObject d) {
        if (!d.has("loans")) {
            d.put("loans", new JSONArray().put(new JSONObject().put("EmpId", d.getString("EmpId"))
                    .put("DecSlCode", d.getString("DecSlCode")).put("DecDetailSlCode", d.getString("DecSlCode") + "17")
                    .put("ComponentCode", "17").put("InterestAmount", JSONObject.NULL).put("PropertyAddress", JSONObject.NULL)
                    .put("LenderName", JSONObject.NULL).put("LenderAddress", JSONObject.NULL).put("LoanNo", JSONObject.NULL)
                    .put("LenderPAN", JSONObject.NULL)));
        }
        return d.getJSONArray("loans");
    }

    /** Replaces the saved loans with those sent, after checking each one's interest and lender PAN. */
    private static void updateHousingLoan(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body, "DecSlCode");
        if (d == null) {
            c.reply(result("0", "No open income tax declaration for this employee"));
            return;
        }
        JSONArray rows = body.getJSONArray("UpdateHousingLoan");
        JSONArray saved = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject loan = new JSONObject().put("EmpId", d.getString("EmpId")).put("DecSlCode", d.getString("DecSlCode"))
                    .put("DecDetailSlCode", d.getString("DecSlCode") + "17").put("ComponentCode", "17");
            for (String key : new String[]{"InterestAmount", "PropertyAddress", "LenderName", "LenderAddress", "LoanNo", "LenderPAN"}) {
                loan.put(key, c.decField(row, key).trim());
            }
            BigDecimal interest = number(loan.getString("InterestAmount"));
            if (interest == null || interest.signum() < 0 || !loan.getString("LenderPAN").matches(PAN)) {
                c.reply(result("0", (interest == null || interest.signum() < 0 ? "Please enter a valid interest amount"
                        : "Please enter valid PAN no") + " for loan " + (i + 1)));
                return;
            }
            total = total.add(interest);
            saved.put(loan);
        }
        d.put("loans", saved);
        c.reply(result("1", "Saved " + saved.length() + " housing loan" + (saved.length() == 1 ? "" : "s")
                + ", total interest Rs." + total.stripTrailingZeros().toPlainString()));
    }

    /** The saved properties (RowId -1) or the one of that RowId; a blank one until the first save. */
    private static void lossDetail(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body, "DecSlCode");
        JSONArray rows = d == null ? new JSONArray() : properties(s, d);
        JSONArray out = new JSONArray();
        String rowId = c.decField(body, "RowId");
        for (int i = 0; i < rows.length(); i++) {
            if (rowId.equals("-1") || rows.getJSONObject(i).getString("RowId").equals(rowId)) {
                out.put(rows.getJSONObject(i));
            }
        }
        c.reply(out);
    }

    private static final String[] AMOUNTS = {"RentalIncome", "MunicipalTax", "NetRental", "Repair", "Premium", "HousingLoan",
            "IncomeOrLossOnLetout", "IntPaidDuringConstruction", "Total"};
    private static final String[] TEXTS = {"OwnerName", "PropertyAddress", "LenderName", "LenderAddress", "LoanNo", "LenderPAN",
            "FillingDate", "FillingPlace"};

    private static JSONArray properties(StubServer s, JSONObject d) {
        if (!d.has("losses")) {
            JSONObject e = s.employee("empid", d.getString("EmpId"));
            JSONObject row = new JSONObject().put("DetSlCode", d.getString("DecSlCode") + "28").put("DecSlCode", d.getString("DecSlCode"))
                    .put("EmpId", d.getString("EmpId")).put("FinancialYear", financialYear())
                    .put("OwnerPAN", orNull(d.isNull("PAN") ? e.optString("pan") : d.getString("PAN"))).put("RowId", "0");
            for (String key : AMOUNTS) {
                row.put(key, "0");
            }
            for (String key : TEXTS) {
                row.put(key, JSONObject.NULL);
            }
            d.put("losses", new JSONArray().put(row));
        }
        return d.getJSONArray("losses");
    }

    private static String financialYear() {
        LocalDate now = LocalDate.now();
        int start = now.getMonthValue() >= 4 ? now.getYear() : now.getYear() - 1;
        return start + "-" + (start + 1);
    }

    /**
     * Keeps one property at its RowId (RowId 0 starts a new set), with its net rent, deductions and
     * income or loss worked out from the amounts sent.
     */
    private static void updateLoss(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject d = declaration(s, c, body, "DecSlCode");
        JSONArray rows = d == null ? null : properties(s, d);
        if (d == null || !rows.getJSONObject(0).getString("DetSlCode").equals(c.decField(body, "DetSlCode"))) {
            c.reply(result("0", "No open income tax declaration for this employee"));
            return;
        }
        String rowId = c.decField(body, "RowId");
        JSONObject row = new JSONObject().put("DetSlCode", c.decField(body, "DetSlCode")).put("DecSlCode", d.getString("DecSlCode"))
                .put("EmpId", d.getString("EmpId")).put("FinancialYear", c.decField(body, "FinancialYear"))
                .put("OwnerPAN", c.decField(body, "OwnerPAN")).put("RowId", rowId);
        for (String key : TEXTS) {
            row.put(key, c.decField(body, key));
        }
        BigDecimal[] v = new BigDecimal[AMOUNTS.length];
        for (int i = 0; i < AMOUNTS.length; i++) {
            v[i] = number(c.decField(body, AMOUNTS[i]));
            if (v[i] == null) {
                c.reply(result("0", "Please enter a valid amount for " + AMOUNTS[i]));
                return;
            }
        }
        String error = !rowId.matches("[0-9]{1,3}") || Integer.parseInt(rowId) > rows.length() ? "Unknown property " + rowId
                : !row.getString("LenderPAN").matches(PAN) ? "Please enter valid pan number" : null;
        if (error != null) {
            c.reply(result("0", error));
            return;
        }
        BigDecimal net = v[0].subtract(v[1]);
        BigDecimal deductions = v[3].add(v[4]).add(v[5]).add(v[7]);
        BigDecimal income = net.subtract(deductions);
        for (int i = 0; i < AMOUNTS.length; i++) {
            row.put(AMOUNTS[i], (i == 2 ? net : i == 6 ? income : i == 8 ? deductions : v[i]).stripTrailingZeros().toPlainString());
        }
        int index = Integer.parseInt(rowId);
        if (index == 0) {
            while (rows.length() > 1) {
                rows.remove(rows.length() - 1);
            }
        }
        rows.put(index, row);
        c.reply(result("1", "Property " + (index + 1) + " saved: net rent Rs." + row.getString("NetRental") + ", deductions Rs."
                + row.getString("Total") + ", " + (income.signum() < 0 ? "loss" : "income") + " Rs." + income.abs().stripTrailingZeros().toPlainString()));
    }
}
