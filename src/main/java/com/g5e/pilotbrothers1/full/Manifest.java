/*
 * Declares an empty final class in this package, with no members.
 */
package com.g5e.pilotbrothers1.full;

public final class Manifest { 
}
