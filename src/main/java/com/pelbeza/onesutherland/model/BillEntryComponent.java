/*
 * Describes one bill component by code and name, with its due and eligible amounts kept as
 * strings.
 */
package com.pelbeza.onesutherland.model;

import java.io.Serializable;

public class BillEntryComponent implements Serializable {
    public String componentCode;
    public String componentName;
    public String dueAmount;
    public String eligibleAmount;
}
