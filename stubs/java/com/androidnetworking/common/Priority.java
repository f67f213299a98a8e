// Stand-in for the Fast Android Networking library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.androidnetworking.common;

/**
 * Priority of a request. The stand-in records it but runs every request as soon
 * as its executor allows.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
