/*
 * Gson-mapped response envelope made of an int id, a boxed success flag read from the "isSuccess"
 * key and a nested SyncConfig read from "data"; its getters and setters only read and write these
 * fields.
 */
package app.model;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigData implements Serializable {
    @Expose
    private int id;
    /**
     * Boxed so that a response without "isSuccess" leaves null, which callers must tell apart from
     * false.
     */
    @Expose
    @SerializedName("isSuccess")
    private Boolean success;
    @Expose
    @SerializedName("data")
    private SyncConfig data;

    public SyncConfig getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setData(SyncConfig data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "ConfigData{" +
                "id=" + id +
                ", isSuccess=" + success +
                ", data=" + data +
                '}';
    }
}
