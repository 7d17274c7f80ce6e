package com.umeng.update;

/**
 * Stand-in for umeng's description of an available update; the stand-in service offers none.
 */
public class UpdateResponse {
}
