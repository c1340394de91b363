/*
 * Declares an empty public class with no members.
 */
package com.jetbrains.codeWithMe.certpath;

public class Checksum {
}
