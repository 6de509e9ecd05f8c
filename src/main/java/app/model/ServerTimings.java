package app.model;

/**
 * The row of server_timings_table: the NTP time last stored (created_time), the elapsedRealtime
 * taken with it (up_time) and the upload time (ts_upload_time). Mutable, with no checks on any
 * setter; a new record has both times null and upTime and id 0.
 */
public class ServerTimings {
    private String createdTime;
    private String uploadTime;
    private long upTime;
    private int id;

    public ServerTimings() {}

    public String getCreatedTime() {
        return createdTime;
    }
    public int getId() {
        return id;
    }
    public String getUploadTime() {
        return uploadTime;
    }
    public long getUpTime() {
        return upTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }
}
