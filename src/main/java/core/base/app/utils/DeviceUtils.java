package core.base.app.utils;

/**
 * app.core.util.DeviceUtils under the name com.calrenor.dialogs.OtpDialog imports.
 */
public class DeviceUtils extends app.core.util.DeviceUtils {
}
