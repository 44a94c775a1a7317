/*
 * Plain record tying an ID to a data path, a device ID, a status, a get time and an upload URL,
 * with one getter and setter per field and no validation.
 */
package com.pelvovio.data.bean.match;

public class Match {
    /**
     * Boxed, so it stays null when the no-argument constructor is used; the other fields default
     * to 0 or null.
     */
    private Long id;
    private String data_path;
    private long device_id;
    private long status;
    private long get_time;
    private String upload_url;

    public Match() {
    }

    public Match(Long id) {
        this.id = id;
    }

    /**
     * Sets all six fields at once; the one-argument form leaves the rest at their defaults.
     */
    public Match(Long id, String data_path, long device_id, long status,
                 long get_time, String upload_url) {
        this.id = id;
        this.data_path = data_path;
        this.device_id = device_id;
        this.status = status;
        this.get_time = get_time;
        this.upload_url = upload_url;
    }

    public String getData_path() {
        return this.data_path;
    }

    public long getDevice_id() {
        return this.device_id;
    }

    public long getGet_time() {
        return this.get_time;
    }

    public Long getId() {
        return this.id;
    }

    public long getStatus() {
        return this.status;
    }

    public String getUpload_url() {
        return this.upload_url;
    }

    public void setData_path(String data_path) {
        this.data_path = data_path;
    }

    public void setDevice_id(long device_id) {
        this.device_id = device_id;
    }

    public void setGet_time(long get_time) {
        this.get_time = get_time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

}
