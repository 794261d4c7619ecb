package com.solberel.stone.jean.poweredit;

/**
 * Checked exception with no extra fields, used as a plain error signal.
 */
class EditorOperationException extends Exception {}
