/*
 * Two public constant arrays of int identifiers, fourteen in attrs and two in subAttrs, with no
 * other members.
 */
package com.gardenor.movieplayer;

public final class AttrIds
{
	public static final int[] attrs = {
		2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 
        2130771978, 2130771979, 2130771980, 2130771981
    };
    public static final int[] subAttrs = {
    	2130771982, 2130771983
    };
}
