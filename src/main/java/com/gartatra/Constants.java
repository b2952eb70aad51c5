/*
 * Holds the trials flag value that selects statement embedding.
 */
package com.gartatra;

public abstract class Constants {

    public static final int TO_BE_EMBEDDED = 1;

}
