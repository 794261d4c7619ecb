package com.solberel.stone.jean.poweredit;

/**
 * Thrown when a save path does not lie under an allowed storage root.
 */
class PathOutsideStorageException extends Exception
{
}
