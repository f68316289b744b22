/*
 * Callback that receives the raw value of each decoded barcode.
 */
package com.fenmevex.sdk.qrscanner;

public interface ScanListener {
  void onCodeScanned(String code);
}
