/*
 * Holds the fields of one user report, from the sender's names and contacts to the attached file's
 * path, extension and type.
 */
package com.garmeria.mananews.model;

/**
 * A news report the user sent, stored once the server accepted it.
 */
public class ReportModel extends BaseModel {
    private String title;
    private String body;
    private String fname;
    private String lname;
    private String email;
    private String mobile;
    private String path;
    private String date;
    private String ext;
    private String type;

    public ReportModel() {
    }

    /**
     * Takes all ten fields in declaration order; every argument is a String, so a swapped pair
     * such as fname and lname compiles without complaint.
     */
    public ReportModel(String title, String body, String fname, String lname, String email, String mobile, String path, String date, String ext, String type) {
        this.title = title;
        this.body = body;
        this.fname = fname;
        this.lname = lname;
        this.email = email;
        this.mobile = mobile;
        this.path = path;
        this.date = date;
        this.ext = ext;
        this.type = type;
    }
}
