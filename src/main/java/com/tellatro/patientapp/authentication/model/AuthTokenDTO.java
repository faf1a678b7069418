/*
 * Holds an authentication token string, a flag for whether an email still needs verifying, and an
 * optional sorted map of user properties; the constructor sets only the token, and each value can
 * be replaced through its setter.
 */
package com.tellatro.patientapp.authentication.model;

import java.util.TreeMap;

public class AuthTokenDTO {

    private String xAuthToken;
    private boolean emailToVerify;

    /**
     * Stays null until setUserProperties is called; a TreeMap keeps its keys in sorted order.
     */
    private TreeMap<String, String> userProperties;

    public AuthTokenDTO(String token) {
        xAuthToken = token;
    }

    public String getxAuthToken() {
        return xAuthToken;
    }

    public void setxAuthToken(String xAuthToken) {
        this.xAuthToken = xAuthToken;
    }

    public boolean isEmailToVerify() {
        return emailToVerify;
    }

    public void setEmailToVerify(boolean emailToVerify) {
        this.emailToVerify = emailToVerify;
    }


    public TreeMap<String, String> getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(TreeMap<String, String> userProps) {
        this.userProperties = userProps;
    }
}
