/*
 * Stands in for com.microsoft.aad.adal.AuthenticationCancelError of Microsoft ADAL: the error
 * passed to onError when the user leaves the sign-in page.
 */
package com.microsoft.aad.adal;

public class AuthenticationCancelError extends Exception {
    public AuthenticationCancelError() {
        super("User cancelled the flow");
    }
}
