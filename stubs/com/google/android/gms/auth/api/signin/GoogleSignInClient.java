// Stand-in for Google Sign-In's client; the project only keeps it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
