package com.solrenor.lib.ui;

/**
 * The chat screen an input bar belongs to.
 */
public interface IChatLayout {
}
