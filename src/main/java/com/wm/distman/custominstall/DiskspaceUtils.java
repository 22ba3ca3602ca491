package com.wm.distman.custominstall;

/**
 * The disk space figures of a selection; the tree model only keeps a reference to them.
 */
public class DiskspaceUtils
{
}
