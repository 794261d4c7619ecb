package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a new or resized image's width is empty, zero or too large.
 */
class InvalidWidthException extends Exception {
}
