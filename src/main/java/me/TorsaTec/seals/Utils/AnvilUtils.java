/*
 * Declares an empty utility class with no fields or methods.
 */
package me.TorsaTec.seals.Utils;

public class AnvilUtils {
	
}
