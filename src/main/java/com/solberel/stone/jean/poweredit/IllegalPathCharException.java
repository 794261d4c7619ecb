package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a save path holds a character that is not allowed.
 */
class IllegalPathCharException extends Exception
{
}
