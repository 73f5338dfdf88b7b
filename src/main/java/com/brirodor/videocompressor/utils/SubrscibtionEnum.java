package com.brirodor.videocompressor.utils;

/**
 * The premium plans a user can buy.
 */
public enum SubrscibtionEnum {
    MONTHLY,
    YEARLY,
    LIFETIME
}
