package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a new file name's extension is not an image type that can be made.
 */
class UnsupportedExtensionException extends Exception
{
}
