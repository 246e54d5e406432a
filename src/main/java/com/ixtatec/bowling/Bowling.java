/*
 * Launches the game on a new Engine; demo mode is on only when UNITYDEMOMODE is exactly Y.
 */
package com.ixtatec.bowling;

import unnamed.Engine;
import unnamed.GameMidlet;

public class Bowling extends GameMidlet {
	public Bowling() {
    	super (new Engine());
    	String mode = instance.getAppProperty("UNITYDEMOMODE");
    	if (mode != null && mode.equals("Y"))
    		Engine.instance.enableDemoMode();
	}
}
