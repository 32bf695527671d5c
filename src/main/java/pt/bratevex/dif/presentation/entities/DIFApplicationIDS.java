/*
 * Holds one application identifier string as a shared constant.
 */
package pt.bratevex.dif.presentation.entities;

public class DIFApplicationIDS {
	
	public final static String DSIGN_IS = "dSign-IS";

}
