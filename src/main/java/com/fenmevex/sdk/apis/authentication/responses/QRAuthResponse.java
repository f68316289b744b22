package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * Login answer when the user must scan a QR code to sign in.
 */
public class QRAuthResponse extends Response {
}
