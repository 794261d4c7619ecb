package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a new or resized image's height is empty, zero or too large.
 */
class InvalidHeightException extends Exception {
}
