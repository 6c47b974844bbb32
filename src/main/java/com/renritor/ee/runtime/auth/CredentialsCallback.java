package com.renritor.ee.runtime.auth;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for a user name and a password.
 */
public class CredentialsCallback implements Callback {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
