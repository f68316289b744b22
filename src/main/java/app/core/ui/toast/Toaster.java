package app.core.ui.toast;

/**
 * app.core.util.Toaster under the name Splash imports; Splash sets its debugMode.
 */
public class Toaster extends app.core.util.Toaster {
}
