/*
 * A checked exception thrown when a new file name has no dot or ends with its dot.
 */
package com.solberel.stone.jean.poweredit;

class EmptyExtensionException extends Exception
{
}
