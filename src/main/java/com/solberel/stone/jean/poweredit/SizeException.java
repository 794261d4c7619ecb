package com.solberel.stone.jean.poweredit;

/**
 * Caught by the resize dialog to report an invalid width and the maximum size.
 */
class SizeException extends Exception {
}
