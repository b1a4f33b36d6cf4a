package com.fenreren.graphics.polygon;

import runtime.core.Struct;

/**
 * The polygon filler's workspace struct: the number of points at 0, then the addresses of the edge table (4),
 * the active edge table (8), the active x table (12) and the edge y table (16).
 */
public class PolygonWorkspace extends Struct {

	/**
	 * Maps the workspace struct that lies at the given address.
	 */
	public PolygonWorkspace(int address) {
		super(address);
	}
}
