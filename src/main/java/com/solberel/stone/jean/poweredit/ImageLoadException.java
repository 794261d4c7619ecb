package com.solberel.stone.jean.poweredit;

/**
 * Signals that an image could not be loaded.
 */
class ImageLoadException extends Exception
{
}
