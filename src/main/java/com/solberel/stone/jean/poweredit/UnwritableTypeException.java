package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a save path names a known image type that cannot be written.
 */
class UnwritableTypeException extends Exception {}
