// Stands in for PermissionsDispatcher 2.x permissions.dispatcher.OnNeverAskAgain (no served version fits).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Called when the user denied these permissions and chose not to be asked again. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
