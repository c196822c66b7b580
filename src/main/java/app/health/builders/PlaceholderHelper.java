/*
 * Offers one static method whose body is empty, so calling it does nothing.
 */
package app.health.builders;

public abstract class PlaceholderHelper {
    public static void doNothing() {
        // Intentionally empty.
    }
}
