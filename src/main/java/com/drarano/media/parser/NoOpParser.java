/*
 * Adds nothing, so parse and fillBuffer keep FrameParser's behaviour.
 */
package com.drarano.media.parser;

public final class NoOpParser extends FrameParser {
}
