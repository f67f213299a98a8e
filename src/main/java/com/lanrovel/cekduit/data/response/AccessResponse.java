package com.lanrovel.cekduit.data.response;

/**
 * Access data handed to a collection. The app always passes null, so it carries no members.
 */
public class AccessResponse {
}
