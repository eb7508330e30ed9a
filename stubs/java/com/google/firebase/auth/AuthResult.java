// Stand-in for Firebase Authentication's AuthResult, the result type of FirebaseAuth.signInAnonymously();
// the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
