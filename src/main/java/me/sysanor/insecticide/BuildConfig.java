package me.sysanor.insecticide;

/**
 * The build constants under the app's own package; they are those of the generated
 * com.solnelix.homemat.BuildConfig.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = com.solnelix.homemat.BuildConfig.BUILD_TYPE;

    private BuildConfig() {
    }
}
