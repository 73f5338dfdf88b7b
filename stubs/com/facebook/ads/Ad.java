package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad, written from the app's calls (a type only).
 */
public interface Ad {
}
