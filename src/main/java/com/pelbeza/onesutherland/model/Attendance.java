/*
 * Records one employee's attendance status for one date, all held as strings.
 */
package com.pelbeza.onesutherland.model;

public class Attendance {
    public String empID;
    public String status;
    public String attendanceDate;

    /**
     * The arguments come in the order id, date, status, which is not the order the fields are
     * declared in.
     */
    public Attendance(String empID, String attendanceDate, String status) {
        this.empID = empID;
        this.status = status;
        this.attendanceDate = attendanceDate;
    }
}
