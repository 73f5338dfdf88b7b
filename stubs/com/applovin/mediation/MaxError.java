package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxError, written from the app's calls (a type only).
 */
public interface MaxError {
}
