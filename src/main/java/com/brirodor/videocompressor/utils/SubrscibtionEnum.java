package com.brirodor.videocompressor.utils;

/**
 * The premium plan of a purchase, as DialogUtils.OnAdsFree takes it. Nothing names a plan, so it
 * is a type only.
 */
public enum SubrscibtionEnum {
}
