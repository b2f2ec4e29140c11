/*
 * Produces a PDF claim form for a list of submitted bills of one pay component and returns the
 * written file, or null on any failure. createPDF names the file after the first bill's component
 * name via createPdfFile. It then builds, in order, a logo, a component heading, an employee
 * table, a five-column bill table padded to fifteen rows with a declaration and an approved total
 * beneath, and a closing note. Employee details and the date come from Utility and IOUtils calls
 * on the context. The static cell factories fix the font, alignment, padding and borders of each
 * kind of cell, and a spinner dialog shows for the length of the call.
 */
package com.pelbeza.onesutherland.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelbeza.onesutherland.model.SubmittedBills;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BillGenerator {


    Context context;
    String componentTitle;
    public BillGenerator(Context c, String componenttitle){
        context = c;
        componentTitle = componenttitle;
    }


    /**
     * Yields <external storage>/OneSutherland/PDF_<billName>_.pdf and makes the folder if needed,
     * e.g. "Fuel_Allowance" gives PDF_Fuel_Allowance_.pdf. The same component name always maps to
     * the same file, so a later call writes over the earlier one. Returns null if any step throws.
     */
    private File createPdfFile(String billName) {
        File pdfFile = null;
        try {
            // Create the PDF file name
            String pdfFileName = "PDF_"+ billName + "_";

            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/OneSutherland");
            if(!storageDir.exists()){
                storageDir.mkdirs();
            }

            pdfFile = new File(storageDir.getAbsolutePath()+"/"+ pdfFileName + ".pdf");
            if (!pdfFile.exists()) {
                pdfFile.createNewFile();
            }

        } catch (Exception io) {
            io.printStackTrace();
            return null;
        }

        return pdfFile;
    }

    /**
     * year and month are printed as given. An empty list makes get(0) throw, which lands in the
     * catch and returns null. A null from createPdfFile does the same once FileOutputStream
     * receives it.
     */
    public File createPDF(ArrayList<SubmittedBills> submittedBills,String year, String month){
        ProgressDialog progressDialog = null;
        try{
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Spaces become underscores only in the file name; the heading below keeps the
            // original name.
            File pdfFile = this.createPdfFile(submittedBills.get(0).ComponentName.replace(" ","_"));
            OutputStream file = new FileOutputStream(pdfFile);

            Document document = new Document();


            // Binds the document to the output stream. This must happen before document.open for
            // any content to be written.
            PdfWriter.getInstance(document, file);


            InputStream ims = context.getAssets().open("logo.png");

            // The logo asset is copied into memory in 8 KB chunks because Image.getInstance is
            // given the whole byte array.
            byte[] bytes = new byte[8192];
            int length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while((length = ims.read(bytes)) != -1){
                bos.write(bytes, 0, length);
            }
            ims.close();

            Image image = Image.getInstance(bos.toByteArray());

            // Fixed at 270 by 100 points whatever the logo's own aspect ratio.
            image.scaleAbsolute(270, 100);
            image.setAlignment(Image.ALIGN_CENTER);

            FontSelector descselector = new FontSelector();
            Font desc = FontFactory.getFont(FontFactory.TIMES_ROMAN,13, Font.BOLD);
            descselector.addFont(desc);
            Phrase descphrase= descselector.process("Choice Pay Component : "+submittedBills.get(0).ComponentName);

            // Four columns hold label/value pairs two at a time, with widths 2:3:2:3. The twelve
            // cells fill three rows, e.g. Emp Name | name | Emp ID | id.
            PdfPTable irhTable = new PdfPTable(4);
            irhTable.setWidthPercentage(100f);
            irhTable.setWidths(new float[]{2, 3, 2, 3});
            irhTable.setSpacingBefore(30);

            irhTable.addCell(BillGenerator.getUserHeaderCell("Emp Name"));
            irhTable.addCell(BillGenerator.getUserHeaderCell(Utility.getEmpName(context)));
            irhTable.addCell(BillGenerator.getUserHeaderCell("Emp ID"));
            irhTable.addCell(BillGenerator.getUserHeaderCell(Utility.getEmpID(context)));
            irhTable.addCell(BillGenerator.getUserHeaderCell("Grade"));
            irhTable.addCell(BillGenerator.getUserHeaderCell(Utility.getEmployeeLevel(context)));
            irhTable.addCell(BillGenerator.getUserHeaderCell("Location"));
            irhTable.addCell(BillGenerator.getUserHeaderCell(Utility.getFacility(context)));
            irhTable.addCell(BillGenerator.getUserHeaderCell("Year"));
            irhTable.addCell(BillGenerator.getUserHeaderCell(year));
            irhTable.addCell(BillGenerator.getUserHeaderCell("Month"));
            irhTable.addCell(BillGenerator.getUserHeaderCell(month));


            // Columns in the ratio 1:5:2:2:2, so out of twelve parts the serial number gets one
            // and the bill number gets five.
            PdfPTable irdTable = new PdfPTable(5);
            irdTable.setWidthPercentage(100f);
            irdTable.setWidths(new float[]{1, 5, 2, 2,2});
            irdTable.setSpacingBefore(30);

            irdTable.addCell(BillGenerator.getBillHeaderCell("Sl #"));
            irdTable.addCell(BillGenerator.getBillHeaderCell("Bill #"));
            irdTable.addCell(BillGenerator.getBillHeaderCell("Bill Date"));
            irdTable.addCell(BillGenerator.getBillHeaderCell("Bill Amount"));
            irdTable.addCell(BillGenerator.getBillHeaderCell("Approved Amount"));

            double approvedcash = 0;
            for(int i=0; i < submittedBills.size();i++){
                // Serial numbers start at 1, not 0.
                irdTable.addCell(BillGenerator.getBillRowCell(""+(i+1)));
                irdTable.addCell(BillGenerator.getBillRowCell(submittedBills.get(i).BillNo));
                irdTable.addCell(BillGenerator.getBillRowCell(submittedBills.get(i).Billdate));
                irdTable.addCell(BillGenerator.getBillRowCell(submittedBills.get(i).Amount));
                try{
                    String appamt = submittedBills.get(i).approvedAmount;

                    // Only a real non-zero amount is summed and shown. Null, empty, the text
                    // "null" and exactly "0.00" print "-" instead. Other zero forms such as "0"
                    // still parse and add nothing.
                    if(appamt != null && !appamt.equals("") && !appamt.equalsIgnoreCase("null")  && !appamt.equalsIgnoreCase("0.00")){
                        // If parsing throws, the sum is untouched because the addition never
                        // completes.
                        approvedcash = approvedcash + Double.parseDouble(appamt);

                        irdTable.addCell(BillGenerator.getBillRowCell(submittedBills.get(i).approvedAmount));
                    }else{
                        irdTable.addCell(BillGenerator.getBillRowCell("-"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // An amount that is not a number still fills the row's fifth cell, as given.
                    irdTable.addCell(BillGenerator.getBillRowCell(submittedBills.get(i).approvedAmount));
                }

            }

            // Pads the table to at least fifteen rows: 4 bills give 11 blank rows, and 15 or more
            // bills give none.
            int emptyrows = 15 - submittedBills.size();

            if(emptyrows > 0){
                for(int l=0; l < emptyrows; l++) {

                    irdTable.addCell(BillGenerator.getBillRowCell(" "));
                    irdTable.addCell(BillGenerator.getBillRowCell(""));
                    irdTable.addCell(BillGenerator.getBillRowCell(""));
                    irdTable.addCell(BillGenerator.getBillRowCell(""));
                    irdTable.addCell(BillGenerator.getBillRowCell(""));

                }
            }

            // Declaration block, nested as a single cell that spans three of the bill table's five
            // columns.
            PdfPTable subjectTable = new PdfPTable(1);
            subjectTable.setWidthPercentage(100f);

            subjectTable.addCell(BillGenerator.getAccountsCell(" "));
            subjectTable.addCell(BillGenerator.getAccountsCell("Location :  "+Utility.getFacility(context)));
            // The date printed is the day of generation from IOUtils, not a bill date.
            subjectTable.addCell(BillGenerator.getAccountsCell("Date : "+IOUtils.getCurrentDate(context)));
            subjectTable.addCell(BillGenerator.getAccountsCell("I "+Utility.getEmpName(context)+" State the above information / Bills are True and Correct."));
            PdfPCell cell = new PdfPCell(subjectTable);
            cell.setColspan(3);
            cell.setPadding(1f);
            irdTable.addCell(cell);

            // Total block, nested the same way as the declaration and also spanning three columns.
            // The label cell has no right border and the value cell no left one, so the two read
            // as one box.
            PdfPTable accountTable = new PdfPTable(1);
            accountTable.setWidthPercentage(100f);

            accountTable.addCell(BillGenerator.getAccountsCell("Approved Total "));
            // Rounded to cents and printed as a Java double, so 1500 shows as "1500.0" and 1500.5 as
            // "1500.5", and 0.1 + 0.2 as "0.3".
            accountTable.addCell(BillGenerator.getAccountsCellR(""+(Math.round(approvedcash * 100) / 100.0)));

            PdfPCell cell2 = new PdfPCell(accountTable);
            cell2.setColspan(3);
            irdTable.addCell(cell2);

            PdfPTable descriptionTable = new PdfPTable(1);
            descriptionTable.setWidthPercentage(100f);
            descriptionTable.addCell(getdescCell(" "));
            descriptionTable.addCell(getdescCell("Note : Back as proof for Claim with this form."));


            // Every table is built before open, and the order of the add calls below sets their
            // order on the page.
            document.open();

            document.add(image);

            document.add(descphrase);

            document.add(irhTable);
            document.add(irdTable);
            document.add(descriptionTable);
            // Closing the document writes out the PDF, and only after that is the stream closed.
            document.close();

            file.close();

            System.out.println("Pdf created successfully..");
            // The dialog is dismissed on both the success path and the failure path.
            progressDialog.dismiss();
            return pdfFile;
        }catch(Exception e){
            progressDialog.dismiss();
            e.printStackTrace();
            return null;
        }

    }
    public static void setHeader(){

    }
    public static PdfPCell getIRHCell(String text, int alignment) {
        FontSelector selector = new FontSelector();
        Font irhFont= FontFactory.getFont(FontFactory.HELVETICA, 16);

        selector.addFont(irhFont);
        Phrase phrase= selector.process(text);


        PdfPCell cell = new PdfPCell(phrase);
        cell.setPadding(5);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    public static PdfPCell getIRDCell(String text) {
        PdfPCell cell = new PdfPCell(new Paragraph(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);
        cell.setBorderColor(BaseColor.LIGHT_GRAY);
        return cell;
    }
    /**
     * Grey 11-point Helvetica, centred, for the bill table's column titles.
     */
    public static PdfPCell getBillHeaderCell(String text) {
        FontSelector selector = new FontSelector();
        Font font= FontFactory.getFont(FontFactory.HELVETICA, 11);
        font.setColor(BaseColor.GRAY);
        selector.addFont(font);
        Phrase phrase= selector.process(text);
        PdfPCell cell = new PdfPCell(phrase);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);
        return cell;
    }
    /**
     * Black 15-point Times Roman, centred, with full borders, used for both labels and values in
     * the employee table.
     */
    public static PdfPCell getUserHeaderCell(String text) {
        FontSelector selector = new FontSelector();
        Font font= FontFactory.getFont(FontFactory.TIMES_ROMAN, 15);
        font.setColor(BaseColor.BLACK);
        selector.addFont(font);
        Phrase phrase= selector.process(text);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);
        return cell;
    }

    /**
     * Top and bottom borders are zeroed, so stacked rows, blank padding included, show only the
     * vertical column rules.
     */
    public static PdfPCell getBillRowCell(String text) {
        PdfPCell cell = new PdfPCell(new Paragraph(text));



        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthTop(0);
        return cell;
    }
    public static PdfPCell getBillFooterCell(String text) {
        PdfPCell cell = new PdfPCell(new Paragraph(text));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthTop(0);
        return cell;
    }
    public static PdfPCell getValidityCell(String text){
        FontSelector selector = new FontSelector();


        Font p = FontFactory.getFont(FontFactory.HELVETICA, 10);
        p.setColor(BaseColor.GRAY);
        selector.addFont(p);

        Phrase phrase= selector.process(text);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Helvetica 10 with no right or top border, paired with getAccountsCellR to its right.
     */
    public static PdfPCell getAccountsCell(String text){
        FontSelector selector = new FontSelector();
        Font p = FontFactory.getFont(FontFactory.HELVETICA, 10);
        selector.addFont(p);
        Phrase phrase= selector.process(text);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setPadding(5);
        return cell;
    }

    /**
     * Right-aligned with 20 points of right padding and no left or top border, so the amount joins
     * the label cell beside it.
     */
    public static PdfPCell getAccountsCellR(String text){
        FontSelector selector = new FontSelector();
        Font p = FontFactory.getFont(FontFactory.HELVETICA, 10);
        selector.addFont(p);
        Phrase phrase= selector.process(text);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthTop(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setPadding(5);
        cell.setPaddingRight(20);
        return cell;
    }
    /**
     * Grey 10-point Helvetica, centred and borderless, for the closing note.
     */
    public static PdfPCell getdescCell(String text){
        FontSelector selector = new FontSelector();

        Font desc = FontFactory.getFont(FontFactory.HELVETICA, 10);
        desc.setColor(BaseColor.GRAY);
        selector.addFont(desc);

        Phrase phrase= selector.process(text);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }


}
