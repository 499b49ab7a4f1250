/*
 * Reads the JVM's default time zone id on every call, so a changed default shows up at once.
 */
package timezone;

import java.util.TimeZone;

public class TimeZoneHelper {

    /**
     * The id of the device's default time zone, such as "Europe/Paris".
     */
    public static String getLocalTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
