/*
 * Shared constant strings: an activation-code type and two storage base paths.
 */
package com.rentador;

public class RentadorConst {
	
	//激活码类型
	public static final String ACTIVATECODE = "1";
	
	public static final String SDCARD_FILE_ = "/mnt/sdcard/rentador";
	
	public static final String SLEFT_FILE_ = "/data/data/com.rentador";

}
