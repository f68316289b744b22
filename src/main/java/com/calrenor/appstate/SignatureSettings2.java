/*
 * Shared holder for the latest signature settings response and for three flags about hand
 * signatures, initials and appearance designs. getInstance creates the holder on first use and
 * afterwards only swaps in the new response. The flags change only through computeAvailability,
 * the three missing-checks and the setters, so computeAvailability has to be called after a new
 * response is set.
 */
package com.calrenor.appstate;

import android.app.Activity;

import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

import java.util.ArrayList;

public class SignatureSettings2 {

    private static SignatureSettings2 instance;
    private SignatureSettingsResponse response;

    private boolean handSignatureEnabled = false;
    private boolean initialsEnabled = false;
    private boolean designEnabled = false;
    /**
     * These arrays are returned directly by the getters, so changing an element changes it for
     * every user of the shared instance.
     */
    private String[] signatureTypes = {"HAND_SIGNATURE", "DETAILED_SIGNATURE", "COMPANY_LOGO"};
    private String[] signatureMethods = {"DRAW", "TEXT", "UPLOAD"};


    protected SignatureSettings2(Activity activity, SignatureSettingsResponse response) {
        this.response = response;
    }

    public static SignatureSettings2 getInstance(Activity activity, SignatureSettingsResponse response) {
        if (instance == null) {
            instance = new SignatureSettings2(activity, response);
        } else {
            instance.setResponse(response);
            instance.refresh(activity);
        }
        return instance;
    }

    public void refresh(Activity activity) {
    }

    /**
     * Each flag starts as true. A flag ends false when the response's default method or design
     * appears in its allowed list (ignoring case), and true when it does not, including when the
     * list is empty. For example, allowed DRAW and TEXT with a default of text gives false. The
     * hand-signature and design flags are also false when their section is absent.
     */
    public void computeAvailability() {

        handSignatureEnabled = true;
        initialsEnabled = true;
        designEnabled = true;

        if (response.getAppearance().getHandSignature() != null) {
            for (String method : response.getAppearance().getHandSignature().getMobileApp().getAllowedMethods()) {
                if (method.equalsIgnoreCase(response.getAppearance().getHandSignature().getMobileApp().getDefaultMethod())) {
                    handSignatureEnabled = false;
                    break;
                } else {
                    handSignatureEnabled = true;
                }
            }
        } else {
            handSignatureEnabled = false;
        }

        for (String method : response.getAppearance().getInitials().getAllowedMethods()) {
            if (method.equalsIgnoreCase(response.getAppearance().getInitials().getDefaultMethod())) {
                initialsEnabled = false;
                break;
            } else {
                initialsEnabled = true;
            }
        }

        if (response.getAppearance().getAppearanceDesign() != null) {
            for (SignatureSettingsResponse.AppearanceDesign.AllowedDesign design : response.getAppearance().getAppearanceDesign().getAllowedDesign()) {
                if (design.getDesignName().equalsIgnoreCase(response.getAppearance().getAppearanceDesign().getDefaultDesign().getDesignName())) {
                    designEnabled = false;
                    break;
                } else {
                    designEnabled = true;
                }
            }

        } else {
            designEnabled = false;
        }


    }


    public String[] getSignatureTypes() {
        return signatureTypes;
    }

    public String[] getSignatureMethods() {
        return signatureMethods;
    }

    /**
     * Returns false if type matches any entry of methods, ignoring case. When it is missing, the
     * method also sets the hand-signature flag to true, which can overwrite what
     * computeAvailability set.
     */
    public boolean isHandSignatureMethodMissing(String type, String[] methods) {
        for (String method : methods) {
            if (method.equalsIgnoreCase(type)) {
                return false;
            }
        }
        handSignatureEnabled = true;
        return true;

    }

    /**
     * Same check and side effect as the hand-signature version, applied to the initials flag.
     */
    public boolean isInitialsMethodMissing(String type, String[] methods) {
        for (String method : methods) {
            if (method.equalsIgnoreCase(type)) {
                return false;
            }
        }
        initialsEnabled = true;
        return true;

    }

    /**
     * Same check and side effect, comparing design names and setting the design flag.
     */
    public boolean isDesignMissing(String type, ArrayList<SignatureSettingsResponse.AppearanceDesign.AllowedDesign> designs) {

        for (SignatureSettingsResponse.AppearanceDesign.AllowedDesign design : designs) {
            if (design.getDesignName().equalsIgnoreCase(type)) {
                return false;
            }
        }
        designEnabled = true;
        return true;

    }

    public boolean isHandSignatureEnabled() {
        return handSignatureEnabled;
    }

    public boolean isInitialsEnabled() {
        return initialsEnabled;
    }

    public boolean isDesignEnabled() {
        return designEnabled;
    }

    /**
     * Returns true when the mobile default signing capacity is not among the allowed capacities.
     * Returns false when it is, or when there is no signature section; for example, allowed A and
     * B with a default of b returns false.
     */
    public boolean hasAlternateSigningCapacity() {
        if (response.getSignature() != null) {
            for (int i = 0; i < response.getSignature().getMobile().getSigningCapacity().getAllowedCapacity().length; i++) {
                if (response.getSignature().getMobile().getSigningCapacity().getAllowedCapacity()[i].equalsIgnoreCase(response.getSignature().getMobile().getSigningCapacity().getDefaultCapacity())) {
                    return false;
                }
            }
            return true;
        } else
            return false;
    }


    public void setHandSignatureEnabled(boolean handSignatureEnabled) {
        this.handSignatureEnabled = handSignatureEnabled;
    }

    public void setInitialsEnabled(boolean initialsEnabled) {
        this.initialsEnabled = initialsEnabled;
    }

    public void setDesignEnabled(boolean designEnabled) {
        this.designEnabled = designEnabled;
    }

    public void setResponse(SignatureSettingsResponse response) {
        this.response = response;
    }
}
