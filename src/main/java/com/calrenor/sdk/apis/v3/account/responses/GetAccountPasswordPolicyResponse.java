/*
 * Holds the account password policy, which Gson reads from the JSON body into fields named after
 * its snake_case keys. Absent keys leave minimum_length at 0 and each flag false, so an empty body
 * yields a policy that requires nothing.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Password policy: the minimum length and which kinds of character a password must include.
 */
public class GetAccountPasswordPolicyResponse extends Response implements Serializable {
    private int minimum_length;
    private boolean number_included;
    private boolean special_character_included;
    private boolean upper_case_included;

    public int getMinimumLength() {
        return minimum_length;
    }

    public boolean isNumberIncluded() {
        return number_included;
    }

    public boolean isSpecialCharacterIncluded() {
        return special_character_included;
    }

    public boolean isUpperCaseIncluded() {
        return upper_case_included;
    }
}
