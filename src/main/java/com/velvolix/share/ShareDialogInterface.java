/*
 * Callback the hosting Activity implements to learn the share dialog closed.
 */
package com.velvolix.share;

public interface ShareDialogInterface {
 void CloseDialog();
}
