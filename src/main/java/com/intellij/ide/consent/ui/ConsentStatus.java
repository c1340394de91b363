/*
 * The statuses that CardSwitcher accepts, either SUCCESS or ACCEPTED.
 */
package com.intellij.ide.consent.ui;

public enum ConsentStatus {
  SUCCESS, ACCEPTED
}
