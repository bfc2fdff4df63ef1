package com.fenlavan.tininet.ppp;

import java.util.EventListener;

/** 
  * Receives the events of a PPP connection.
  */

public interface PPPEventListener extends EventListener
{
  /**
   * Called on the PPP event thread for each event of the connection.
   *
   * @param event the event
   */
  void pppEvent(PPPEvent event);
}
