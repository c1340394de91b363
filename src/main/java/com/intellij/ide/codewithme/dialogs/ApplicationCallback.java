/*
 * A single-method callback that receives the Application and can be written as a lambda.
 */
package com.intellij.ide.codewithme.dialogs;

import com.intellij.openapi.application.Application;

@FunctionalInterface
public interface ApplicationCallback {
  void run(Application application);
}
