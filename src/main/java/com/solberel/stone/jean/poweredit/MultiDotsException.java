/*
 * A checked exception thrown when a new file name contains more than one dot.
 */
package com.solberel.stone.jean.poweredit;

class MultiDotsException extends Exception
{
}
