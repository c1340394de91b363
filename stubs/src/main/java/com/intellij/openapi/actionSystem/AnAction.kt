// Stand-in for the host platform's action types (types only: the program builds lists of them).
package com.intellij.openapi.actionSystem

abstract class AnAction

class Separator : AnAction()
