package com.pelratia.bisphoneplus.core.networkManager.listener;

/**
 * Listener for full update.
 */
public interface UpdateListener {
   /**
    * A single callback with no arguments; no update data is passed.
    */
   void onUpdate();
}
