package care.shp;

/**
 * A generated entry point for Hilt components.
 */
public interface SHPWearApplication_GeneratedInjector {
  /**
   * Hilt calls this on the root component to fill the application's injected fields.
   */
  void injectSHPWearApplication(SHPWearApplication application);
}
