/*
 * Puts both arguments, first then second, into a two-element array and returns k.a's result.
 */
package app.util.lists;

import androidx.camera.core.k;

import java.util.List;

public abstract class PairLists {
    public static List pairList(Object first, Object second) {
        return k.a(new Object[]{first, second});
    }
}
