package care.shp.interfaces;

/**
 * Callback base class whose empty defaults let subclasses override only the click variants they
 * need.
 */
public abstract class IEditTextListener {
    public void onLeftClick() {

    }

    public void onRightClick(String value) {

    }

    public void onRightClick(int value, int intervalT) {

    }
}
