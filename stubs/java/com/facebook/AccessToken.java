// Stand-in for the Facebook SDK's AccessToken: the current token of the signed-in user (i() is getToken()).
package com.facebook;

import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Held in memory only, while the SDK also caches the token.
        current = accessToken;
    }

    /** The token string. */
    public String i() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
