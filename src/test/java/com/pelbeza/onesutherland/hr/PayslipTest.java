package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.activities.PayslipActivity;
import com.pelbeza.onesutherland.activities.PayslipPHActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Payslips: the last three published months, each opening as a PDF; the empty state. */
@RunWith(RobolectricTestRunner.class)
public class PayslipTest {

    private static String pdfOf(Intent intent) {
        assertEquals(PDFViewer.class.getName(), intent.getComponent().getClassName());
        return new String(intent.getByteArrayExtra("pdf_array"), StandardCharsets.ISO_8859_1);
    }

    /** The month still in process is left out; a payslip opens with the employee's pay worked out. */
    @Test
    public void lastThreeMonthsOpenAsPdf() {
        PayslipActivity payslips = HrDriver.open("asha.rao", "pay_slip1", PayslipActivity.class);
        RecyclerView list = payslips.findViewById(R.id.recyclerView);
        HrDriver.tapRow(list, 3, 0);
        assertTrue(AppDriver.visibleText(list).matches("(Payslip - \\w{3} \\d{4}\\nPayslip_100234_\\d{4}-\\d\\d\\.pdf\\n){3}"));
        Intent open = AppDriver.nextStarted();
        String pdf = pdfOf(open);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Asha Rao 100234, Team Lead)") && pdf.contains("(Net pay: INR 57800)"));
        assertTrue(open.getStringExtra("file_name").matches("Payslip_100234_\\d{4}-\\d\\d"));
    }

    /** The Philippine screen lists its own payslips; an employee with none sees "No Payslip found". */
    @Test
    public void philippinePayslipsAndNone() {
        PayslipPHActivity payslips = HrDriver.open("miguel.santos", "pay_slip_phl", PayslipPHActivity.class);
        HrDriver.tapRow(payslips.findViewById(R.id.recyclerView), 3, 2);
        assertTrue(pdfOf(AppDriver.nextStarted()).contains("(Net pay: PHP 24875)"));

        PayslipActivity none = HrDriver.open("kerry.brown", "pay_slip1", PayslipActivity.class);
        AppDriver.waitForText(none, "No Payslip found");
        assertEquals(View.VISIBLE, none.findViewById(R.id.noBills).getVisibility());
    }
}
