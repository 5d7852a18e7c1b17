// Stand-in for Google Identity's GetSignInIntentRequest.
package com.google.android.gms.auth.api.identity;

/**
 * Carries only the server client id, without the nonce or hosted-domain filter of the Identity
 * builder.
 */
public class GetSignInIntentRequest {
    private final String serverClientId;

    private GetSignInIntentRequest(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private String serverClientId;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetSignInIntentRequest build() {
            return new GetSignInIntentRequest(serverClientId);
        }
    }
}
