package com.solberel.stone.jean.poweredit;

/**
 * Thrown when an image cannot be saved.
 */
class SaveFailedException extends Exception {
}
