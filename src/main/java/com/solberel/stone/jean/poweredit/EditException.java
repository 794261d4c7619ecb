package com.solberel.stone.jean.poweredit;

/**
 * Checked exception with no message or fields; only its type carries meaning.
 */
class EditException extends Exception
{
}
