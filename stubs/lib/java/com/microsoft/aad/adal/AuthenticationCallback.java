/*
 * Stands in for com.microsoft.aad.adal.AuthenticationCallback of Microsoft ADAL (plain sign-in
 * stand-in, see AuthenticationContext).
 */
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
