/*
 * Stands in for com.microsoft.aad.adal.PromptBehavior of Microsoft ADAL (only the value the app
 * uses).
 */
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Always
}
