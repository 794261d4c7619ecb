/*
 * A callback interface that hands a chosen File to whoever registered for it.
 */
package com.solberel.stone.jean.poweredit;

import java.io.File;

interface FileSelectListener
{
    void onFileSelected(File file);
}
