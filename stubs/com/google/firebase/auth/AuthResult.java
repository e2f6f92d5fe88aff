/* Stand-in for the Firebase Authentication client's AuthResult: a sign-in of FirebaseAuth's that succeeded. */
package com.google.firebase.auth;

public class AuthResult {
}
