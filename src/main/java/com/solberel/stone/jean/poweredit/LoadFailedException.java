package com.solberel.stone.jean.poweredit;

/**
 * Thrown when an image cannot be loaded.
 */
class LoadFailedException extends Exception {
}
