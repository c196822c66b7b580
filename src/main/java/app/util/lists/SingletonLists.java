/*
 * Wraps the argument in a one-element array and returns whatever k.a yields for it.
 */
package app.util.lists;

import androidx.camera.core.k;

import java.util.List;

public abstract class SingletonLists {
    public static List singletonList(Object t) {
        return k.a(new Object[]{t});
    }
}
