/*
 * Declares three change kinds, with ordinals UPDATE 0, ADD 1, DELETE 2.
 */
package com.welvibex.eTool.webservices.update;

/**
 * The kinds of change an update reply gives for an element.
 */
public enum UpdateKind {
	UPDATE, ADD, DELETE
}
