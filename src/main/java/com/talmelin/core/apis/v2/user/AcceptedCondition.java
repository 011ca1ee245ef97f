package com.talmelin.core.apis.v2.user;

/**
 * Terms and conditions that a user accepted: their version and url, and the date the server
 * recorded (ISO 8601, null until the server gave it).
 */
public class AcceptedCondition {
    public Integer version;
    public String url;
    public String date;

    public AcceptedCondition(Integer version, String url) {
        this.version = version;
        this.url = url;
    }
}
