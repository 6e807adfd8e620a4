/*
 * Callback that ZTEWidget2DBase.onDelete invokes when a listener is registered.
 */
package zte.lib.calendar;

public interface DeleteListener {
    public void onDelete();
}
