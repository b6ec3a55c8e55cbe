/*
 * A click on the list row at a position.
 */
package com.solvitra.bluetooth.devicemanager.vs.interfaces;

public interface ItemClickListener {
    void onClick(int position);
}
