// Stands in for PermissionsDispatcher 2.x permissions.dispatcher.RuntimePermissions (no served version fits).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose annotated methods get a generated *PermissionsDispatcher. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {}
