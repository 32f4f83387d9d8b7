/*
 * Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse).
 */
package com.facebook;

/**
 * This class is empty here, while the Facebook SDK's response carries the returned JSON and any
 * error.
 */
public class GraphResponse {
}
