/*
 * Declares an empty event type with no fields or methods.
 */
package com.dalterel.babydating.events;

public class MapEvent {
}
