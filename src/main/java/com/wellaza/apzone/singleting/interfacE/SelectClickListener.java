/*
 * Declares a one-method callback that hands a single int to its implementer.
 */
package com.wellaza.apzone.singleting.interfacE;

public interface SelectClickListener {
	
	public void onClick(int pass);
}
