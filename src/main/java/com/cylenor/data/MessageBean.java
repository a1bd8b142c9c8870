/*
 * One message: an int type, its text, the related order ID and the send time as a string, all
 * read-only.
 */
package com.cylenor.data;

public class MessageBean {
    private int MessageType;
    private String Message;
    private String OrderID;
    private String SendTime;

    public int getMessageType() {
        return MessageType;
    }

    public String getMessage() {
        return Message;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getSendTime() {
        return SendTime;
    }
}
