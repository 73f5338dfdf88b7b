package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxError, written from the app's calls.
 */
public interface MaxError {

    int getCode();

    String getMessage();
}
