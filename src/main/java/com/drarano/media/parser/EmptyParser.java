package com.drarano.media.parser;

// Parser that keeps the default behaviour of FrameParser

public final class EmptyParser extends FrameParser {

	public EmptyParser() {}
}
