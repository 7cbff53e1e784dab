package com.velbetec.speechtrainer.sp_new_client.push;

import c.d.b.a.c_2;

/**
 * Holds one push payload; each field takes its name from the matching bundle key.
 */
public class PushMessage {

    public String getMessage() {
        return message;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @c_2("type")
    private String type;
    public PushMessage() {
    }
    @c_2("message")
    private String message;
    @c_2("title")
    private String title;
    @c_2("data")
    private String data;

}
