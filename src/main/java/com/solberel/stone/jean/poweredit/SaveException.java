package com.solberel.stone.jean.poweredit;

/**
 * Signals that saving an image failed.
 */
class SaveException extends Exception
{
}
