// Stand-in for the host platform's Consent: a type only.
package com.intellij.ide.gdpr

class Consent
