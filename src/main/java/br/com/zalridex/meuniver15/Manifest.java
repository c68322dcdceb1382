/*
 * Exposes the package's custom map-receive permission name as a compile-time string constant.
 */
package br.com.zalridex.meuniver15;

public final class Manifest {
	public static final class permission {
		 
	    public static final java.lang.String MAPS_RECEIVE = "br.com.zalridex.meuniver15.permission.MAPS_RECEIVE";
	   
	}
	 
}
