/*
 * Names the three footprint lists a tab can show.
 */
package com.rentador;

public enum PersonalFootprintType {
	MY_SCANF,MY_COMMENT,MY_TIPOFF;
}
