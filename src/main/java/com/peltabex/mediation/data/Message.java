package com.peltabex.mediation.data;

/**
 * A message the server sends to the user. The reply parsers that fill it are not part of this
 * library, so it carries no content of its own here.
 */
public class Message {
}
