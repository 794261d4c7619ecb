/*
 * A checked exception thrown when a file name's only dot is its first character.
 */
package com.solberel.stone.jean.poweredit;

class EmptyNameException extends Exception
{
}
