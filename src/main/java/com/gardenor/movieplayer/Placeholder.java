/*
 * Empty package-private class with no members or behavior.
 */
package com.gardenor.movieplayer;

class Placeholder {
}
