package care.shp;

/**
 * Marker class for the Hilt component tree of the application.
 */
public final class SHPWearApplication_ComponentTreeDeps {
}
