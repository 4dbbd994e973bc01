/*
 * Mutable int box; LayoutRunnable stores a view offset in it for the other holders of the same
 * instance.
 */
package app.volume;

public final class IntHolder {
    public int value = 0;
}
