package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a new file name holds a character that is not allowed.
 */
class IllegalCharException extends Exception {
}
