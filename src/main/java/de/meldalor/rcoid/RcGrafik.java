package de.meldalor.rcoid;

import java.util.ArrayList;

/**
 * An element of the remote control that is being edited. A macro is the list of the key ids it
 * sends; -1 stands for a pause of 0.5 s.
 */
public class RcGrafik {

	/**
	 * Kept in recording order; each click of the pause key appends -1.
	 */
	public ArrayList<Integer> MakroList = new ArrayList<Integer>();
}
