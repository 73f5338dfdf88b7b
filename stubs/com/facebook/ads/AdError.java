package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError, written from the app's calls (a type only).
 */
public class AdError {
}
