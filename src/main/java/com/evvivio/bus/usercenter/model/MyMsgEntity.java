package com.evvivio.bus.usercenter.model;

/**
 * A notice: time in unix seconds, timestamp its unique key and paging cursor, is_read 1 once read.
 */
public class MyMsgEntity {

    private long timestamp;
    private String title;
    private String content;
    private int is_read;
    private long time;
    private String user_id;

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public long getTime() {
        return time;
    }

    public String getUser_id() {
        return user_id;
    }
}
