package net.vallavan.android.deviceinfo.library.version;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class Version {

    private Version() {
    }

    /**
     * The name of the Build.VERSION_CODES constant for an SDK level, such as "LOLLIPOP_MR1" for
     * 22 or "BASE" for 1; a level without a constant (newer than this Android) gives "UNKNOWN".
     */
    public static String getOsAsString(int sdk) {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                if (field.getInt(null) == sdk)
                    return field.getName();
            } catch (IllegalAccessException ignored) {
            }
        }
        return "UNKNOWN";
    }
}
