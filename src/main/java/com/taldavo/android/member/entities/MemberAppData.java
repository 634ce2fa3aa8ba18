/*
 * Keeps the signed-in member's account key and device token in one eagerly created instance that
 * the whole process shares. Callers reach it through getInstance, and both values stay null until
 * their setters run.
 */
package com.taldavo.android.member.entities;

/**
 * What the app holds for the signed-in member: the account key and the device token that sign its requests.
 */
public final class MemberAppData {

    private static final MemberAppData INSTANCE = new MemberAppData();

    private String accountKey;
    private String deviceToken;

    public static MemberAppData getInstance() {
        return INSTANCE;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
