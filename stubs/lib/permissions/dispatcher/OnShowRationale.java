// Stands in for PermissionsDispatcher 2.x permissions.dispatcher.OnShowRationale (no served version fits).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Called with a PermissionRequest before asking, when the system suggests explaining why. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
