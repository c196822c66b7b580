/*
 * Puts the single argument into a one-element array and returns k.a's result for it.
 */
package app.util.lists;

import androidx.camera.core.k;

import java.util.List;

public abstract class ObjectLists {
    public static List singletonList(Object t) {
        return k.a(new Object[]{t});
    }
}
