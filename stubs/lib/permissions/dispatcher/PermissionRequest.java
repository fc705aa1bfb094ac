// Stands in for PermissionsDispatcher 2.x permissions.dispatcher.PermissionRequest (no served
// version fits); the generated dispatcher implements it.
package permissions.dispatcher;

/** Handed to an @OnShowRationale method: go on asking, or give up. */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
