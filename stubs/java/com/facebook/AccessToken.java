// Stand-in for the Facebook SDK's access token (a sign-in service, not available here): the token and
// the profile of the account that signed in.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    final String name;
    final String email;

    public AccessToken(String token, String name, String email) {
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
