/*
 * Fixes the exact text formats and checks in IOUtils and Utils: Base64 encoding, server timestamps
 * turned into stored forms and day keys, day headers, bill dates, financial years, and PAN and
 * email validation. Each test compares fixed inputs with literal expected strings. The only
 * exception is the day headers for today and yesterday, which are built from the device clock.
 */
package com.pelbeza.onesutherland.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Rules the identity fields, notification lists, bill dates and tax forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateAndEncodingRulesTest {

    /** Identity fields are standard Base64 of UTF-8, as the server decodes them. */
    @Test
    public void encodingIsBase64OfUtf8AndReversible() {
        // The non-ASCII letter makes the comparison fail if any charset other than UTF-8 is used.
        String text = "Zoë 12345";
        String encoded = IOUtils.encodeString(text);
        assertEquals(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), encoded);
        assertEquals(text, IOUtils.decodeString(encoded));
        // Utils.encrypt must give exactly the same Base64 text as encodeString.
        assertEquals(encoded, Utils.encrypt(text));
        assertEquals("", Utils.encrypt(""));
        // A null input decodes to an empty string instead of throwing.
        assertEquals("", IOUtils.decodeString(null));
    }

    /** Server times become the stored form, whose day keys sort as text and name today and yesterday. */
    @Test
    public void notificationTimesGiveSortableDayKeysAndHeaders() {
        Context context = RuntimeEnvironment.getApplication();
        // Both the space form and the T form of a server time become day-month-year hours:minutes,
        // with the seconds dropped.
        assertEquals("14-05-2021 10:30", IOUtils.getDate("2021-05-14 10:30:00"));
        assertEquals("01-05-2021 10:00", IOUtils.getDate("2021-05-01T10:00:00"));
        String may = IOUtils.getFormattedDate(context, IOUtils.getDate("2021-05-14 10:30:00"));
        String december = IOUtils.getNotificationFormattedDate(context, "09-12-2020 23:59");
        assertEquals("2021-05-14", may);
        // Day keys put the year first, so text order matches date order; in the stored form,
        // "01-06-2021" would sort before "14-05-2021".
        assertTrue(december.compareTo(may) < 0);
        assertEquals("2021-06-01", IOUtils.getFormattedDate(context, "2021-06-01T00:00:00"));

        // Keys are built with the same year-first digit pattern that getDayHeader expects.
        SimpleDateFormat key = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        assertEquals("Today", IOUtils.getDayHeader(key.format(day.getTime())));
        // Calendar.add moves across month and year boundaries, so on 1 January this gives 31
        // December of the year before.
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Yesterday", IOUtils.getDayHeader(key.format(day.getTime())));
        // Any other day shows the day, the full month name and the year.
        assertEquals("14 May 2021", IOUtils.getDayHeader(may));
    }

    /** A bill's server date is shown in the typed form and read back to its month and year. */
    @Test
    public void serverDatesRoundTripThroughTheShownForm() {
        // The day has no leading zero and the month is abbreviated.
        String shown = Utils.getDateFromServerDate("2021-04-05T00:00:00");
        assertEquals("5-Apr-2021", shown);
        Calendar read = Calendar.getInstance();
        // The shown form is parsed back, and only the month and year are checked.
        read.setTime(Utils.getDateFromInput(shown));
        assertEquals(Calendar.APRIL, read.get(Calendar.MONTH));
        assertEquals(2021, read.get(Calendar.YEAR));
        // The time and offset are dropped, leaving a year-first key that sorts correctly across a
        // year boundary.
        assertEquals("2021-04-01", Utils.getDateForIncrementLetter("2021-04-01T10:00:00+00:00"));
        assertTrue(Utils.getDateForIncrementLetter("2020-12-31T10:00:00+00:00")
                .compareTo(Utils.getDateForIncrementLetter("2021-04-01T10:00:00+00:00")) < 0);
    }

    /** The financial year turns over on 1 April. */
    @Test
    public void financialYearRunsFromAprilToMarch() {
        // Calendar months are zero-based constants, and 31 March 2022 still belongs to the year
        // that began in April 2021.
        assertEquals("2021-2022", Utils.getFinancialYear(new GregorianCalendar(2022, Calendar.MARCH, 31)));
        assertEquals("2022-2023", Utils.getFinancialYear(new GregorianCalendar(2022, Calendar.APRIL, 1)));
    }

    @Test
    public void panAndEmailChecks() {
        // A valid PAN is five capital letters, four digits and one capital letter; the next three
        // inputs fail because of lowercase letters, a digit in fifth place and a digit at the end.
        assertTrue(Utils.isValidPanCardNo("ABCDE1234F"));
        assertFalse(Utils.isValidPanCardNo("abcde1234f"));
        assertFalse(Utils.isValidPanCardNo("ABCD1234FG"));
        assertFalse(Utils.isValidPanCardNo("ABCDE12345"));
        assertTrue(IOUtils.isValidEmail("jane.doe@example.com"));
        assertFalse(IOUtils.isValidEmail("jane.doe@"));
        // Empty input is rejected, as is an address with nothing after the at sign.
        assertFalse(IOUtils.isValidEmail(""));
    }
}
