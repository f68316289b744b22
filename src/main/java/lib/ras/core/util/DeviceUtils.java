package lib.ras.core.util;

/**
 * app.core.util.DeviceUtils under the name the home-screen widget imports.
 */
public class DeviceUtils extends app.core.util.DeviceUtils {
}
