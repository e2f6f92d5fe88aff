/*
 * An empty class with no members; none of its code runs.
 */
package com.drarevio.Model;

public class FireBaseInstanceIDService {
}
