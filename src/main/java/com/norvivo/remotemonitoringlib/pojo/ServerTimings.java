/*
 * Plain holder for one timing record: an int id, two times kept as strings and an uptime as a
 * long, with a getter and a setter for each and no parsing or checks.
 */
package com.norvivo.remotemonitoringlib.pojo;

public class ServerTimings {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTs_upload_time() {
        return ts_upload_time;
    }

    public void setTs_upload_time(String ts_upload_time) {
        this.ts_upload_time = ts_upload_time;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    private String ts_upload_time;
    private String created_time;
    private long up_time;

    public long getUp_time() {
        return up_time;
    }

    public void setUp_time(long up_time) {
        this.up_time = up_time;
    }
}
