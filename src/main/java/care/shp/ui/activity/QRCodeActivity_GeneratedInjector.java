/*
 * Declares the injection hook for QRCodeActivity instances.
 */
package care.shp.ui.activity;

public interface QRCodeActivity_GeneratedInjector {
  void injectQRCodeActivity(QRCodeActivity qRCodeActivity);
}
