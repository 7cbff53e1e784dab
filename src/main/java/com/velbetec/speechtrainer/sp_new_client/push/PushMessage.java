/*
 * Holds one push's type, title, message and data strings, with Gson SerializedName keys matching
 * the bundle keys GcmIntentService reads. Only title and message have getters, the two fields the
 * notification code reads.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import com.google.gson.annotations.SerializedName;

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

    @SerializedName("type")
    private String type;
    public PushMessage() {
    }
    @SerializedName("message")
    private String message;
    @SerializedName("title")
    private String title;
    @SerializedName("data")
    private String data;

}
