/*
 * Holds one submitted bill with its code, number, date, amount, file details, processing status
 * and approved amount, mostly as strings.
 */
package com.pelbeza.onesutherland.model;

import java.io.Serializable;

public class SubmittedBills implements Serializable {

    public String SlNo;
    public String ComponentCode;
    public String ComponentName;
    public String BillNo;
    public String Billdate;
    public String Amount;
    public String FileName;
    /**
     * Holds the bill file's bytes, so they travel with the object whenever it is serialized.
     */
    public byte[] BillCopy;
    public String Remarks;
    public String ProcessStatus;
    public String ProcessedOn;
    public String approvedAmount;
    public String EmpId;
    public String EntryFrom;
    public String ScannedBillCopyULPath;
    public String FileType;
}
