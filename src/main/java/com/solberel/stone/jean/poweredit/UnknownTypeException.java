package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a save path's extension is not a known image type.
 */
class UnknownTypeException extends Exception {}
